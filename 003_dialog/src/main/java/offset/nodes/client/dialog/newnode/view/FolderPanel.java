/*
 * Swing form for creating a folder, with a required name and an optional default content type
 * chosen from a combo box whose first entry means none. The constructor builds the widgets,
 * installs the given ContentType array as the combo model and shows the description of the
 * initially selected type. Each later selection refreshes that description, while isValidPane
 * checks only the name.
 */
package offset.nodes.client.dialog.newnode.view;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JOptionPane;
import javax.swing.LayoutStyle;

import offset.nodes.client.dialog.newnode.model.ContentType;
import offset.nodes.client.model.Validator;

public class FolderPanel extends javax.swing.JPanel implements Validator {
	
	ContentType[] contentTypes;

    /**
     * contentTypes must hold at least one entry. The direct call to the combo handler reads the
     * selected item's description right away, and this is the only place the real model is
     * installed.
     */
    public FolderPanel(ContentType[] contentTypes) {
    	this.contentTypes = contentTypes; 
        initComponents();
        contentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(contentTypes));
        contentTypeComboActionPerformed(null);
    }
    
    private void initComponents() {
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        contentTypeLabel = new javax.swing.JLabel();
        contentTypeCombo = new javax.swing.JComboBox();
        jSeparator1 = new javax.swing.JSeparator();
        contentTypeDescription = new javax.swing.JEditorPane();

        ResourceBundle bundle = ResourceBundle
              .getBundle("offset/nodes/client/dialog/view/DialogBundle");

        nameLabel.setText(bundle.getString("fileObject.nameLabel"));

        nameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                nameTextFieldActionPerformed(evt);
            }
        });

        contentTypeLabel.setText(bundle.getString("folder.defaultContentTypeLabel"));

        // Placeholder strings that the constructor replaces before any user selection; the handler
        // casts items to ContentType.
        contentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "none", "binary", "css", "html", "xsd" }));
        contentTypeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                contentTypeComboActionPerformed(evt);
            }
        });

        // Transparent, non-opaque and read-only, the description pane reads as plain text beside
        // the combo.
        contentTypeDescription.setBackground(new java.awt.Color(0, 0, 0, 0));
        contentTypeDescription.setEditable(false);
        contentTypeDescription.setFont(contentTypeDescription.getFont());
        contentTypeDescription.setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // The name field is fixed at 257 px and the combo at 126 px, while the separator stretches
        // from 471 px with the panel width.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(24, 24, 24).addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 471, Short.MAX_VALUE)
        .addGap(5, 5, 5))
        .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(nameLabel)
        .addComponent(contentTypeLabel))
        .addGap(12, 12, 12)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(contentTypeCombo, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(contentTypeDescription))
        .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, 257, GroupLayout.PREFERRED_SIZE)))).addGap(10, 10, 10)));
        // The description pane is fixed at 179 px high and top-aligned with the combo row, so the
        // panel height does not follow the description length.
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(57, 57, 57)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(nameLabel).addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(14, 14, 14)
        .addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 11, GroupLayout.PREFERRED_SIZE)
        .addGap(34, 34, 34)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(contentTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addComponent(contentTypeLabel)).addComponent(contentTypeDescription, GroupLayout.PREFERRED_SIZE, 179, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(28, Short.MAX_VALUE)));
    }

  
    // Variables declaration - do not modify
    private javax.swing.JComboBox contentTypeCombo;
    private javax.swing.JEditorPane contentTypeDescription;
    private javax.swing.JLabel contentTypeLabel;
    private javax.swing.JSeparator jSeparator1;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;

    /**
     * Accepts any non-empty name and does not check the content type, since it is optional. On
     * failure it shows folder.step1.invalid modally and returns false.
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
	public String getFolderName() {
		return nameTextField.getText();
	}
	
	// the first entry stands for no default content type
	public String getDefaultContentType() {
		// Index 0 and no selection (-1) both yield null. Any other entry returns its id, not its
		// MIME type, unlike FilePanel.getContentType.
		if (contentTypeCombo.getSelectedIndex() > 0) {
			return ((ContentType)contentTypeCombo.getSelectedItem()).getId();
		}
		return null;
	}

    /**
     * Invoked with a null event from the constructor as well as by the combo; the event is never
     * read.
     */
    private void contentTypeComboActionPerformed(java.awt.event.ActionEvent evt) {
        contentTypeDescription.setText(((ContentType)contentTypeCombo.getSelectedItem()).getDescription());
    }


	private void nameTextFieldActionPerformed(java.awt.event.ActionEvent evt) {
	    
	}

}
