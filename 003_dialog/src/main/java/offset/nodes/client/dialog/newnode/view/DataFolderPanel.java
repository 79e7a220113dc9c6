/*
 * Swing form for creating a data folder, where the user types a folder name and picks a schema
 * node type from the server through a modal type chooser. The chosen type's name is written into
 * an editable text field, and getPrimaryNodeType returns that field's text, so typing into it
 * directly also changes the result. isValidPane gates progress by requiring both fields to be
 * non-empty, and shows a warning dialog when either is empty.
 */
package offset.nodes.client.dialog.newnode.view;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.Validator;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public class DataFolderPanel extends javax.swing.JPanel implements Validator {
	
	/**
	 * Source of node types for the chooser. It is assigned after the components are built, which
	 * works because it is only read when the select button is pressed.
	 */
	ServerModel serverModel = null;
	
    public DataFolderPanel(ServerModel model) {
        initComponents();
        serverModel = model;
    }
    
    /**
     * Creates the widgets and takes every visible text from the DialogBundle resource, so a
     * missing key throws MissingResourceException during construction. It also wires the select
     * button to selectSchema and lays everything out with GroupLayout.
     */
    private void initComponents() {
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        schemaLabel = new javax.swing.JLabel();
        jSeparator1 = new javax.swing.JSeparator();
        schemaTextField = new javax.swing.JTextField();
        jButton1 = new javax.swing.JButton();

        ResourceBundle bundle = ResourceBundle
                .getBundle("offset/nodes/client/dialog/view/DialogBundle");
        nameLabel.setText(bundle.getString("fileObject.nameLabel"));

        nameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nameTextFieldActionPerformed(evt);
            }
        });

        schemaLabel.setText(bundle.getString("dataFolder.schema"));

        

        jButton1.setText(bundle.getString("fileObject.selectButton"));
        jButton1.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectSchema(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Horizontal layout: labels share one column, fields start 12 to 13 px to their right, and
        // the separator spans the width between a 24 px left margin and a 22 px right margin. The
        // schema and name fields stretch from 500 and 570 px, while the button keeps its size.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addGap(24, 24, 24)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
        .addComponent(jSeparator1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 623, Short.MAX_VALUE)
        .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(nameLabel)
        .addComponent(schemaLabel))
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(13, 13, 13)
        .addComponent(schemaTextField, GroupLayout.DEFAULT_SIZE, 500, Short.MAX_VALUE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jButton1))
        .addGroup(layout.createSequentialGroup()
        .addGap(12, 12, 12).addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 570, Short.MAX_VALUE)))))
        .addGap(22, 22, 22)));
        // Vertical layout: the name row sits 57 px from the top, the 11 px separator 14 px below
        // it, the schema row 34 px further down, and at least 184 px of free space beneath absorbs
        // extra height.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(57, 57, 57)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(nameLabel)
        .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(14, 14, 14).addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
        .addGap(34, 34, 34)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(schemaLabel)
        .addComponent(jButton1)
        .addComponent(schemaTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(184, Short.MAX_VALUE)));
    }

    /**
     * Opens a modal type chooser on a new frame. The chosen definition's name replaces the schema
     * field only when the user confirms with OK, so cancelling keeps the previous value. Any
     * exception from the chooser is printed and the field stays as it was.
     */
    private void selectSchema(java.awt.event.ActionEvent evt) {
           try {
            // offer only the node types of the data namespace
        	TypeChooserDialog dialog = new TypeChooserDialog(new javax.swing.JFrame(), true, serverModel, new  QName("http://offset.nodes.com/data/1.0", "") );
            dialog.setVisible(true);
            if (dialog.getReturnStatus() == TypeChooserDialog.RET_OK) {
               NodeTypeDefinition def = dialog.getDefinition();
            	schemaTextField.setText(def.getName().toString());
            }
           } catch (Exception ex) {
              ex.printStackTrace();

           }
        
        
    }

    public String getPrimaryNodeType() {
        return schemaTextField.getText();
    }

    // Variables declaration - do not modify
    private javax.swing.JButton jButton1;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;
    private javax.swing.JLabel schemaLabel;
    private javax.swing.JTextField schemaTextField;

    /**
     * Returns true only when both the folder name and the schema field hold at least one
     * character. Otherwise it shows the datafolder.step1.invalid message modally before returning
     * false, so every call with bad input brings the dialog up again.
     */
    public boolean isValidPane() {
        boolean valid = false;
        if (nameTextField.getText() != null && nameTextField.getText().length() > 0
              && schemaTextField.getText() != null && schemaTextField.getText().length() > 0) {
              valid = true;
        }
        if (!valid) {
              JOptionPane op = new JOptionPane();
              op.showMessageDialog(
                    this,
                    ResourceBundle.getBundle(
                          "offset/nodes/client/dialog/view/DialogBundle").getString(
                          "datafolder.step1.invalid"));
        }
        return valid;
    }
    
	public String getFolderName() {
		return this.nameTextField.getText();
	}
	
	private void nameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	    
	}

}
