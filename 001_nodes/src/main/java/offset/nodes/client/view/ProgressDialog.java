/*
 * Builds a label above a progress bar once, in the constructor, and hands both out through
 * getters, so the caller sets text, range and value while its task runs.
 */
package offset.nodes.client.view;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

/**
 * Dialog with a label above a progress bar. The caller drives both and hides the dialog when done.
 */
public class ProgressDialog extends JDialog {

    private JLabel progressLabel;
    private JProgressBar progressBar;

    public ProgressDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
    }

    public JProgressBar getProgressBar() {
        return progressBar;
    }

    public JLabel getProgressLabel() {
        return progressLabel;
    }

    private void initComponents() {
        // A single space rather than empty text gives the label a height when the dialog is
        // packed, so the layout does not shift when the first message arrives.
        progressLabel = new JLabel(" ");
        progressBar = new JProgressBar();
        progressBar.setPreferredSize(new Dimension(300, 20));

        JPanel contentPanel = new JPanel(new BorderLayout(0, 5));
        contentPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        contentPanel.add(progressLabel, BorderLayout.NORTH);
        contentPanel.add(progressBar, BorderLayout.CENTER);
        setContentPane(contentPanel);

        pack();
    }
}
