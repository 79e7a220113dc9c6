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
 * Tells the user that the page was changed on the server since it was loaded, and asks whether
 * to save it anyway. The constructor shows the dialog, so a modal one has its answer in
 * getReturnStatus as soon as it is created.
 */
public class ConcurrentModificationDialog extends JDialog {
    /** Save anyway, overwriting the other change. */
    public static final int RET_OK = 1;
    /** Do not save. */
    public static final int RET_CANCEL = 0;
    /**
     * Starts as RET_CANCEL so closing the window by its frame control also reports a cancel.
     */
    int returnStatus = RET_CANCEL;

    /**
     * Shows the dialog before returning; see setVisible at the end.
     */
    public ConcurrentModificationDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // With a null parent the dialog is centred on the screen.
        setLocationRelativeTo(parent);
        // A modal dialog blocks here until a button is pressed or the window is closed. A
        // non-modal one returns at once, leaving RET_CANCEL.
        setVisible(true);
    }

    /**
     * Returns RET_OK or RET_CANCEL, and RET_CANCEL also after the window was closed by its frame
     * control.
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        // Closing by the frame control disposes the dialog without calling close, so returnStatus
        // stays RET_CANCEL.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("concurrentModification.title"));

        JLabel messageLabel = new JLabel(bundle.getString("concurrentModification.message"));
        messageLabel.setBorder(BorderFactory.createEmptyBorder(15, 15, 10, 15));

        JButton okButton = new JButton(bundle.getString("concurrentModification.save"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close(RET_OK);
            }
        });
        JButton cancelButton = new JButton(bundle.getString("Button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close(RET_CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(messageLabel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        // Enter cancels, so the other change is not overwritten by accident.
        getRootPane().setDefaultButton(cancelButton);
        pack();
    }

    /**
     * The status is set before hiding, because hiding a modal dialog releases the constructor.
     */
    private void close(int returnStatus) {
        this.returnStatus = returnStatus;
        setVisible(false);
        dispose();
    }
}
