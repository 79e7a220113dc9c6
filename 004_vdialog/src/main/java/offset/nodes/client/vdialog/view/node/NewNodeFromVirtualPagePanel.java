package offset.nodes.client.vdialog.view.node;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

import javax.swing.GroupLayout;

import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.Validator;
import offset.nodes.client.vdialog.model.node.GetVirtualPageInstances;
import offset.nodes.client.vdialog.model.node.InstanceInfo;

/**
 * Panel to create a new node from a virtual page.
 *
 */
public class NewNodeFromVirtualPagePanel extends javax.swing.JPanel implements Validator, Initializable {

    Server server;
    HashMap<String, List<InstanceInfo>> toInstance = new HashMap<>();
    boolean initialized = false;
    
    /**
     * Creates new form NewNodeFromVirtualPagePanel
     *
     * @param server the server to call
     */
    public NewNodeFromVirtualPagePanel( Server server) {
        this.server = server;
        initComponents();
    }
    
    /**
     * Initializes this dialog.
     */
    protected void init() {
        GetVirtualPageInstances.Request request = new GetVirtualPageInstances.Request();
        GetVirtualPageInstances.Response response = null;
        try {
            response = (GetVirtualPageInstances.Response) server.sendRequest( request);
            // Groups the returned instances by node type name, so each type in the combo lists all
            // of its instances.
            for (InstanceInfo info: response.getInstances()) {
                List infos = toInstance.get(info.getNodeTypeName());
                if( infos == null) {
                    infos = new ArrayList();
                }
                infos.add( info);
                toInstance.put( info.getNodeTypeName(), infos);
            }
        
            typeCombo.removeAllItems();
            // Types are sorted so the combo is alphabetical, which the key search relies on to
            // cycle in order.
            List<String> instances = new ArrayList<>(toInstance.keySet());
            Collections.sort( instances);
            for( String type: instances) {
                typeCombo.addItem( type);
            }
            // Fills the instance combo for the first type before the listener is attached, so the
            // initial selection is shown without an action event.
            updateInstanceCombo();
            typeCombo.addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    updateInstanceCombo();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Updates the instance combo box depended on the selected node type.
     */
    protected void updateInstanceCombo() {
        instanceCombo.removeAllItems();
        // If no type is selected, or the map has no entry, get returns null and the loop throws.
        for( InstanceInfo info: toInstance.get( ( String) typeCombo.getSelectedItem())) {
            instanceCombo.addItem( info.getInstancePath());
        }
    }

    /**
     * Initializes the panel with an active panel container if not initialized.
     * 
     * @param container the active panel container
     */
    public void init(ActivePanelContainer container) {
        // The server is only queried once; later activations keep the lists loaded the first time.
        if( !initialized) {
            init();
            initialized = true;
        }
    }
    
    /**
     * Returns <code>true</code> if a node type and an instance are selected and 
     * a name has been entered.
     * 
     * @return <code>true</code> if the panel is valid, <code>false</code> otherwise
     */
    public boolean isValidPane() {
        return typeCombo.getSelectedItem() != null
                && instanceCombo.getSelectedItem() != null
                && nameTextField.getText() != null && nameTextField.getText().length() > 0;
    }

    /**
     * Getter for property virtual page name.
     * @return Value of property virtual page name.
     */
    public String getVirtualPageName() {
        return nameTextField.getText();
    }
    
    /**
     * Getter for property node type.
     * @return Value of property node type.
     */
    public String getNodeType () {
        return (String) typeCombo.getSelectedItem();
    }

    /**
     * Getter for property instance uuid.
     * @return Value of property instance uuid.
     */
    public String getInstanceUuid() {
        for( InstanceInfo info: toInstance.get( ( String) typeCombo.getSelectedItem())) {
            // Instances are matched by path within the selected type, so the first instance with
            // that path wins; no match returns null.
            if( info.getInstancePath().equals( ( String) instanceCombo.getSelectedItem())) {
                return info.getInstanceUuid();
            }
        }
        return null;
    }

    /**
     * Getter for property editCheckbox.
     * @return Value of property editCheckbox.
     */
    public boolean doEdit() {
        return editCheckbox.isSelected();
    }
    
    /**
     * This method is called from within the constructor to initialize the panel.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    private void initComponents() {
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        typeLabel = new javax.swing.JLabel();
        typeCombo = new javax.swing.JComboBox();
        instanceLabel = new javax.swing.JLabel();
        instanceCombo = new javax.swing.JComboBox();
        editCheckbox = new javax.swing.JCheckBox();

        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle"); // NOI18N
        nameLabel.setText(bundle.getString("virtualNode.name")); // NOI18N

        typeLabel.setText(bundle.getString("virtualNode.type")); // NOI18N

        typeCombo.setModel(new javax.swing.DefaultComboBoxModel());
        typeCombo.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                selectNodeTypeByKey(evt);
            }
        });

        instanceLabel.setText(bundle.getString("virtualNode.templateInstance")); // NOI18N

        instanceCombo.setModel(new javax.swing.DefaultComboBoxModel());

        editCheckbox.setSelected(true);
        editCheckbox.setText(bundle.getString("virtualNode.edit")); // NOI18N
        editCheckbox.setMargin(new java.awt.Insets(0, 0, 2, 2));

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(nameLabel)
                    .addComponent(typeLabel)
                    .addComponent(instanceLabel))
                .addGap(32, 32, 32)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(editCheckbox)
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                        .addComponent(nameTextField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 263, Short.MAX_VALUE)
                        .addComponent(typeCombo, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                        .addComponent(instanceCombo, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)))
                .addContainerGap(161, Short.MAX_VALUE))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(57, 57, 57)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nameLabel)
                    .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(53, 53, 53)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(typeLabel)
                    .addComponent(typeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(26, 26, 26)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(instanceCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(instanceLabel))
                .addGap(26, 26, 26)
                .addComponent(editCheckbox)
                .addContainerGap(96, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Selects an entry in the node type combo by a given character. Sets focus
     * to the next possible matching character.
     * @param evt the key event containing the new character.
     */
    private void selectNodeTypeByKey(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_selectNodeTypeByKey
        int selected = typeCombo.getSelectedIndex();
        // With nothing selected, the search begins at index 1 and index 0 is only checked in the
        // wrap-around pass.
        if( selected < 0) {
            selected = 0;
        }
        int newSelected = -1;
        // Searches forward from the item after the current one, then wraps round to the start, so
        // repeated key presses cycle through all types starting with that letter.
        for( int i = selected + 1; i < typeCombo.getItemCount(); i++) {
            String[] name = (( String) typeCombo.getItemAt( i)).toLowerCase().split( ":");
            // Node type names are expected as prefix:name; the key is matched against the first
            // letter after the colon, so a name without a colon or with an empty part after it
            // throws here.
            if( name[1].charAt( 0) == Character.toLowerCase( evt.getKeyChar())) {
                newSelected = i;
                break;
            }
        }
        if( newSelected < 0) {
            for( int i = 0; i < selected; i++) {
                String[] name = (( String) typeCombo.getItemAt( i)).toLowerCase().split( ":");
                if( name[1].charAt( 0) == Character.toLowerCase( evt.getKeyChar())) {
                    newSelected = i;
                    break;
                }
            }
        }
        if( newSelected >= 0) {
            typeCombo.setSelectedIndex( newSelected);
        }
    }//GEN-LAST:event_selectNodeTypeByKey

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JCheckBox editCheckbox;
    private javax.swing.JComboBox instanceCombo;
    private javax.swing.JLabel instanceLabel;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JComboBox typeCombo;
    private javax.swing.JLabel typeLabel;
    // End of variables declaration//GEN-END:variables
}
