/*
 * Lays out three labelled rows (user name, password, a wrapped comment) above a right-aligned OK
 * and Cancel row. Both buttons go through close, which stores the choice in rc and then hides and
 * disposes the window. showDialog makes the dialog visible and returns rc once it is hidden. The
 * getters read the fields as typed, so they give the user's input when called after showDialog has
 * returned.
 */
package offset.nodes.client.editor.view;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;

/**
 * Modal dialog asking for a user name, a password and a comment before a save; showDialog
 * reports whether it was confirmed.
 */
public class AuthentifyUserDialog extends JDialog {
    public static final int OK = 1;
    public static final int CANCEL = 2;
    /**
     * Starts as CANCEL, so closing the window by its frame control, which never calls close, makes
     * showDialog return CANCEL.
     */
    int rc = CANCEL;

    JTextField userNameField = new JTextField(20);
    JPasswordField passwordField = new JPasswordField(20);
    JTextArea commentArea = new JTextArea(5, 20);

    public AuthentifyUserDialog(Frame parent, boolean modal) {
        super(parent, modal);
        initComponents();
        // okButton is only assigned inside initComponents, so this must follow that call; with it
        // set, pressing Enter in the user name or password field confirms the dialog.
        getRootPane().setDefaultButton(okButton);
    }

    /**
     * Blocks while the dialog is modal and returns OK or CANCEL.
     */
    public int showDialog() {
        // For a non-modal dialog setVisible does not wait, so showDialog returns at once with rc
        // still CANCEL.
        setVisible(true);
        return rc;
    }

    public String getUserName() {
        return userNameField.getText();
    }

    public String getPassword() {
        // The password field hands out a char array, which is turned into a String here.
        return new String(passwordField.getPassword());
    }

    public String getComment() {
        return commentArea.getText();
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        setTitle(bundle.getString("authentifyUser.title"));

        JPanel fieldPanel = new JPanel(new GridBagLayout());
        fieldPanel.setBorder(BorderFactory.createEmptyBorder(10, 10, 5, 10));
        addField(fieldPanel, 0, new JLabel(bundle.getString("authentifyUser.userName")), userNameField, 0.0);
        addField(fieldPanel, 1, new JLabel(bundle.getString("authentifyUser.password")), passwordField, 0.0);
        commentArea.setLineWrap(true);
        commentArea.setWrapStyleWord(true);
        // Only the comment row gets weighty 1.0, so when the dialog grows in height, the extra
        // space goes to the comment area and the other two rows keep their height.
        addField(fieldPanel, 2, new JLabel(bundle.getString("authentifyUser.comment")), new JScrollPane(commentArea), 1.0);

        okButton = new JButton(bundle.getString("Button.ok"));
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close(OK);
            }
        });
        JButton cancelButton = new JButton(bundle.getString("Button.cancel"));
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                close(CANCEL);
            }
        });
        JPanel buttonPanel = new JPanel(new FlowLayout(FlowLayout.RIGHT));
        buttonPanel.add(okButton);
        buttonPanel.add(cancelButton);

        getContentPane().setLayout(new BorderLayout());
        getContentPane().add(fieldPanel, BorderLayout.CENTER);
        getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        pack();
    }

    /**
     * The label sits in column 0 at the top left of its row; the field sits in column 1, filling
     * its cell, and with weightx 1.0 takes all extra width.
     */
    private void addField(JPanel panel, int row, JLabel label, Component field, double weighty) {
        GridBagConstraints constraints = new GridBagConstraints();
        constraints.gridx = 0;
        constraints.gridy = row;
        constraints.anchor = GridBagConstraints.NORTHWEST;
        constraints.insets = new Insets(3, 0, 3, 5);
        panel.add(label, constraints);

        constraints = new GridBagConstraints();
        constraints.gridx = 1;
        constraints.gridy = row;
        constraints.fill = GridBagConstraints.BOTH;
        constraints.weightx = 1.0;
        constraints.weighty = weighty;
        constraints.insets = new Insets(3, 0, 3, 0);
        panel.add(field, constraints);
    }

    /**
     * rc is set before hiding, because hiding a modal dialog releases the waiting showDialog.
     */
    private void close(int rc) {
        this.rc = rc;
        setVisible(false);
        dispose();
    }

    /**
     * Stays null until initComponents assigns it; the constructor reads it only after that call.
     */
    private JButton okButton;
}
