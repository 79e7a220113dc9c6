/*
 * Builds a message label and a single OK button that hides and disposes the dialog. No answer is
 * kept, since the only choice is to acknowledge. With a modal dialog the constructor returns only
 * once the user has pressed OK or closed the window.
 */
package offset.nodes.client.editor.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * Tells the user that the server could not save the changes. The constructor shows the dialog.
 */
public class ServerErrorDialog extends JDialog {

    public ServerErrorDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        setLocationRelativeTo(parent);
        // Comes last, after layout and placement, because for a modal dialog this call does not
        // return until the dialog is hidden.
        setVisible(true);
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("serverError.title"));

        JLabel messageLabel = new JLabel(bundle.getString("serverError.message"));
        messageLabel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

        JButton okButton = new JButton(bundle.getString("Button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                // Hiding releases a modal constructor; dispose then frees the window.
                setVisible(false);
                dispose();
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Pressing Enter dismisses the dialog as OK does.
        getRootPane().setDefaultButton(okButton);
        pack();
    }
}
