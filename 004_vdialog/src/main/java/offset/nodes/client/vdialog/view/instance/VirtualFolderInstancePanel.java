/*
 * Swing panel that edits the query of a VirtualFolderInstance inside a tree-node panel container.
 * setPanel loads the query into a text field, and getUserObject writes it back. Two buttons open
 * chooser dialogs against the server: one browses the whole repository, and the other lists nodes
 * of the instance's node type. Either way the chosen path lands in the field. Every text change,
 * typed or chosen, re-checks the field and enables OK only while it is non-empty.
 */
package offset.nodes.client.vdialog.view.instance;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.vdialog.model.instance.AbstractTemplateNodeInstance;
import offset.nodes.client.vdialog.model.instance.VirtualFolderInstance;

public class VirtualFolderInstancePanel extends JPanel implements TreeNodePanel {

	class TextFieldDocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {
			validateOkButton();
		}

		public void insertUpdate(DocumentEvent e) {
			validateOkButton();
		}

		public void removeUpdate(DocumentEvent e) {
			validateOkButton();
		}
	}

	TreeNodePanelContainer container = null;
	/**
	 * Server the chooser dialogs query.
	 */
	Server server;

	TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
	/**
	 * Set by setPanel; the existing-folder chooser reads its node type.
	 */
	VirtualFolderInstance userObject;

	/** Creates new form VirtualFolderInstancePanel */
	public VirtualFolderInstancePanel( Server server) {
		this.server = server;
		initComponents();
	}

	/**
	 * Dereferences container, so setContainer must run before any text change, including the one
	 * setPanel makes.
	 */
	private void validateOkButton() {
		boolean ok = true;

		if( queryTextField.getText() == null || queryTextField.getText().length() == 0) {
			ok = false;
		}

		container.enableOkButton( ok);		
	}

	private void initComponents() {
		folderNameButtonGroup = new ButtonGroup();
		queryLabel = new JLabel();
		queryTextField = new JTextField();
		queryTextField.getDocument().addDocumentListener( textFieldDocumentListener);
		
		newButton = new JButton();
		existingButton = new JButton();

		
		ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle");

		queryLabel.setText( bundle.getString("template.templateQueryPanel.query"));

		newButton.setText( bundle.getString("query.anyFolder"));
		// This 67x23 preferred size is replaced in the horizontal layout, which fixes both buttons
		// at 75 wide.
		newButton.setPreferredSize(new Dimension(67, 23));
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectNewFolder(evt);
			}
		});

		existingButton.setText( bundle.getString("query.dataFolder"));
		existingButton.setPreferredSize(new Dimension(67, 23));
		existingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectExistingFolder(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The leading gap (minimum 27, preferred 185, unbounded) absorbs extra width and pushes
		// the buttons and the 332-wide field to the right. Both rows are trailing-aligned against
		// a fixed 45 margin.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(27, 185, Short.MAX_VALUE)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
					.addGroup(layout.createSequentialGroup()
						.addComponent(newButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addComponent(existingButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
						.addGroup(layout.createSequentialGroup()
					.addComponent(queryLabel)
					.addGap(18, 18, 18)
					.addComponent(queryTextField, GroupLayout.PREFERRED_SIZE, 332, GroupLayout.PREFERRED_SIZE)))
					.addGap(45, 45, 45))
		);
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(62, 62, 62)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(queryLabel)
					.addComponent(queryTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(existingButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(newButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addContainerGap(189, Short.MAX_VALUE))
		);
	}

	/**
	 * Browses from the repository root "/" with a "*" pattern. The field changes only when the
	 * dialog returns RET_OK; a cancel leaves it as it was.
	 */
	private void selectNewFolder(ActionEvent evt) {
		try {
			// open dialog
			NodeChooserDialog dialog = new NodeChooserDialog( null, true, server, "/", "*");
			dialog.setVisible( true);

			if (dialog.getReturnStatus() == NodeChooserDialog.RET_OK) {
				queryTextField.setText(dialog.getPath());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Builds a query for every element of the instance's node type; for a node type x:folder it is
	 * "//element(*,x:folder)". Requires setPanel to have run, since it reads userObject.
	 */
	private void selectExistingFolder(ActionEvent evt) {
		try {
			// open dialog
			QueryResultChooserDialog dialog = new QueryResultChooserDialog( null, true, server, "//element(*,"+userObject.getNodeType() + ")");
			dialog.setVisible( true);

			// A result of 0 means a node was picked; anything else leaves the field unchanged.
			if (dialog.getResult() == 0) {
				queryTextField.setText(dialog.getPath());
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Variables declaration - do not modify
	private ButtonGroup folderNameButtonGroup;
	private JLabel queryLabel;
	private JTextField queryTextField;
	private JButton newButton;
	private JButton existingButton;

	// End of variables declaration

	public void setPanel( TreeNodeUserObject treeNodeUserObject) {
		// The check accepts any AbstractTemplateNodeInstance, but the cast below needs a
		// VirtualFolderInstance. Other kinds pass the check and then fail at the cast.
		if( treeNodeUserObject == null || !(treeNodeUserObject instanceof AbstractTemplateNodeInstance)) {
			return;
		}
		
		userObject = (VirtualFolderInstance) treeNodeUserObject;

		// With no query the field and both buttons are disabled, so a query cannot be added
		// through this panel.
		if( userObject.getQuery() == null || userObject.getQuery().length() == 0) {
			queryTextField.setText( "");
			queryTextField.setEnabled( false);
			newButton.setEnabled( false);
			existingButton.setEnabled( false);
		}
		else {
			queryTextField.setText( userObject.getQuery());
			queryTextField.setEnabled( true);
			newButton.setEnabled( true);
			existingButton.setEnabled( true);
		}
	}

	/**
	 * Requires an earlier setPanel. It overwrites the instance's query with the field text and
	 * returns the same instance.
	 */
	public TreeNodeUserObject getUserObject() {
		userObject.setQuery( this.queryTextField.getText());
		return userObject;
	}

	public void setContainer(TreeNodePanelContainer container) {
		this.container = container;
	}
}
