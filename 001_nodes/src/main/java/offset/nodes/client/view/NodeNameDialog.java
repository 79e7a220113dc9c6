/*
 * Lays out a label and a name field above right-aligned OK and Cancel buttons, once, in the
 * constructor. A caller shows the dialog and, once it closes, reads getReturnStatus and getName.
 * Every way out (OK, Enter, Cancel or the window's close box) goes through doClose, which records
 * the status before hiding and disposing.
 */
package offset.nodes.client.view;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * Dialog asking for the name of a new node. Enter confirms, like OK.
 */
public class NodeNameDialog extends JDialog {

    /**
     * Same numbering as TreeNodeChooserDialog, not as SimpleDialog.
     */
    public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;

    private JTextField nameTextField;
    private JButton okButton;
    private JButton cancelButton;

    /**
     * Starts as RET_CANCEL, so a dialog closed before any button is pressed reports a cancel.
     */
    private int returnStatus = RET_CANCEL;

    public NodeNameDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // Needs okButton, so it must run after initComponents creates it; pressing Enter in the
        // text field then fires OK.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * @return one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Returns the entered name.
     */
    public String getName() {
        // Meant to be read after closing; the field keeps its text after dispose, and after a
        // cancel it still holds whatever was typed.
        return nameTextField.getText();
    }

    private void initComponents() {
        // The title and labels come from this bundle; a missing bundle or key throws while the
        // dialog is being built.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
        setTitle(bundle.getString("chooser.newFolder"));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                doClose(RET_CANCEL);
            }
        });

        nameTextField = new JTextField(25);
        JPanel namePanel = new JPanel(new BorderLayout(10, 0));
        namePanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        namePanel.add(new JLabel(bundle.getString("chooser.nodeName")), BorderLayout.WEST);
        namePanel.add(nameTextField, BorderLayout.CENTER);

        okButton = new JButton(bundle.getString("simple.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_OK);
            }
        });
        cancelButton = new JButton(bundle.getString("simple.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                doClose(RET_CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().add(namePanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
        setLocationByPlatform(true);
    }

    private void doClose(int retStatus) {
        returnStatus = retStatus;
        // Hiding a modal dialog lets the caller's setVisible(true) return, and returnStatus is
        // already set by then.
        setVisible(false);
        dispose();
    }
}
