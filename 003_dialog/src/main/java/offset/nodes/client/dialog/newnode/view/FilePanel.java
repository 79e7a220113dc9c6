/*
 * Swing form for uploading a local file as a new node. The user picks a file, and the panel fills
 * the path and name fields from it and preselects the content type whose extension matches. init
 * must run first, because it stores the content types and container and creates every widget;
 * until then the component fields are null. After a selection the panel asks the container to
 * enable its OK button if the form validates, and callers read the results through getFileName,
 * getFilePath and getContentType.
 */
package offset.nodes.client.dialog.newnode.view;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import offset.nodes.client.dialog.newnode.model.ContentType;
import offset.nodes.client.model.PanelContainer;
import offset.nodes.client.model.Validator;

public class FilePanel extends JPanel implements Validator {
	
    /**
     * Created lazily and shared by doSelectFile and getFileChooser, so the last directory and any
     * settings a caller made carry over between selections.
     */
    JFileChooser chooser = null;
	ContentType[] contentTypes;

	/**
	 * Receives the request to enable the OK button; when it is null, choosing a file enables
	 * nothing.
	 */
	PanelContainer container;
	
    /**
     * contentTypes needs at least one entry, because the selected item's description is read
     * straight after the model is installed. Calling init again rebuilds all widgets and layout
     * from scratch.
     */
    public void init(ContentType[] contentTypes, PanelContainer cont) {
   	this.contentTypes = contentTypes;
	   	this.container = cont;
	   	initComponents();
	   	contentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(contentTypes));
	   	contentTypeDescription.setText(((ContentType)contentTypeCombo.getSelectedItem()).getDescription());

    }
    
    private void initComponents() {
        filePathLabel = new javax.swing.JLabel();
        filePathTextField = new javax.swing.JTextField();
        filePathButton = new javax.swing.JButton();
        contentTypeLabel = new javax.swing.JLabel();
        contentTypeCombo = new javax.swing.JComboBox();
        nameLabel = new javax.swing.JLabel();
        nameTextField = new javax.swing.JTextField();
        jSeparator2 = new javax.swing.JSeparator();
        contentTypeDescription = new javax.swing.JEditorPane();

        setMinimumSize(new java.awt.Dimension(411, 305));
        
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");
        filePathLabel.setText(bundle.getString("fileObject.filePathLabel"));

        filePathButton.setText(bundle.getString("fileObject.selectButton"));
        filePathButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                doSelectFile(evt);
            }
        });

        contentTypeLabel.setText(bundle.getString("fileObject.contentTypeLabel"));

        // Placeholder entries that init replaces with the ContentType array; the listener below
        // depends on that, since it casts every selected item to ContentType.
        contentTypeCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] { "none", "binary", "css", "html", "xsd" }));
        contentTypeCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                contentTypeComboActionPerformed(evt);
            }
        });

        nameLabel.setText(bundle.getString("fileObject.nameLabel"));

        contentTypeDescription.setEditable(false);
        // A fully transparent background plus setOpaque(false) lets the read-only description pane
        // blend into the panel like a label, and it borrows the label font so the text matches.
        contentTypeDescription.setBackground(new java.awt.Color(0, 0, 0, 0));
        contentTypeDescription.setFont(nameLabel.getFont());
        contentTypeDescription.setOpaque(false);

        GroupLayout layout = new GroupLayout(this);
        setLayout(layout);
        // Widths are fixed here: separator 513 px, combo 126 px, path field 334 px and name field
        // 333 px, so these fields do not grow when the panel widens.
        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 513, GroupLayout.PREFERRED_SIZE)
        .addContainerGap())
        .addGroup(layout.createSequentialGroup()
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addComponent(contentTypeLabel)
        .addComponent(filePathLabel)
        .addComponent(nameLabel))
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(12, 12, 12)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addComponent(contentTypeCombo, GroupLayout.PREFERRED_SIZE, 126, GroupLayout.PREFERRED_SIZE)
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(contentTypeDescription))
        .addGroup(layout.createSequentialGroup()
        .addComponent(filePathTextField, GroupLayout.PREFERRED_SIZE, 334, GroupLayout.PREFERRED_SIZE)
        .addGap(18, 18, 18)
        .addComponent(filePathButton)))
        .addGap(64, 64, 64))
        .addGroup(layout.createSequentialGroup()
        .addGap(10, 10, 10)
        .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, 333, GroupLayout.PREFERRED_SIZE).addGap(148, 148, 148)))))));
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addGap(45, 45, 45)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(nameLabel).addComponent(nameTextField))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addComponent(jSeparator2, GroupLayout.PREFERRED_SIZE, 13, GroupLayout.PREFERRED_SIZE)
        .addGap(40, 40, 40)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(filePathLabel)
        .addComponent(filePathTextField, GroupLayout.PREFERRED_SIZE, 22, GroupLayout.PREFERRED_SIZE)
        .addComponent(filePathButton))
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
        .addGap(27, 27, 27)
        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
        .addComponent(contentTypeLabel)
        .addComponent(contentTypeCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(69, 69, 69))
        .addGroup(layout.createSequentialGroup()
        .addGap(29, 29, 29)
        .addComponent(contentTypeDescription)))
        .addGap(40, 40, 40)));
    }

    /**
     * Sets FILES_ONLY on every call, overriding any mode a caller set through getFileChooser. If
     * the dialog is cancelled or fails, all fields stay untouched.
     */
    private void doSelectFile(java.awt.event.ActionEvent evt) {
  	
        if (chooser == null) {
           chooser = new JFileChooser();
        }
        chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
        int returnVal = chooser.showOpenDialog(this);
        if (returnVal != JFileChooser.APPROVE_OPTION) {
	    	return;
        }
        
        filePathTextField.setText(chooser.getSelectedFile().getPath());
        String name = chooser.getSelectedFile().getName();
        // preselect the content type matching the file extension
        int index = name.lastIndexOf(".");
        // The extension is the text after the last dot. For report.Tar.GZ it is GZ, compared
        // case-insensitively, and a name without a dot keeps the current selection.
        if (index >= 0) {
	        String ext = name.substring(index +1);
	        for (int i=0;i < contentTypeCombo.getItemCount(); i++) {
		        // The first match wins, and every ContentType must return a non-null extension
		        // here. setSelectedIndex makes the combo fire its action listener, which refreshes
		        // the description.
		        if (ext.toLowerCase().equals(((ContentType)contentTypeCombo.getItemAt(i)).getExtension().toLowerCase())) {
		        	contentTypeCombo.setSelectedIndex(i);
	        		break;
	        	}
	        }
        }
        // Overwrites any name typed earlier with the file name, extension included.
        nameTextField.setText(name);
        // Both fields have just been filled from the chosen file, so the validation normally
        // passes without showing its warning.
        if (container != null && isValidPane()) {
        	container.enableOkButton(true);
        }
       
        
    }

    private void contentTypeComboActionPerformed(java.awt.event.ActionEvent evt) {
        contentTypeDescription.setText(((ContentType)contentTypeCombo.getSelectedItem()).getDescription());
    }

  
// Variables declaration - do not modify
    private javax.swing.JComboBox contentTypeCombo;
    private javax.swing.JEditorPane contentTypeDescription;
    private javax.swing.JLabel contentTypeLabel;
    private javax.swing.JButton filePathButton;
    private javax.swing.JLabel filePathLabel;
    private javax.swing.JTextField filePathTextField;
    private javax.swing.JSeparator jSeparator2;
    private javax.swing.JLabel nameLabel;
    private javax.swing.JTextField nameTextField;

    /**
     * Returns true only when both the name and the path hold text. Otherwise it shows
     * file.step1.invalid modally and returns false, and this applies when doSelectFile calls it
     * too.
     */
    public boolean isValidPane() {
    	boolean valid = false;
    	if (nameTextField.getText() != null && nameTextField.getText().length() > 0
    			 && filePathTextField.getText() != null && filePathTextField.getText().length() > 0
    			) {
    		valid = true;
    	}
    	if (! valid) {
	    	JOptionPane op = new JOptionPane();
	    	op.showMessageDialog(
	    	      this,
	    	      ResourceBundle.getBundle(
	    	            "offset/nodes/client/dialog/view/DialogBundle").getString(
	    	            "file.step1.invalid"));
    	}
    	return valid;
    }
	public String getFileName() {
		return nameTextField.getText();
	}
	
	public String getFilePath() {
		return filePathTextField.getText();
	}
	
	/**
	 * Gives the selected entry's MIME type, or null when the combo has no selection (index -1).
	 */
	public String getContentType() {
		if (contentTypeCombo.getSelectedIndex() >= 0) {
			return ((ContentType)contentTypeCombo.getSelectedItem()).getMimeType();
		}
		return null;
	}

	/**
	 * Lets callers configure or read the chooser that the select button reuses.
	 */
	public JFileChooser getFileChooser() {
		if (chooser == null) {
			chooser = new JFileChooser();
		}
		return chooser;
	}

}
