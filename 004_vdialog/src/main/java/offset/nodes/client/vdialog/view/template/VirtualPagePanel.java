/*
 * Swing detail panel that edits one page node of a template tree: its query text, the property
 * used as its name and its page representation. The container shows it for the selected tree node;
 * setPanel loads the node into the fields, and getUserObject writes the fields back through
 * getPage. The query can be typed, picked as a new type from a chooser, or extended by walking the
 * schema tree of an ancestor's type, and each of these refills the name-property combo from that
 * type's declared properties. Changes to the query text re-check the Edit and OK buttons through
 * the container, so setContainer must be called before any node is loaded. The Edit button opens
 * an editor dialog whose result is kept until getPage stores it in the page.
 */
package offset.nodes.client.vdialog.view.template;

import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;
import java.util.HashMap;
import java.util.ResourceBundle;

import javax.jcr.PropertyType;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.model.HierarchyTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;
import offset.nodes.client.vdialog.model.template.AbstractTemplateNode;
import offset.nodes.client.vdialog.model.template.NewTemplateConfiguration;
import offset.nodes.client.vdialog.model.template.PageNode;
import offset.nodes.client.vdialog.model.template.PathNode;
import offset.nodes.client.view.MappedSchemaNodeRenderer;
import offset.nodes.client.view.ResultState;
import offset.nodes.client.view.TreeNodeChooserDialog;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.SchemaProperty;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class VirtualPagePanel extends JPanel implements TreeNodePanel {

	/**
	 * Set through setContainer; validateOkButton, validateExtendButton, selectExtendedType and
	 * editPage all dereference it, so it must be set before setPanel or any change to the query
	 * text.
	 */
	TreeNodePanelContainer container = null;
	SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
	/**
	 * Created on the first click of New and reused after that, so its list comes from the types
	 * present at that first click.
	 */
	TypeChooserDialog newTypeChooser = null;
	Server server;
	/**
	 * One shared listener, registered on the query field's document in initComponents.
	 */
	TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
	/**
	 * The node being edited, as passed to setPanel; getPage casts it to PageNode and the two type
	 * choosers cast it to PathNode to store the residual flag.
	 */
	TreeNodeUserObject userObject;
	NodeTypes types = null;
	String pathNodeType;
	/**
	 * Editor result for the current node: loaded from a PageNode in setPanel, replaced after a
	 * successful edit, and written back in getPage only when not null.
	 */
	TemplateEditorResult representation = null;
	/**
	 * Base URL used for the stylesheet link in the skeleton page and passed on to the editor
	 * dialog.
	 */
	URL repository;

	/**
	 * Re-checks the Edit and OK buttons on every kind of change to the query field, including the
	 * setText calls the panel makes itself.
	 */
	class TextFieldDocumentListener implements DocumentListener {

		@Override
		public void changedUpdate(DocumentEvent e) {
			validateOkButton();

		}

		@Override
		public void insertUpdate(DocumentEvent e) {
			validateOkButton();

		}

		@Override
		public void removeUpdate(DocumentEvent e) {
			validateOkButton();

		}

	}

	public VirtualPagePanel(Server server, URL repository, String pathNodeType) {
		this.server = server;
		this.pathNodeType = pathNodeType;
		this.repository = repository;
		initComponents();
	}

	public TreeNodePanelContainer getContainer() {
		return container;
	}

	public void setTypes(NodeTypes types) {
		this.types = types;

	}

	/**
	 * Enables Extend when any ancestor of the selected node, excluding the tree root, carries a
	 * node type; the selected node itself is not checked. With no selection the button keeps its
	 * state. Example: for root/A/B/C with C selected, B is checked, then A, and reaching root ends
	 * the walk with the button disabled.
	 */
	protected void validateExtendButton() {
		TreePath selected = container.getTree().getSelectionModel()
				.getSelectionPath();
		if (selected == null) {
			return;
		}
		selected = selected.getParentPath();
		while (selected != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) selected
					.getLastPathComponent();
			if (node.getParent() == null) {
				break;
			}
			AbstractTemplateNode userObject = (AbstractTemplateNode) node
					.getUserObject();
			if (userObject.getNodeType() != null) {
				extendButton.setEnabled(true);
				return;
			}
			selected = selected.getParentPath();
		}
		extendButton.setEnabled(false);
	}

	/**
	 * Edit follows the query field and is enabled only for non-empty text. OK depends only on the
	 * combo: it is disabled when there is no name property to choose and enabled otherwise,
	 * whatever the query text holds.
	 */
	private void validateOkButton() {
		boolean ok = true;
		if (typeTextField.getText() == null
				|| typeTextField.getText().length() == 0) {
			editButton.setEnabled(false);
		} else {
			editButton.setEnabled(true);
		}
		if (folderPropertyCombo.getItemCount() == 0) {
			ok = false;
		}
		container.enableOkButton(ok);
	}

	/**
	 * Fills the fields from a path node. Name properties are offered when the query resolves to a
	 * known type, and the saved name property is selected after the combo is refilled so that it
	 * can match an entry; a saved name property the type does not list is added as stored.
	 */
	protected void setPath(PathNode definition) {
		// Cleared first so that a node without a query, or with an unknown type, shows no
		// properties left over from the previously loaded node.
		folderPropertyCombo.removeAllItems();
		if (definition.getQuery() != null) {
			typeTextField.setText(definition.getQuery());
			// When the lookup finds no definition, the combo stays empty apart from a stored name
			// property added below.
			NodeTypeDefinition def = types.get(QName.valueOf(namespaces
					.toQNameString(definition.getQuery())));
			if (def != null) {
				setProperties(def.getDeclaredPropertyDefinitions(),
						definition.isResidual());
			}
		} else {
			typeTextField.setText("");
		}
		if (definition.getNameProperty() != null) {
			// A stored name property that the query's type does not list (an extended path or an
			// unknown type) is offered as stored.
			if (((DefaultComboBoxModel<String>) folderPropertyCombo.getModel()).getIndexOf(definition.getNameProperty()) < 0) {
				folderPropertyCombo.addItem(definition.getNameProperty());
			}
			folderPropertyCombo.setSelectedItem(definition.getNameProperty());
		}
		// Both checks run after the combo is filled, since OK depends on the combo's item count.
		validateExtendButton();
		validateOkButton();
	}

	/**
	 * Writes the panel's fields into the page node and returns that same node. An empty query
	 * field stores a null query, and the name property is whatever combo item is selected, which
	 * may be null.
	 */
	protected PageNode getPage() {
		PageNode page = (PageNode) userObject;
		page.setQuery(null);
		if (typeTextField.getText().length() > 0) {
			page.setQuery(typeTextField.getText());
		}
		page.setNameProperty((String) folderPropertyCombo.getSelectedItem());
		// The node type is looked up from the schema path with its first segment dropped: for
		// "a/b" the lookup uses "b", and for "a/b/c" it uses "b/c". When nothing matches, the node
		// type is set to null; with an empty query the node type is left as it was.
		if (typeTextField.getText() != null && typeTextField.getText().length() > 0) {
    		String path = page.getSchemaPath();
    		int indexSeparator = path.indexOf("/");
    		if (indexSeparator >= 0) {
    			path = path.substring(indexSeparator+1);
    		}
    		NodeTypeDefinition definition = types.get(QName.valueOf(namespaces.toQNameString(path)));
    		page.setNodeType(definition);
		}
		// A null representation leaves the page's stored page untouched rather than clearing it.
		if (representation != null) {
			page.setPage(representation);
		}
		return page;
	}

	/**
	 * Refills the combo with candidate name properties. With the residual flag the local name of
	 * QName.NAME_PROPERTY comes first, then each declared property of type NAME, UNDEFINED, PATH
	 * or STRING in prefixed form, in declaration order; properties of other types are left out.
	 */
	protected void setProperties(PropertyDefinition[] properties,
			boolean isResidual) {
		folderPropertyCombo.removeAllItems();
		if (isResidual) {
			folderPropertyCombo.addItem(QName.NAME_PROPERTY.getLocalName());
		}
		for (int i = 0; i < properties.length; i++) {
			// only properties of these required types can serve as a name
			if (properties[i].getRequiredType() == PropertyType.NAME
					|| properties[i].getRequiredType() == PropertyType.UNDEFINED
					|| properties[i].getRequiredType() == PropertyType.PATH
					|| properties[i].getRequiredType() == PropertyType.STRING) {
				folderPropertyCombo
						.addItem(namespaces.toPrefixName(properties[i]
								.getName()));
			}
		}
	}

	/**
	 * Collects the schema paths of the template nodes on a tree path, from the last component up
	 * to the root. The array is sized to the whole path, so entries for nodes without a template
	 * user object remain null at the end. For root/A/B where root holds no template node, the
	 * result is [path of B, path of A, null].
	 */
	protected String[] toStringArray(TreePath path) {
		String[] result = new String[path.getPathCount()];
		int i = 0;
		while (path != null) {
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			if (node.getUserObject() != null
					&& node.getUserObject() instanceof AbstractTemplateNode) {
				AbstractTemplateNode userObject = (AbstractTemplateNode) node
						.getUserObject();
				result[i++] = userObject.getSchemaPath();
			}
			path = path.getParentPath();
		}
		return result;
	}

	/**
	 * Builds the query text for the node picked in the schema tree, following the child that leads
	 * to the selected node at each level and stopping there. Each level adds its name to a
	 * slash-joined path; when that path equals one of the mapped paths, the result so far is
	 * dropped and restarts at that node with an "[ancestor()]" suffix. For the chain A, B, C with
	 * "A/B" mapped, the result runs "/A", then "B[ancestor()]", then "B[ancestor()]/C". If nothing
	 * is mapped, the result begins with a slash.
	 */
	protected String getExtendedPath(DefaultMutableTreeNode schema,
			DefaultMutableTreeNode selected, String[] mappedPathes) {
		StringBuffer result = new StringBuffer();
		StringBuffer path = new StringBuffer();
		while (schema != null) {
			if (path.length() > 0) {
				path.append("/");
			}
			path.append(schema.toString());
			boolean isMapped = false;
			for (int i = 0; i < mappedPathes.length; i++) {
				// Null entries from toStringArray never match, since equals returns false for
				// null.
				if (path.toString().equals(mappedPathes[i])) {
					isMapped = true;
					break;
				}
			}
			if (isMapped == true) {
				result = new StringBuffer(schema.toString());
				result.append("[ancestor()]");
			} else {
				result.append("/" + schema.toString());
			}
			// Stopping at the selected node keeps its descendants out of the query.
			if (schema == selected) {
				break;
			}
			// isNodeDescendant counts a node as its own descendant, so the child that is the
			// selected node itself is found as well. If no child leads to the selected node, next
			// stays null and the loop ends with the result built so far.
			DefaultMutableTreeNode next = null;
			for (int i = 0; i < schema.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) schema.getChildAt(i);
				if (child.isNodeDescendant(selected)) {
					next = child;
					break;
				}
			}
			schema = next;
		}
		return result.toString();
	}

	/**
	 * Turns "key=value" entries into a map, skipping null and empty ones; a null array gives an
	 * empty map. Only the first two pieces of the split are used, so "a=b=c" maps a to b, and a
	 * later entry with the same key replaces an earlier one.
	 */
	protected HashMap<String, String> createSecondaryQueryMap(String[] queries) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (queries != null) {
			for (int i = 0; i < queries.length; i++) {
				if (queries[i] != null && queries[i].length() != 0) {
					String[] query = queries[i].split("=");
					result.put(query[0], query[1]);
				}
			}
		}
		return result;
	}

	/**
	 * Builds the controls, wires the buttons to their handlers and lays them out with GroupLayout:
	 * the query label and field, then the Extend and New buttons, then the name label and combo,
	 * and the Edit button last. Texts come from the DialogBundle resource bundle, which must hold
	 * every key read here or getString throws.
	 */
	private void initComponents() {
		folderNameButtonGroup = new ButtonGroup();
		typeLabel = new JLabel();
		typeTextField = new JTextField();
		// Registered here, so the later setText calls in setPath and in both choosers also run
		// validateOkButton and need the container.
		typeTextField.getDocument().addDocumentListener(
				textFieldDocumentListener);
		extendButton = new JButton();
		newButton = new JButton();
		namePathLabel = new JLabel();
		folderPropertyCombo = new JComboBox<String>();
		editButton = new JButton();
		ResourceBundle bundle = ResourceBundle
				.getBundle("offset/nodes/client/vdialog/view/DialogBundle");
		typeLabel.setText(bundle.getString("template.templatePanel.query")); // NOI18N
		extendButton.setText(bundle
				.getString("template.templatePanel.extendQuery")); // NOI18N
		extendButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectExtendedType(evt);
			}
		});
		newButton
				.setText(bundle.getString("template.templatePanel.newQuery")); // NOI18N
		newButton.setMaximumSize(new Dimension(69, 23));
		newButton.setMinimumSize(new Dimension(69, 23));
		newButton.setPreferredSize(new Dimension(69, 23));
		newButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				selectNewType(evt);
			}
		});
		namePathLabel.setText(bundle.getString("template.folderPanel.name")); // NOI18N
		// These placeholder items stay only until setPath or setProperties clears the combo.
		folderPropertyCombo.setModel(new DefaultComboBoxModel<String>(
				new String[] { "Item 1", "Item 2", "Item 3", "Item 4" }));
		editButton.setText(bundle
				.getString("template.templatePanel.extendQuery")); // NOI18N
		editButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				editPage(evt);
			}
		});
		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		layout.setHorizontalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						GroupLayout.Alignment.TRAILING,
						layout.createSequentialGroup()
								.addContainerGap()
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.TRAILING).addComponent(
												editButton)
												.addGroup(GroupLayout.Alignment.LEADING,
										layout.createSequentialGroup()
												.addComponent(typeLabel)
												.addGap(46, 46, 46)
												.addGroup(
														layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
						
														.addGroup(
														layout.createSequentialGroup()
																.addComponent(
																		extendButton)
																.addPreferredGap(
																		LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(
																		newButton,
																		GroupLayout.PREFERRED_SIZE,
																		GroupLayout.DEFAULT_SIZE,
																		GroupLayout.PREFERRED_SIZE))
														.addComponent(typeTextField,
																GroupLayout.DEFAULT_SIZE,
																442,
																Short.MAX_VALUE)))
												.addGroup(
														GroupLayout.Alignment.LEADING,
														layout.createSequentialGroup()
																.addComponent(namePathLabel)
																.addGap(41, 41, 41)
																.addComponent(
																		folderPropertyCombo,
																		0,
																		GroupLayout.DEFAULT_SIZE,
																		Short.MAX_VALUE))).addGap(66, 66,
																66)));
		layout.setVerticalGroup(layout
				.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(
						layout.createSequentialGroup()
								.addGap(42, 42, 42)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(typeLabel)
												.addComponent(typeTextField,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(newButton,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE)
												.addComponent(extendButton))
								.addGap(43, 43, 43)
								.addGroup(
										layout.createParallelGroup(
												GroupLayout.Alignment.BASELINE)
												.addComponent(namePathLabel)
												.addComponent(
														folderPropertyCombo,
														GroupLayout.PREFERRED_SIZE,
														GroupLayout.DEFAULT_SIZE,
														GroupLayout.PREFERRED_SIZE))
								.addGap(36, 36, 36)
								.addComponent(editButton)
								.addContainerGap(85, Short.MAX_VALUE)));
	}

	/**
	 * Lets the user extend the query of a nearby ancestor by picking a node in the schema tree of
	 * that ancestor's type. It relies on a selection being present, which validateExtendButton
	 * requires before it enables the button.
	 */
	private void selectExtendedType(ActionEvent evt) {
		TreePath path = container.getTree().getSelectionModel()
				.getSelectionPath();
		AbstractTemplateNode userObject = null;
		// Starts at the parent; the schema paths of the parent chain become the mapped paths that
		// the renderer marks and that getExtendedPath restarts on.
		path = path.getParentPath();
		String[] mappedPathes = toStringArray(path);
		while (path != null) {
			DefaultMutableTreeNode current = (DefaultMutableTreeNode) path
					.getLastPathComponent();
			// An ancestor without a user object, or the root with its TemplateNode, ends the
			// search and nothing is changed.
			if (!(current.getUserObject() instanceof AbstractTemplateNode)) {
				return;
			}
			userObject = (AbstractTemplateNode) current.getUserObject();
			// Ancestors with no query or with a query holding a slash are skipped, so the schema
			// tree is built from the nearest ancestor whose query has no slash.
			if (userObject.getQuery() == null
					|| userObject.getQuery().indexOf("/") >= 0) {
				path = path.getParentPath();
				continue;
			}
			break;
		}
		DefaultMutableTreeNode querySchemaNode = HierarchyTree
				.setupHierarchicalTree(userObject.getNodeType().getName(),
						userObject.getNodeType(), null, types, false, false);
		TreeNodeChooserDialog chooser = new TreeNodeChooserDialog(null, true,
				querySchemaNode);
		chooser.setCellRenderer(new MappedSchemaNodeRenderer(mappedPathes));
		chooser.setVisible(true);
		// Cancelling leaves the query, the combo and the residual flag as they were.
		if (chooser.getReturnStatus() == TreeNodeChooserDialog.RET_OK) {
			DefaultMutableTreeNode selected = chooser.getSelectedNode();
			boolean isResidual = false;
			// The selected schema node counts as residual when one of its children is a property
			// named QName.NAME_PROPERTY; that flag decides whether the name entry heads the combo.
			for (int i = 0; i < selected.getChildCount(); i++) {
				DefaultMutableTreeNode child = (DefaultMutableTreeNode) selected
						.getChildAt(i);
				if (child.getUserObject() instanceof SchemaProperty) {
					SchemaProperty property = (SchemaProperty) child
							.getUserObject();
					if (property.getName().equals(QName.NAME_PROPERTY)) {
						isResidual = true;
					}
				}
			}
			typeTextField
					.setText(getExtendedPath(querySchemaNode, selected, mappedPathes));
			NodeTypeDefinition definition = ((SchemaNode) selected
					.getUserObject()).getNodeType();
			((PathNode) this.userObject).setResidual(isResidual);
			setProperties(definition.getDeclaredPropertyDefinitions(),
					isResidual);
		}
	}

	/**
	 * Replaces the query with a whole type picked from a chooser that lists the types
	 * types.getArray returns for the two namespace names below. A type chosen this way is always
	 * marked residual, so the name entry heads the combo.
	 */
	private void selectNewType(ActionEvent evt) {
		if (newTypeChooser == null) {
			newTypeChooser = new TypeChooserDialog(
					null,
					true,
					types.getArray(new QName[] {
							new QName("http://offset.nodes.com/data/1.0", ""),
							new QName("http://www.nodes.de/nodes/1.0", "") }));
		}
		newTypeChooser.setVisible(true);
		if (newTypeChooser.getReturnStatus() == TypeChooserDialog.RET_OK) {
			typeTextField.setText(namespaces.toPrefixName(newTypeChooser
					.getDefinition().getName()));
			((PathNode) userObject).setResidual(true);
			setProperties(
					newTypeChooser.getDefinition()
							.getDeclaredPropertyDefinitions(), true);
			// Run again after the refill, because the setText above checked the combo before it
			// held the new properties.
			validateOkButton();
		}
	}

	/**
	 * Uses only the part after the last slash as schema and data name in the skeleton page. The
	 * skeleton is used only when the page has no sample HTML yet; otherwise its sample HTML is
	 * edited.
	 */
	private void editPage(ActionEvent evt) {
		// For a query "a/b/c" the skeleton uses "c".
		String typeName = typeTextField.getText();
		int separator = typeName.lastIndexOf("/");
		if (separator >= 0) {
			typeName = typeName.substring(separator+1);
		}
		String html = "<html><head><link type='text/css' rel='stylesheet' href='"
				+ repository + "/jcr:system/binary/main-applet.css" + "'/>"
				+ "</head><body>"
				+ "<div n-schema=\""
				+ typeName
				+ "\" n-data=\""
				+ typeName + "\"><p/></div></body></html>";
		if (representation != null && representation.getSampleHtml() != null) {
			html = representation.getSampleHtml();
		}
		try {
			EditorDialog dialog = null;
			// The container must be a DetailPanelTreeConfiguratorPanel whose tree model is a
			// NewTemplateConfiguration; with any other type the cast throws and is caught below.
			String templatePath = ((NewTemplateConfiguration)((DetailPanelTreeConfiguratorPanel)getContainer()).getTreeModel()).getTemplatePath();
			// Secondary queries of an earlier result are handed over as a map; without a result
			// the editor gets null.
			if (representation != null) {
				dialog = new EditorDialog((Dialog) null, true, html,
						types, server.getURL(),
						repository,
						createSecondaryQueryMap(representation.getSecondaryQueries()), templatePath);
			} else {
				dialog = new EditorDialog((Dialog) null, true, html,
						types, server.getURL(),
						repository, null, templatePath);
	
			}
			// Only a Success result replaces the representation; any other outcome keeps the
			// earlier one.
			if (dialog.getReturnCode() == ResultState.Success) {
				representation = dialog.getResult();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void setPanel(TreeNodeUserObject userObject) {
		this.userObject = userObject;
		if (userObject != null && userObject instanceof PathNode) {
			setPath((PathNode) userObject);
		}
		if (userObject != null && userObject instanceof PageNode) {
			PageNode page = (PageNode) userObject;
			representation = page.getPage();
		}
		
	}

	@Override
	public TreeNodeUserObject getUserObject() {
		return getPage();
	}

	public void setContainer(TreeNodePanelContainer container) {
		this.container = container;
	}

	// Variables declaration - do not modify
	private javax.swing.JButton editButton;
	private javax.swing.JButton extendButton;
	private javax.swing.ButtonGroup folderNameButtonGroup;
	/**
	 * Raw JComboBox that holds strings only: prefixed property names and the local name of the
	 * name property.
	 */
	private javax.swing.JComboBox folderPropertyCombo;
	private javax.swing.JLabel namePathLabel;
	private javax.swing.JButton newButton;
	private javax.swing.JLabel typeLabel;
	private javax.swing.JTextField typeTextField;

}
