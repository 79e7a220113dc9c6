package offset.nodes.client.veditor.view;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

/**
 * Asks for the name of the select query a data element is mapped to.
 */
public class SelectQueryNameChooserPanel extends JPanel {

    /** Creates new form SelectQueryNameChooserPanel */
    public SelectQueryNameChooserPanel() {
        initComponents();
    }

    /**
     * Returns the entered query name; an empty name removes the mapping.
     */
    public String getResult() {
        return nameTextField.getText();
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        nameLabel = new JLabel();
        nameTextField = new JTextField();

        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/veditor/view/resources/EditorBundle");
        nameLabel.setText(bundle.getString("selectQueryName.name"));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nameLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    private JLabel nameLabel;
    private JTextField nameTextField;
}
