/*
 * Collects the name and node type for a new virtual page, plus whether to edit it, and checks that
 * both text fields are filled. After construction, init asks the server for the schema XML through
 * GetSchemas, parses it into node type definitions and keeps them as NodeTypes. The button next to
 * the type field opens a type chooser over those types and copies the chosen type's name into the
 * field. Callers read the outcome through getVirtualPageName, getNodeType and doEdit.
 */
package offset.nodes.client.vdialog.view.page;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;

import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.Validator;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

/**
 * Panel that allows to chose the virtual attributes of the start node/new virtual page.
 */
public class NewVirtualPagePanel extends JPanel implements Initializable, Validator {
	/**
	 * Server used to fetch schemas; it is stored after the components are built and read only when
	 * types are loaded.
	 */
	Server model;
	/**
	 * Stays null until a schema load succeeds; selectType checks it before building the chooser.
	 */
	NodeTypes types = null;
	TypeChooserDialog typeChooser = null;
	private JCheckBox editCheckbox;
	private JLabel nameLabel;
	private JTextField nameTextField;
	private JButton nodeTypeButton;
	private JLabel nodeTypeLabel;
	private JTextField nodeTypeTextField;
	/**
	 * Types are not loaded here; init or the first click on the type button does that.
	 */
	public NewVirtualPagePanel(Server model) {
		initComponents();
		this.model = model;
	}
	/**
	 * The container argument is not used; this call only triggers the schema load.
	 */
	public void init(ActivePanelContainer container) {
		initTypes(model);
	}
	protected void initTypes(Server server) {
		GetSchemas.Request request = new GetSchemas.Request();
		GetSchemas.Response response = null;

		// A failure in sending, decoding or parsing is printed and leaves types as it was, because
		// the field is assigned only after the parse completes.
		try {
			response = (GetSchemas.Response)server.sendRequest(request);
			// getBytes uses the platform default charset to turn the XML string back into bytes
			// for the reader.
			InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
			NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
			this.types = new NodeTypes(definitions);
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	public String getVirtualPageName() {
		return this.nameTextField.getText();
	}
	public String getNodeType() {
		return this.nodeTypeTextField.getText();
	}
	public boolean doEdit() {
		return this.editCheckbox.isSelected();
	}
	/**
	 * Valid only when both fields hold at least one character; for example, name "a" with an empty
	 * type gives false. Whitespace counts as text.
	 */
	public boolean isValidPane() {
		if(nodeTypeTextField.getText() != null && nodeTypeTextField.getText().length() > 0)
			if(nameTextField.getText() != null && nameTextField.getText().length() > 0)
				return true;
		return false;
	}
	private void initComponents() {
		nameLabel = new JLabel();
		nameTextField = new JTextField();
		nodeTypeLabel = new JLabel();
		nodeTypeTextField = new JTextField();
		nodeTypeButton = new JButton();
		editCheckbox = new JCheckBox();

		ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle");
		nameLabel.setText(bundle.getString("virtualPage.name"));
		nodeTypeLabel.setText(bundle.getString("virtualPage.nodeType"));
		nodeTypeButton.setText("...");
		nodeTypeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectType(evt);
			}
		});
		// Editing is preselected, so doEdit returns true unless the user clears the box.
		editCheckbox.setSelected(true);
		editCheckbox.setText(bundle.getString("virtualNode.edit"));
		editCheckbox.setMargin(new java.awt.Insets(0, 0, 2, 2));
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// Two columns: the labels, then the fields with the chooser button beside them. The name
		// field prefers 272 pixels and may grow, and both fields sit in one group aligned to its
		// trailing edge.
		layout.setHorizontalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(21, 21, 21)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(nameLabel)
					.addComponent(nodeTypeLabel))
				.addGap(26, 26, 26)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
					.addComponent(editCheckbox)
					.addGroup(layout.createSequentialGroup()
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
							.addComponent(nodeTypeTextField, GroupLayout.Alignment.TRAILING)
							.addComponent(nameTextField, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 272, Short.MAX_VALUE))
						.addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
						.addComponent(nodeTypeButton)))
				.addContainerGap(100, Short.MAX_VALUE))
		);
		// Rows are spaced by fixed gaps of 76, 47 and 42 pixels, and each label shares a baseline
		// with its field.
		layout.setVerticalGroup(
			layout.createParallelGroup(GroupLayout.Alignment.LEADING)
			.addGroup(layout.createSequentialGroup()
				.addGap(76, 76, 76)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(nameLabel)
					.addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
				.addGap(47, 47, 47)
				.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
					.addComponent(nodeTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
					.addComponent(nodeTypeLabel)
					.addComponent(nodeTypeButton))
				.addGap(42, 42, 42)
				.addComponent(editCheckbox)
				.addContainerGap(114, Short.MAX_VALUE))
		);
	}
	/**
	 * The chooser is built once, on the first click, from the types loaded by init (loaded again
	 * here if that failed), and reused afterwards. Types loaded later do not reach an existing
	 * chooser.
	 */
	private void selectType(ActionEvent evt) {
		if(this.typeChooser == null) {
			if(this.types == null)
				initTypes(model);
			if(this.types == null)
				return;
			this.typeChooser = new TypeChooserDialog(null, true, this.types.getArray());
		}
		this.typeChooser.setVisible(true);
		// The status is read right after setVisible returns; on any status other than RET_OK the
		// field keeps its old text.
		if(this.typeChooser.getReturnStatus() == TypeChooserDialog.RET_OK) {
			// The definition name is passed through the shared SimpleNamespaceRegistry's
			// toPrefixName before it is shown, so getNodeType returns that form.
			this.nodeTypeTextField.setText(SimpleNamespaceRegistry.getInstance().toPrefixName(typeChooser.getDefinition().getName()));
		}
	}
}
