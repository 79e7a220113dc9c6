/*
 * Shows a ComponentDialog, which must also be a JApplet, in an ownerless Swing dialog with OK and
 * Cancel buttons along the bottom. The constructor registers the dialog as the component's
 * container, builds the button panel, places the applet in the center and packs. The button
 * handlers go through ok() and cancel(), which forward the choice to the component first and only
 * then hide the window.
 */
package offset.nodes.client.view.component;

import java.awt.BorderLayout;

import javax.swing.GroupLayout;
import javax.swing.JApplet;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.LayoutStyle;

/**
 * A dialog hosting a ComponentDialog
 */
public class ComponentDialogDialog extends JDialog implements ComponentContainer {

    
    /**
     * Hosted editor; the casts below require it to be a JApplet as well.
     */
    ComponentDialog component;
    /** Creates new form ComponentDialogDialog */
    public ComponentDialogDialog(ComponentDialog component, boolean modal) {
        // With a null owner the dialog is not tied to a parent window; when modal is true,
        // setVisible(true) blocks the caller until the dialog is hidden.
        super((JFrame) null, modal);
        this.component = component;
        component.setContainer(this);
        initComponents();
        // The cast throws ClassCastException unless the component is a JApplet. The applet fills
        // the center, and the button panel takes the south edge.
        getContentPane().add((JApplet) component, BorderLayout.CENTER);
        pack();
    }

    public JApplet getApplet() {
        return (JApplet) component;
    }

    /**
     * Repeats the registration the constructor already did; it matters only if the component's
     * container was changed since then.
     */
    public void initDialog() {
        component.setContainer(this);
    }

    public void showDialog() {
        setVisible(true);
    }

    /**
     * Hides rather than disposes, so the same dialog and component can be shown again with
     * showDialog().
     */
    protected void doClose() {
        setVisible(false);
    }

    /**
     * The component's ok() runs before the dialog is hidden, so for a modal dialog its work is
     * done before showDialog() returns to the caller.
     */
    public void ok() {
        component.ok();
        doClose();
    }

    public void cancel() {
        component.cancel();
        doClose();
    }

    private void initComponents() {
        jPanel1 = new javax.swing.JPanel();
        okButton = new javax.swing.JButton();
        cancelButton = new javax.swing.JButton();

        // Closing through the window frame disposes the dialog without calling cancel() on the
        // component.
        setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
        // Button labels come from the client resource bundle under the keys simple.ok and
        // simple.cancel. A missing bundle or key throws MissingResourceException during
        // construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
        okButton.setText(bundle.getString("simple.ok"));
        okButton.setPreferredSize(new java.awt.Dimension(67, 23));
        okButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                ok(evt);
            }
        });

        cancelButton.setText(bundle.getString("simple.cancel"));
        cancelButton.addActionListener(new java.awt.event.ActionListener() {

            public void actionPerformed(java.awt.event.ActionEvent evt) {
                cancel(evt);
            }
        });

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        // A stretchable leading gap of at least 250 pushes both buttons to the right edge;
        // okButton is held at its preferred size, and cancelButton follows after a related gap.
        jPanel1Layout.setHorizontalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(250, Short.MAX_VALUE)
                .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        // Vertically the two buttons share a baseline and stay at the bottom of the panel.
        jPanel1Layout.setVerticalGroup(
            jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, jPanel1Layout.createSequentialGroup()
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        getContentPane().add(jPanel1, BorderLayout.SOUTH);

    }

    /**
     * The action handlers delegate to the public ok() and cancel(), so button presses and calls
     * from code take the same path.
     */
    private void ok(java.awt.event.ActionEvent evt) {
        ok();
    }

    private void cancel(java.awt.event.ActionEvent evt) {
        cancel();
    }

    private javax.swing.JButton cancelButton;
    private javax.swing.JPanel jPanel1;
    private javax.swing.JButton okButton;
}
