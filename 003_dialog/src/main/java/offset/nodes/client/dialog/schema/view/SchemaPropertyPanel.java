/*
 * Detail panel of the schema editor for one property definition, edited in a tree. setPanel copies
 * a SchemaProperty into the fields, and getUserObject writes them back into its definition. A
 * property without a definition is shown read-only. After setPanel and after every edit of the
 * name, the panel tells its container whether OK may be enabled, so setContainer must be called
 * before setPanel.
 */
package offset.nodes.client.dialog.schema.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ResourceBundle;

import javax.jcr.PropertyType;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.virtual.model.SchemaProperty;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

/**
 * Detail panel of the schema editor for a property definition: name in the form "{uri}local",
 * required type, mandatory and multiple. OK is enabled only while the name has that form.
 */
public class SchemaPropertyPanel extends JPanel implements TreeNodePanel {

	/**
	 * The JCR property types offered, in the order shown.
	 */
	static final int[] PROPERTY_TYPES = { PropertyType.STRING, PropertyType.BINARY, PropertyType.LONG,
			PropertyType.DOUBLE, PropertyType.DATE, PropertyType.BOOLEAN, PropertyType.NAME, PropertyType.PATH,
			PropertyType.REFERENCE, PropertyType.UNDEFINED };

	/**
	 * Receives the OK button state; validateOkButton uses it without a null check, and setText in
	 * setPanel already fires the name listener.
	 */
	TreeNodePanelContainer container = null;
	SchemaProperty userObject = null;
	NodeTypes types;

	private JTextField nameTextField;
	private JComboBox<String> typeComboBox;
	private JCheckBox mandatoryCheckbox;
	private JCheckBox multipleCheckbox;

	public SchemaPropertyPanel() {
		initComponents();
	}

	public void setTypes(NodeTypes types) {
		this.types = types;
	}

	public void setContainer(TreeNodePanelContainer container) {
		this.container = container;
	}

	/**
	 * Shows the given SchemaProperty. The pseudo-property for the node name has no definition; it
	 * is shown but cannot be edited.
	 */
	public void setPanel(TreeNodeUserObject o) {
		userObject = (SchemaProperty) o;
		PropertyDefinition property = userObject.getProperty();
		// A null definition marks the pseudo-property for the node name.
		boolean editable = property != null;

		nameTextField.setText(userObject.getName().toString());
		// When not editable, the type and check boxes keep the previous property's values; they
		// are only disabled.
		if (editable) {
			typeComboBox.setSelectedItem(PropertyType.nameFromValue(property.getRequiredType()));
			mandatoryCheckbox.setSelected(property.isMandatory());
			multipleCheckbox.setSelected(property.isMultiple());
		}
		nameTextField.setEnabled(editable);
		typeComboBox.setEnabled(editable);
		mandatoryCheckbox.setEnabled(editable);
		multipleCheckbox.setEnabled(editable);
		// Needed after the enabling above, because the validation fired by setText still saw the
		// old enabled state of the name field.
		validateOkButton();
	}

	/**
	 * Writes the fields into the property definition of the shown SchemaProperty and returns it.
	 */
	public TreeNodeUserObject getUserObject() {
		PropertyDefinition property = userObject.getProperty();
		// The pseudo-property is handed back unchanged.
		if (property == null)
			return userObject;

		// The name is parsed once and set on both the definition and the user object, so the two
		// carry the same name.
		QName name = QName.valueOf(nameTextField.getText());
		property.setName(name);
		// The combo box holds type names, so the name is turned back into its PropertyType value,
		// mirroring nameFromValue in setPanel.
		property.setRequiredType(PropertyType.valueFromName((String) typeComboBox.getSelectedItem()));
		property.setMandatory(mandatoryCheckbox.isSelected());
		property.setMultiple(multipleCheckbox.isSelected());
		userObject.setName(name);
		return userObject;
	}

	public JTextField getNameTextField() {
		return nameTextField;
	}

	/**
	 * True for "{uri}local" with a non-empty local name; the uri may be empty.
	 */
	protected boolean isQName(String name) {
		// For example, "{ns}a" and "{}a" pass; "{ns}" fails because '}' is the last character, and
		// "a{b}c" fails because it does not start with '{'.
		int end = name.indexOf('}');
		return name.startsWith("{") && end > 0 && end < name.length() - 1;
	}

	private void validateOkButton() {
		// A disabled name field, as for the pseudo-property, keeps OK disabled whatever its text.
		container.enableOkButton(nameTextField.isEnabled() && isQName(nameTextField.getText()));
	}

	private void initComponents() {
		ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

		nameTextField = new JTextField(30);
		// Every insert or removal, including setText, re-checks the name form.
		nameTextField.getDocument().addDocumentListener(new DocumentListener() {
			public void changedUpdate(DocumentEvent e) {
				validateOkButton();
			}

			public void insertUpdate(DocumentEvent e) {
				validateOkButton();
			}

			public void removeUpdate(DocumentEvent e) {
				validateOkButton();
			}
		});
		typeComboBox = new JComboBox<String>();
		// Items are the type names in PROPERTY_TYPES order.
		for (int i = 0; i < PROPERTY_TYPES.length; i++)
			typeComboBox.addItem(PropertyType.nameFromValue(PROPERTY_TYPES[i]));
		mandatoryCheckbox = new JCheckBox();
		multipleCheckbox = new JCheckBox();

		setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 10, 0, 10);

		c.gridy = 0;
		add(new JLabel(bundle.getString("schema.nodePanel.name")), c);
		add(nameTextField, c);
		c.gridy = 1;
		add(new JLabel(bundle.getString("schema.node.requiredType")), c);
		add(typeComboBox, c);
		c.gridy = 2;
		add(new JLabel(bundle.getString("schema.nodePanel.mandatory")), c);
		add(mandatoryCheckbox, c);
		c.gridy = 3;
		// The vertical weight on the last row keeps the rows at the top, and the horizontal weight
		// on its last cell lets that column take any extra width.
		c.weighty = 1.0;
		c.anchor = GridBagConstraints.NORTHWEST;
		add(new JLabel(bundle.getString("schema.nodePanel.multiple")), c);
		c.weightx = 1.0;
		add(multipleCheckbox, c);
	}
}
