/*
 * Swing form for creating an HTML page, where the user enters a page name and uses a checkbox to
 * say whether to edit the page afterwards. isValidPane requires a non-empty name and warns with a
 * modal message otherwise. getPageName and doEdit report the two inputs to the caller.
 */
package offset.nodes.client.dialog.newnode.view;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;

import offset.nodes.client.model.Validator;

public class HtmlPanel extends javax.swing.JPanel implements Validator {
	
	
    public HtmlPanel() {
        initComponents();
    }
    
    private void initComponents() {
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        editCheckbox = new javax.swing.JCheckBox();


        ResourceBundle bundle = ResourceBundle
              .getBundle("offset/nodes/client/dialog/view/DialogBundle");

        nameLabel.setText(bundle.getString("fileObject.nameLabel"));

        nameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nameTextFieldActionPerformed(evt);
            }
        });

        // Checked from the start, so doEdit returns true unless the user clears the box.
        editCheckbox.setSelected(true);
        editCheckbox.setText(bundle.getString("virtualNode.edit"));
        editCheckbox.setMargin(new java.awt.Insets(0, 0, 2, 2));

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The name field stretches from 272 px and keeps a fixed 170 px gap on its right; the
        // checkbox shares its column.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(24, 24, 24)
        .addComponent(nameLabel)
        .addGap(33, 33, 33)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(editCheckbox)
        .addContainerGap())
        .addGroup(layout.createSequentialGroup()
        .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE)
        .addGap(170, 170, 170)))));
        // The name row sits 57 px from the top, the checkbox 18 px below it, and at least 227 px
        // of stretchable space fills the rest.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(57, 57, 57)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(nameLabel)
        .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(18, 18, 18)
        .addComponent(editCheckbox)
        .addContainerGap(227, Short.MAX_VALUE)));
    }

  
    // Variables declaration - do not modify
    private javax.swing.JCheckBox editCheckbox;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;

    /**
     * Checks only the page name. On failure it shows the folder.step1.invalid text modally before
     * returning false.
     */
    public boolean isValidPane() {
    	boolean valid = false;
    	if (nameTextField.getText() != null && nameTextField.getText().length() > 0) {
    		valid = true;
    	}
    	if (! valid) {
	    	JOptionPane op = new JOptionPane();
	    	op.showMessageDialog(
	    	      this,
	    	      ResourceBundle.getBundle(
	    	            "offset/nodes/client/dialog/view/DialogBundle").getString(
	    	            "folder.step1.invalid"));
    	}
    	return valid;
    }
	public String getPageName() {
		return nameTextField.getText();
	}
	
	public boolean doEdit() {
		return editCheckbox.isSelected();
	}

	private void nameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	    
	}

}
