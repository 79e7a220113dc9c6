/*
 * Swing panel that edits the name of a TemplateInstance inside a tree-node panel container.
 * setPanel loads the instance's name into a text field, and getUserObject writes the field back
 * into the same instance. A document listener makes every edit re-check the field and enable the
 * container's OK button only while the name is non-empty.
 */
package offset.nodes.client.vdialog.view.instance;

import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.vdialog.model.instance.TemplateInstance;

public class TemplateInstancePanel extends JPanel implements TreeNodePanel {

	/**
	 * Every kind of document change, including the setText calls in setPanel, re-runs the
	 * OK-button check.
	 */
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
	Server server;

	TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
	TemplateInstance userObject;

	/** Creates new form TemplateInstancePanel */
	public TemplateInstancePanel( Server server) {
		this.server = server;
		initComponents();
	}

	/**
	 * Dereferences container, so setContainer must run before any text change, and setPanel itself
	 * changes the text.
	 */
	private void validateOkButton() {
		boolean ok = true;

		if (nameTextField.getText() == null
				|| nameTextField.getText().length() == 0) {
			ok = false;
		}

		container.enableOkButton(ok);
	}

	private void initComponents() {
		folderNameButtonGroup = new ButtonGroup();
		nameLabel = new JLabel();
		nameTextField = new JTextField();
		nameTextField.getDocument().addDocumentListener(
				textFieldDocumentListener);

		ResourceBundle bundle = ResourceBundle
				.getBundle("offset/nodes/client/vdialog/view/DialogBundle");

		nameLabel.setText(bundle
				.getString("template.templateInstancePanel.name"));

		// The field sits between fixed gaps of 29 and 45 and stretches from a preferred width of
		// 512 up to no limit.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGap(29, 29, 29)
						.addComponent(nameLabel)
						.addPreferredGap(
								LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(nameTextField,
								GroupLayout.DEFAULT_SIZE, 512,
								Short.MAX_VALUE).addGap(45, 45, 45)));
		layout.setVerticalGroup(layout.createParallelGroup(
				GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup()
						.addGap(71, 71, 71)
						.addGroup(
								layout
										.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
										.addComponent(nameTextField,
												GroupLayout.PREFERRED_SIZE,
												GroupLayout.DEFAULT_SIZE,
												GroupLayout.PREFERRED_SIZE)
										.addComponent(nameLabel))
						.addContainerGap(209, Short.MAX_VALUE)));
	}

	// Variables declaration - do not modify
	private ButtonGroup folderNameButtonGroup;
	private JLabel nameLabel;
	private JTextField nameTextField;

	// End of variables declaration

	public void setPanel(TreeNodeUserObject treeNodeUserObject) {
		// A null or non-TemplateInstance object is ignored, and the previously loaded instance
		// stays current.
		if (treeNodeUserObject == null
				|| !(treeNodeUserObject instanceof TemplateInstance)) {
			return;
		}

		userObject = (TemplateInstance) treeNodeUserObject;

		// An instance without a name shows an empty, disabled field, so no name can be entered for
		// it here.
		if (userObject.getName() == null || userObject.getName().length() == 0) {
			nameTextField.setEnabled(false);
			nameTextField.setText("");

		}
		else {
			nameTextField.setEnabled(true);
			nameTextField.setText(userObject.getName());
		}

	}

	/**
	 * Requires an earlier setPanel with a TemplateInstance. It overwrites the instance's name with
	 * the field text and returns the same instance.
	 */
	public TreeNodeUserObject getUserObject() {
		userObject.setName(this.nameTextField.getText());
		return userObject;
	}

	public void setContainer(TreeNodePanelContainer container) {
		this.container = container;
	}
}
