package offset.nodes.client.dialog.schema.view;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.LayoutStyle;
import javax.swing.UIManager;

import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.dialog.newnode.model.NameProvider;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.Validator;
import offset.nodes.client.virtual.model.jcr.QName;

/**
 * Step 1 of the template instance wizard: choose the node type of the data the instance will
 * show. The type name is given in prefix form, e.g. "data:book", as the template query of the next
 * step compares it with the templates' nodes:nodeType.
 */
public class SelectNodeTypePanel extends JPanel implements Validator, NameProvider {

    Server server;
    private JLabel nodeTypeLabel;
    private JTextField nodeTypeTextField;
    private JButton selectButton;
    private JTextPane descriptionTextPane;

    public SelectNodeTypePanel(Server server) {
        this.server = server;
        initComponents();
    }

    /**
     * A node type must have been chosen or typed in.
     */
    public boolean isValidPane() {
        // Any non-empty text passes, blanks included. The name is not checked against the known
        // types here.
        return nodeTypeTextField.getText() != null && nodeTypeTextField.getText().length() > 0;
    }

    /**
     * @return the node type name in prefix form, possibly empty
     */
    public String getObjectName() {
        // Returned as typed, without trimming.
        return nodeTypeTextField.getText();
    }

    /**
     * Opens a type chooser with the node types of the data namespace and puts the chosen one into
     * the field. Cancelling leaves the field as it is.
     */
    private void selectNodeType(ActionEvent evt) {
        try {
            // The chooser is modal, so setVisible blocks until it closes. The QName has an empty
            // local name and only names the namespace whose types are listed. The new JFrame is
            // just an owner and is never shown.
            TypeChooserDialog dialog = new TypeChooserDialog(new JFrame(), true, server, new QName("http://offset.nodes.com/data/1.0", ""));
            dialog.setVisible(true);
            if (dialog.getReturnStatus() == TypeChooserDialog.RET_OK) {
                // The chooser gives the qualified name. It is turned into prefix form here because
                // the next step compares that form.
                nodeTypeTextField.setText(SimpleNamespaceRegistry.getInstance().toPrefixName(dialog.getDefinition().getName()));
            }
        } catch (Exception e) {
            // A failing chooser is only printed, and the field keeps its text.
            e.printStackTrace();
        }
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

        nodeTypeLabel = new JLabel(bundle.getString("templateFolder.step1.nodeTypeLabel"));
        nodeTypeTextField = new JTextField();
        selectButton = new JButton(bundle.getString("templateFolder.step1.selectNodeTypeButton"));
        selectButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectNodeType(evt);
            }
        });
        descriptionTextPane = new JTextPane();
        descriptionTextPane.setEditable(false);
        // The read-only pane takes the button background.
        descriptionTextPane.setBackground(UIManager.getDefaults().getColor("Button.background"));
        descriptionTextPane.setText(bundle.getString("templateFolder.step1.description"));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Field: preferred width 500, grows with the panel. The description pane also grows in
        // both directions.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(58, 58, 58)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(nodeTypeLabel)
                        .addGap(18, 18, 18)
                        .addComponent(nodeTypeTextField, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(selectButton))
                    .addComponent(descriptionTextPane, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE))
                .addContainerGap()));
        // BASELINE aligns the label, field and button on one text line.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(60, 60, 60)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nodeTypeLabel)
                    .addComponent(nodeTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(selectButton))
                .addGap(18, 18, 18)
                .addComponent(descriptionTextPane, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
                .addContainerGap()));
    }
}
