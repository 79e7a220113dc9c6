/*
 * Edit panel for a TemplateNode in a tree editor. setPanel copies the node's name into one text
 * field. A document listener re-checks that field on every edit and tells the container whether OK
 * may be enabled. getUserObject builds a fresh TemplateNode from the field. setContainer must run
 * before the field's text first changes, because validateOkButton calls the container directly.
 */
package offset.nodes.client.vdialog.view.template;

import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.vdialog.model.template.TemplateNode;

public class TemplatePanel extends JPanel implements TreeNodePanel {

    /**
     * Receives the OK-button state on every text change. It must be set through setContainer
     * before the name field is edited or filled.
     */
    TreeNodePanelContainer container = null;
    TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
    /**
     * The node last accepted by setPanel. Only TemplateNode objects are stored here, and their
     * uuid is carried into getUserObject.
     */
    TreeNodeUserObject userObject;

    /**
     * Inserts, removes and attribute changes all re-run the same OK check.
     */
    class TextFieldDocumentListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {
            validateOkButton();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            validateOkButton();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validateOkButton();
        }
    }

    public TemplatePanel() {
        initComponents();
    }

    private void validateOkButton() {

        // OK is enabled only for a non-empty name. The text is not trimmed, so a single space
        // counts as a name.
        boolean ok = true;

        if (nameTextField.getText() == null || nameTextField.getText().length() == 0) {
            ok = false;
        }

        container.enableOkButton(ok);
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {
        folderNameButtonGroup = new ButtonGroup();
        nameLabel = new JLabel();
        nameTextField = new JTextField();
        // The listener is attached before any text is set. From then on, every setText, including
        // the one in setPanel, already reaches validateOkButton.
        nameTextField.getDocument().addDocumentListener(textFieldDocumentListener);
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle");
        nameLabel.setText(bundle.getString("template.templatePanel.name"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nameLabel)
                .addGap(47, 47, 47)
                .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 434, Short.MAX_VALUE)
                .addGap(66, 66, 66)));
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(nameLabel)
                .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(239, Short.MAX_VALUE)));
    }

    @Override
    public void setPanel(TreeNodeUserObject userObject) {
        // Null and any object other than a TemplateNode are ignored. Both the field and the stored
        // user object stay as they were.
        if (userObject != null && userObject instanceof TemplateNode) {
            this.userObject = userObject;
            TemplateNode definition = (TemplateNode) userObject;
            if (definition.getName() != null) {
                nameTextField.setText(definition.getName());
            } else {
                // A missing name clears the field, so the previous node's name does not linger.
                nameTextField.setText("");
            }
        } else {
            return;
        }
        // Checked explicitly because setText on an already empty field fires no document event.
        // Without this, the OK state from the previous node would remain.
        validateOkButton();
    }

    @Override
    public TreeNodeUserObject getUserObject() {
        // Always returns a new node, keeping the uuid of the shown one; an empty field leaves its
        // name unset instead of setting "".
        TemplateNode template = new TemplateNode();
        if (userObject != null) {
            // The cast holds because setPanel stores only TemplateNode objects.
            template.setUuid(((TemplateNode) userObject).getUuid());
        }
        if (nameTextField.getText().length() > 0) {
            template.setName(nameTextField.getText());
        }
        return template;
    }

    public void setContainer(TreeNodePanelContainer container) {
        this.container = container;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup folderNameButtonGroup;
    private JLabel nameLabel;
    private JTextField nameTextField;
    // End of variables declaration//GEN-END:variables
}
