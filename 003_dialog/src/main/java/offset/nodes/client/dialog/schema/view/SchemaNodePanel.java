/*
 * Edits one SchemaNode, which holds either a child node definition with its node type or a bare
 * node type, by copying its values into Swing widgets and writing them back again. setPanel loads
 * the widgets through setNodeType and enables or disables them by whether the SchemaNode has a
 * node definition; getUserObject writes the widget values back into that same SchemaNode through
 * getNodeType. The supertypes of the node type are split by looking each one up in the shared
 * NodeTypes: the first non-mixin goes to the supertype field and the known mixins go to the list.
 * Edits to the three text fields rerun validateOkButton, which enables the container's OK button
 * only when the enabled fields hold "{namespace}local" names. setContainer and setTypes have to be
 * called before setPanel, because loading a panel both validates and looks up types.
 */
package offset.nodes.client.dialog.schema.view;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.GroupLayout.Alignment;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.LayoutStyle.ComponentPlacement;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public class SchemaNodePanel extends JPanel implements TreeNodePanel {

	/**
	 * Receives every enableOkButton call from validateOkButton. It must be set before any text
	 * field changes, because the document listeners run validation on every change, including
	 * setText.
	 */
	TreeNodePanelContainer container = null;
	/**
	 * The object given to setPanel. getUserObject changes this same instance in place and returns
	 * it.
	 */
	TreeNodeUserObject userObject = null;

	/**
	 * One shared listener, attached in initComponents to the name, primary type and supertype
	 * fields.
	 */
	TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
	/**
	 * Holds the most recent chooser; each select or add action replaces it with a new dialog.
	 */
	TypeChooserDialog chooser = null;
	
	/**
	 * Lookup for supertype names. A supertype name it cannot resolve is skipped, so it appears in
	 * neither the supertype field nor the mixin list.
	 */
	private NodeTypes types;

	/**
	 * Insertions, removals and attribute changes all revalidate, so typing, deleting and
	 * programmatic setText calls each refresh the OK button.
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

	public SchemaNodePanel() {

		initComponents();
	}

	/**
	 * Copies the widget state into the object before returning it, so each call reflects the
	 * current edits.
	 */
	public TreeNodeUserObject getUserObject() {
		getNodeType((SchemaNode) userObject);
		return userObject;
	}

	public void setContainer(TreeNodePanelContainer container) {
		this.container = container;
	}

	public void setPanel(TreeNodeUserObject userObject) {
		this.userObject = userObject;
		setNodeType((SchemaNode) userObject);
	}

	/**
	 * Runs in one of two modes. If a node definition is present, the node's name, flags and
	 * primary type are edited and the type's supertypes are locked. If it is absent, the node type
	 * itself is edited and its supertype and mixins are editable.
	 */
	protected void setNodeType(SchemaNode definition) {
		
		if (definition.getNode() != null) {
			getMandatoryCheckbox().setSelected(definition.getNode().isMandatory());
			getMultipleCheckbox().setSelected(definition.getNode().allowsSameNameSiblings());
			getMandatoryCheckbox().setEnabled(true);
			getMultipleCheckbox().setEnabled(true);
			mandatoryLabel.setEnabled(true);
			multipleLabel.setEnabled(true);
			mixinCheckbox.setEnabled(true);
			
			getNameTextField().setText(definition.getName().toString());
			getNameTextField().setEnabled(true);
			primaryTypeButton.setEnabled(true);

			superTypeButton.setEnabled(false);
			superTypeTextField.setEnabled(false);
			mixinTypeButton.setEnabled(false);
			mixinList.setEnabled(false);
		} else {
			getMandatoryCheckbox().setSelected(false);
			getMultipleCheckbox().setSelected(false);
			mixinCheckbox.setSelected(false);
			getMandatoryCheckbox().setEnabled(false);
			getMultipleCheckbox().setEnabled(false);
			mandatoryLabel.setEnabled(false);
			getNameTextField().setText("");
			getNameTextField().setEnabled(false);
			primaryTypeButton.setEnabled(false);

			superTypeButton.setEnabled(true);
			superTypeTextField.setEnabled(true);
			mixinTypeButton.setEnabled(true);
			mixinList.setEnabled(true);
		}

		// Runs in both modes. Example: supertypes [A non-mixin, M mixin, X unknown to types] put
		// "A" in the supertype field and [M] in the list, and X is dropped.
		getPrimaryTypeTextField().setText(definition.getNodeType().getName().toString());
		mixinCheckbox.setSelected(definition.getNodeType().isMixin());
		superTypeTextField.setText(getSupertype(definition.getNodeType().getSupertypes()));

		((DefaultListModel)mixinList.getModel()).clear();
		Iterator i = getMixinTypes(definition).iterator();
		while(i.hasNext()) {
			((DefaultListModel)mixinList.getModel()).addElement(i.next());
		}

		// Validates once more after all fields are set, because the listener events fired during
		// the setText calls above saw fields that were only partly updated.
		validateOkButton();
	}

	// Parses a name of the form "{namespace}localName"
	protected QName toQName(String name) {
		// An empty or null text gives null, which setSuperType turns into an empty supertype array
		// and addSuperType ignores.
		if ((name == null) || (name.length() == 0)) {
			return null;
		}
		// Example: "{ns}item" splits on "}" into ["{ns", "item"], and substring(1) removes the
		// leading brace, giving QName("ns", "item"). Callers depend on the text having passed
		// isQName first.
		String [] names = name.split("}");
		return new QName (names[0].substring(1), names[1]);
	}

	/**
	 * Replaces all supertypes, mixins included, with the single given one. getNodeType then
	 * appends the listed mixins through addSuperType.
	 */
	protected void setSuperType(NodeTypeDefinition nodeType, QName supertype) {
		// When supertype is null, for example from an empty supertype field, this stores an empty
		// array.
		QName [] result = (supertype == null) ? new QName [0] : new QName [] {supertype};
		nodeType.setSupertypes(result);
	}

	/**
	 * Appends the given supertype unless it is null or already present. Example: [A] plus M gives
	 * [A, M]; adding A to that again leaves it unchanged. A mixin listed twice is therefore stored
	 * once.
	 */
	protected void addSuperType(NodeTypeDefinition nodeType, QName supertype) {
		if (supertype == null) return;

		QName [] supertypes = nodeType.getSupertypes();
		for (int i=0; i<supertypes.length; i++) {
			if (supertypes[i].equals(supertype)) {
				return;
			}
		}

		// Copies into an array one slot longer. After the loop i equals the old length, which is
		// the index of the new last slot.
		QName [] result = new QName [supertypes.length+1];
		int i;
		for (i=0; i<supertypes.length; i++) {
			result[i] = supertypes[i];
		}
		result [ i ] = supertype;
		nodeType.setSupertypes(result);

	}

	/**
	 * Returns the first supertype that resolves in types and is not a mixin. If there is none it
	 * returns "", and that empty text fails isQName when the supertype field is enabled.
	 */
	protected String getSupertype(QName [] supertypes) {
		for (int i=0; i<supertypes.length; i++) {
			NodeTypeDefinition nodeType = types.get(supertypes[i]);
			if (nodeType == null) continue;
			
			if (!nodeType.isMixin()) {
				return supertypes[i].toString();
			}
		}

		return "";
	}

	/**
	 * Collects, in order, the string form of each supertype that resolves to a mixin in types.
	 */
	protected List<String> getMixinTypes(SchemaNode definition) {
		List<String> result = new LinkedList<String>();

		QName [] supertypes = definition.getNodeType().getSupertypes();
		for (int i=0; i<supertypes.length; i++) {
			NodeTypeDefinition nodeType = types.get(supertypes[i]);
			if (nodeType == null) continue;

			if (nodeType.isMixin()) {
				result.add(supertypes [ i ].toString());

			}
		}

		return result;
	}

	/**
	 * Writes the widget values back. The name comes from the name field when a node definition
	 * exists and from the primary type field otherwise. Example: with no node and a primary type
	 * "{ns}T", both the definition name and the type name become QName("ns","T").
	 */
	protected SchemaNode getNodeType(SchemaNode definition) {

		QName name = new QName("","");
		if (definition.getNode() != null) {
			name = toQName(getNameTextField().getText());
		} else {
			name = toQName(getPrimaryTypeTextField().getText());
		}

		// The type name is always read from the primary type field, in both modes.
		QName typeName = toQName(getPrimaryTypeTextField().getText());

		NodeDefinition node = definition.getNode();
		// Node properties are written only in node mode. The primary type becomes both the single
		// required primary type and the default primary type.
		if (node != null) {
			node.setName(name);
			node.setRequiredPrimaryTypes(new QName []{typeName});
			node.setDefaultPrimaryType(typeName);
			node.setMandatory(getMandatoryCheckbox().isSelected());
			node.setAllowsSameNameSiblings(getMultipleCheckbox().isSelected());
		}

		NodeTypeDefinition type = definition.getNodeType();
		type.setName(typeName);
		type.setMixin(mixinCheckbox.isSelected());

		// setSuperType resets the array first and the loop then appends the mixins. Example: field
		// "{ns}Base" and list ["{ns}M"] give [Base, M]. Running these two steps the other way
		// round would throw the mixins away.
		setSuperType(type, toQName(superTypeTextField.getText()));

		for (int i=0; i<mixinList.getModel().getSize(); i++) {
			addSuperType(type, toQName((String)mixinList.getModel().getElementAt(i)));
		}

		// Stores the same node and type objects that were changed above back on the definition,
		// together with the new name.
		definition.setName(name);
		definition.setNode(node);
		definition.setType(type);

		return definition;
	}

	/**
	 * Checks only that the text splits into two parts around "{" and into two parts around "}".
	 * Example: "{ns}T" gives ["", "ns}T"] and ["{ns", "T"], so it passes. "T" gives one part and
	 * fails. "{ns}" also fails, because String.split drops the trailing empty part and leaves only
	 * ["{ns"].
	 */
	protected boolean isQName(String name) {
		if(name.length() == 0) {
			return false;
		}		

		String [] parts = name.split("\\{");
		if (parts.length != 2) {
			return false;
		}

		parts = name.split("\\}");
		if (parts.length != 2) {
			return false;
		}

		return true;
	}

	/**
	 * Any invalid enabled field disables OK and returns at once. The name field is checked only in
	 * node mode, the primary type field is always checked, and the supertype field is checked only
	 * in type mode.
	 */
	private void validateOkButton() {
		if (this.getNameTextField().isEnabled()) {
			if(!this.isQName(getNameTextField().getText())) {
				this.container.enableOkButton(false);
				return;
			}
		}			
		if(!this.isQName(getPrimaryTypeTextField().getText())) {
			this.container.enableOkButton(false);
			return;
		}			

		if (this.superTypeTextField.isEnabled()) {
			if(!this.isQName(superTypeTextField.getText())) {
				this.container.enableOkButton(false);
				return;
			}			
		}			
		this.container.enableOkButton(true);
	}

	public JCheckBox getMandatoryCheckbox() {
		return mandatoryCheckbox;
	}

	public void setMandatoryCheckbox(JCheckBox mandatoryCheckbox) {
		this.mandatoryCheckbox = mandatoryCheckbox;
	}

	public JCheckBox getMultipleCheckbox() {
		return multipleCheckbox;
	}

	public void setMultipleCheckbox(JCheckBox multipleCheckbox) {
		this.multipleCheckbox = multipleCheckbox;
	}

	public JTextField getNameTextField() {
		return nameTextField;
	}

	public void setNameTextField(JTextField nameTextField) {
		this.nameTextField = nameTextField;
	}

	public JTextField getPrimaryTypeTextField() {
		return primaryTypeTextField;
	}

	public void setPrimaryTypeTextField(JTextField primaryTypeTextField) {
		this.primaryTypeTextField = primaryTypeTextField;
	}

	/**
	 * Must be set before setPanel and before any chooser button is used, because getSupertype,
	 * getMixinTypes and the select handlers all dereference it.
	 */
	public void setTypes(NodeTypes types) {
		this.types = types;
	}

	private JScrollPane jScrollPane1;
	private JSeparator jSeparator1;
	private JCheckBox mandatoryCheckbox;
	private JLabel mandatoryLabel;
	private JCheckBox mixinCheckbox;
	private JLabel mixinLabel;
	private JList mixinList;
	private JButton mixinTypeButton;
	private JButton mixinTypeButton1;
	private JLabel mixinTypeLabel;
	private JCheckBox multipleCheckbox;
	private JLabel multipleLabel;
	private JLabel nameLabel;
	private JTextField nameTextField;
	private JLabel nodeTypeLabel;
	private JButton primaryTypeButton;
	private JTextField primaryTypeTextField;
	private JButton superTypeButton;
	private JLabel superTypeLabel;
	private JTextField superTypeTextField;

	/**
	 * Builds the widgets, attaches the validation listener to the three text fields, reads the
	 * labels from the resource bundle, wires each button to its handler and arranges everything
	 * with a GroupLayout.
	 */
	private void initComponents() {
		nameLabel = new JLabel();
		nameTextField = new javax.swing.JTextField();
		nameTextField.getDocument().addDocumentListener(textFieldDocumentListener);

		mandatoryLabel = new JLabel();
		mandatoryCheckbox = new JCheckBox();
		multipleLabel = new JLabel();
		multipleCheckbox = new javax.swing.JCheckBox();
		nodeTypeLabel = new JLabel();
		jSeparator1 = new javax.swing.JSeparator();
		primaryTypeTextField = new javax.swing.JTextField();
		primaryTypeTextField.getDocument().addDocumentListener(textFieldDocumentListener);

		primaryTypeButton = new JButton();
		superTypeLabel = new JLabel();
		superTypeTextField = new JTextField();
		superTypeTextField.getDocument().addDocumentListener(textFieldDocumentListener);

		superTypeButton = new javax.swing.JButton();
		mixinTypeButton = new javax.swing.JButton();
		mixinTypeLabel = new JLabel();
		mixinLabel = new JLabel();
		mixinCheckbox = new javax.swing.JCheckBox();
		jScrollPane1 = new javax.swing.JScrollPane();
		mixinList = new JList<String>();
		mixinTypeButton1 = new javax.swing.JButton();

		// ResourceBundle.getBundle throws MissingResourceException if the bundle cannot be found,
		// and getString throws it for a missing key.
		ResourceBundle bundle = java.util.ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");
		nameLabel.setText(bundle.getString("schema.nodePanel.name"));

		mandatoryLabel.setText(bundle.getString("schema.nodePanel.mandatory"));

		// An empty border and zero margin keep the checkbox flush with the label beside it in the
		// layout rows.
		mandatoryCheckbox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mandatoryCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		multipleCheckbox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		multipleCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		multipleLabel.setText(bundle.getString("schema.nodePanel.multiple"));

		nodeTypeLabel.setText(bundle.getString("schema.node.requiredType"));

		primaryTypeButton.setText(bundle.getString("schema.nodePanel.primaryType.select"));
		primaryTypeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectType(evt);
			}
		});

		superTypeLabel.setText(bundle.getString("schema.nodeDefPanel.superType"));

		// The supertype button shares its label key with the mixin add button.
		superTypeButton.setText(bundle.getString("schema.nodePanel.mixin.add"));
		superTypeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				selectSuperType(evt);
			}
		});

		mixinTypeButton.setText(bundle.getString("schema.nodePanel.mixin.add"));
		mixinTypeButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				addMixinType(evt);
			}
		});

		mixinTypeLabel.setText(bundle.getString("schema.nodeDefPanel.mixinType"));

		mixinLabel.setText(bundle.getString("schema.nodePanel.mixin"));

		mixinCheckbox.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
		mixinCheckbox.setMargin(new java.awt.Insets(0, 0, 0, 0));

		// setNodeType, getNodeType, addMixinType and removeMixinType all cast this model to
		// DefaultListModel, so a model of any other class would cause a ClassCastException there.
		mixinList.setModel(new DefaultListModel<String>());
		jScrollPane1.setViewportView(mixinList);

		// The second mixin button removes the selected list entry.
		mixinTypeButton1.setText(bundle.getString("schema.nodePanel.mixin.remove"));
		mixinTypeButton1.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				removeMixinType(evt);
			}
		});

		// Horizontally, the rows are label, field and then a column of equally wide buttons. The
		// node section sits above the separator and the type section below it.
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addContainerGap()
						.addGroup(layout.createParallelGroup(Alignment.LEADING)
								.addGroup(layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(Alignment.LEADING)
												.addGroup(layout.createSequentialGroup()
														.addComponent(multipleLabel)
														.addGap(44, 44, 44)
														.addComponent(multipleCheckbox))
														.addGroup(layout.createSequentialGroup()
																.addGroup(layout.createParallelGroup(Alignment.LEADING)
																		.addComponent(mandatoryLabel)
																		.addComponent(nameLabel))
																		.addGap(28, 28, 28)
																		.addGroup(layout.createParallelGroup(Alignment.LEADING)
																				.addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, 297, GroupLayout.PREFERRED_SIZE)
																				.addComponent(mandatoryCheckbox)))).addContainerGap(427, Short.MAX_VALUE))
																				.addGroup(layout.createSequentialGroup()
																						.addGroup(layout.createParallelGroup(Alignment.LEADING)
																								.addGroup(layout.createSequentialGroup()
																										.addGroup(layout.createParallelGroup(Alignment.LEADING)
																												.addComponent(nodeTypeLabel)
																												.addComponent(superTypeLabel))
																												.addGap(20, 20, 20)
																												.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
																														.addComponent(superTypeTextField)
																														.addComponent(primaryTypeTextField, GroupLayout.PREFERRED_SIZE, 299, GroupLayout.PREFERRED_SIZE)))
																														.addComponent(mixinLabel)
																														.addGroup(layout.createSequentialGroup()
																																.addGap(84, 84, 84)
																																.addComponent(mixinCheckbox))
																																.addGroup(layout.createSequentialGroup()
																																		.addComponent(mixinTypeLabel)
																																		.addGap(31, 31, 31)
																																		.addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 300, Short.MAX_VALUE)))
																																		.addPreferredGap(ComponentPlacement.RELATED)
																																		.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
																																				.addComponent(primaryTypeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																																				.addComponent(superTypeButton, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																																				.addComponent(mixinTypeButton1, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
																																				.addComponent(mixinTypeButton, Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
																																				.addGap(355, 355, 355))
																																				.addGroup(layout.createSequentialGroup()
																																						.addComponent(jSeparator1, GroupLayout.DEFAULT_SIZE, 787, Short.MAX_VALUE)
																																						.addGap(21, 21, 21)))));
		// Vertically: name, mandatory and multiple rows, then the separator, then the primary type
		// and supertype rows, and finally the mixin checkbox and a list beside the stacked add and
		// remove buttons.
		layout.setVerticalGroup(
				layout.createParallelGroup(Alignment.LEADING)
				.addGroup(layout.createSequentialGroup()
						.addGap(20, 20, 20)
						.addGroup(layout.createParallelGroup(Alignment.BASELINE)
								.addComponent(nameLabel)
								.addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
								.addGap(22, 22, 22)
								.addGroup(layout.createParallelGroup(Alignment.BASELINE)
										.addComponent(mandatoryLabel)
										.addComponent(mandatoryCheckbox))
										.addPreferredGap(ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(Alignment.LEADING)
												.addComponent(multipleLabel)
												.addComponent(multipleCheckbox))
												.addPreferredGap(ComponentPlacement.RELATED, 23, Short.MAX_VALUE)
												.addComponent(jSeparator1, GroupLayout.PREFERRED_SIZE, 10, GroupLayout.PREFERRED_SIZE)
												.addGap(18, 18, 18)
												.addGroup(layout.createParallelGroup(Alignment.BASELINE)
														.addComponent(nodeTypeLabel)
														.addComponent(primaryTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
														.addComponent(primaryTypeButton))
														.addPreferredGap(ComponentPlacement.RELATED)
														.addGroup(layout.createParallelGroup(Alignment.BASELINE)
																.addComponent(superTypeLabel)
																.addComponent(superTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																.addComponent(superTypeButton))
																.addGap(30, 30, 30)
																.addGroup(layout.createParallelGroup(Alignment.LEADING)
																		.addComponent(mixinLabel)
																		.addComponent(mixinCheckbox))
																		.addPreferredGap(ComponentPlacement.RELATED)
																		.addGroup(layout.createParallelGroup(Alignment.LEADING, false)
																				.addGroup(layout.createSequentialGroup()
																						.addComponent(mixinTypeButton)
																						.addPreferredGap(ComponentPlacement.RELATED)
																						.addComponent(mixinTypeButton1))
																						.addComponent(mixinTypeLabel)
																						.addComponent(jScrollPane1, 0, 0, Short.MAX_VALUE))
																						.addGap(29, 29, 29))
				);
	}

	/**
	 * The return status is read right after setVisible, which relies on the dialog blocking until
	 * it closes. Only a status of 0 copies the choice. The chosen type's first non-mixin supertype
	 * also replaces the supertype field, but the mixin list is left as it is.
	 */
	private void selectType(java.awt.event.ActionEvent evt) {
		NodeTypeDefinition [] definitions = types.getArray();
		chooser = new TypeChooserDialog(null, true, definitions);
		chooser.setVisible(true);
		int rc = chooser.getReturnStatus();
		if (rc == 0) {
			NodeTypeDefinition definition = chooser.getDefinition();
			primaryTypeTextField.setText(definition.getName().toString());
			superTypeTextField.setText(getSupertype(definition.getSupertypes()));			
		}		
	}

	/**
	 * Offers every type in types, mixins included. The chosen name replaces the supertype text,
	 * and the listener then revalidates.
	 */
	private void selectSuperType(java.awt.event.ActionEvent evt) {
		NodeTypeDefinition [] definitions = types.getArray();
		chooser = new TypeChooserDialog(null, true, definitions);
		chooser.setVisible(true);
		int rc = chooser.getReturnStatus();
		if (rc == 0) {
			NodeTypeDefinition definition = chooser.getDefinition();
			superTypeTextField.setText(definition.getName().toString());
		}		
	}

	/**
	 * Offers only the mixin types from types. The list does not check for duplicates here, but
	 * addSuperType in getNodeType stores each name only once.
	 */
	private void addMixinType(java.awt.event.ActionEvent evt) {
		NodeTypeDefinition [] definitions = types.getMixinTypes();
		chooser = new TypeChooserDialog(null, true, definitions);
		chooser.setVisible(true);
		int rc = chooser.getReturnStatus();
		if (rc == 0) {
			NodeTypeDefinition definition = chooser.getDefinition();

			((DefaultListModel)mixinList.getModel()).addElement(definition.getName().toString());
		}		
	}

	private void removeMixinType(java.awt.event.ActionEvent evt) {
		// getSelectedIndex returns -1 when nothing is selected, so the method returns without
		// changing the list.
		int selected = mixinList.getSelectedIndex();
		if (selected < 0) {
			return;
		}

		((DefaultListModel)mixinList.getModel()).remove(selected);
	}
}
