package offset.nodes.client.dialog.schema.model;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JRadioButtonMenuItem;
import javax.swing.JSeparator;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.dialog.schema.view.NodeTypeDefinitionsWriter;
import offset.nodes.client.dialog.schema.view.SchemaNodePanel;
import offset.nodes.client.dialog.schema.view.SchemaPropertyPanel;
import offset.nodes.client.model.AbstractSchemaTree;
import offset.nodes.client.model.HierarchyTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.DetailPanelTreeConfiguration;
import offset.nodes.client.tree.model.DetailPanelTreeNodeType;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.SchemaProperty;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

/**
 * Configure a tree structure which can be manipulated and
 * displayed as a tree or as a textual representation.
 */
public class SchemaConfiguration implements DetailPanelTreeConfiguration {

  /**
   * Layout codes passed to setupTree; any value other than LAYOUT_HIERARCHY builds the flat
   * layout.
   */
  public static final int LAYOUT_FLAT = 1;
  public static final int LAYOUT_HIERARCHY = 2;

  JTree tree = null;

  /**
   * Replaced each time setupTree runs, so it always belongs to the tree model that is currently
   * shown.
   */
  AbstractSchemaTree treeRepresentation;

  /**
   * The complete node type tree.
   *
   * @see NodeTypes
   */
  NodeTypes types;

  Server server;

  /**
   * The types of the tree nodes: root, node and property.
   */
  DetailPanelTreeNodeType[] nodeTypes = {
    new RootType(), new NodeType(), new PropertyType()};

  public SchemaConfiguration(Server server) {

    this.server = server;
  }

  /**
   * Return the modifications of the node types as the result.
   *
   * @return the result data
   */
  public Object getResult() {

    // Depends on init having filled types; before init this throws.
    return types.getModifications();
  }

  /**
   * Remove a node.
   *
   * @param remove the node
   */
  public void removeNode(DefaultMutableTreeNode remove) {

    DefaultMutableTreeNode root = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
    // The root is not a schema element and cannot be removed.
    if (remove == root) {
      return;
    }

    DefaultMutableTreeNode parent = (DefaultMutableTreeNode)remove.getParent();

    // if the removed node is located directly under the root node then
    // this is a node type. Otherwise it's a subnode.

    if (parent == root) {

      // this has no parent - remove the type
      treeRepresentation.removeType(remove);
      types.removeType(((SchemaNode)remove.getUserObject()).getNodeType().getName());
    } else {

      // this is a child of the parent's type
      treeRepresentation.removeChildFromType(parent, remove);

      // remove the child node or property from the parent's type

      if (remove.getUserObject() instanceof SchemaNode) {

        types.removeChildNode(((SchemaNode)parent.getUserObject()).getNodeType().getName(), 
                              ((SchemaNode)remove.getUserObject()).getNode());
      } else
      if (remove.getUserObject() instanceof SchemaProperty) {

        types.removeProperty(((SchemaNode)parent.getUserObject()).getNodeType().getName(), 
                             ((SchemaProperty)remove.getUserObject()).getProperty().getName());
      }
    }

    // select the parent node

    TreePath p = new TreePath(parent.getPath());
    tree.setSelectionPath(p);
  }

  public void cancelNodeModification(DetailPanelTreeNodeType type) {

    // Depends on a selection being present; with nothing selected the lead path is null.
    DefaultMutableTreeNode n = (DefaultMutableTreeNode)tree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();
    TreeNodeUserObject userObject = (TreeNodeUserObject)n.getUserObject();

    if (type.getName().equals("node")) {
      ((SchemaNodePanel)type.getDetailPanel()).setPanel(userObject);
    } else {
      ((SchemaPropertyPanel)type.getDetailPanel()).setPanel(userObject);
    }
  }

  public void acceptNodeModification(DetailPanelTreeNodeType type) {

    DefaultMutableTreeNode n = (DefaultMutableTreeNode)tree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();
    DefaultMutableTreeNode t = (DefaultMutableTreeNode)n.getParent();

    boolean isChild = false;

    // An enabled name field marks the selected node as a child entry of its parent's type; a
    // disabled one marks a top-level type.
    if (type.getName().equals("node")) {
      SchemaNodePanel p = (SchemaNodePanel)type.getDetailPanel();
      if (p.getNameTextField().isEnabled()) {
        isChild = true;
      }

      SchemaNode def = (SchemaNode)p.getUserObject();

      // a child node is set at the parent's type, otherwise the type itself is replaced

      if (isChild) {

        types.setChildNode(((SchemaNode)t.getUserObject()).getNodeType().getName(), def.getNode());

        // A child node whose type is new also registers that type, so a later lookup can find it.
        if (!types.contains(def.getNodeType().getName())) {

          // a new type
          types.setType(def.getNodeType());
        }
      } else {

        // Replacing a type removes the old name first, so a renamed type does not stay under its
        // old name.
        types.removeType(((SchemaNode)n.getUserObject()).getNodeType().getName());
        types.setType(def.getNodeType());
      }

      n.setUserObject(def);

    } else {
      SchemaPropertyPanel p = (SchemaPropertyPanel)type.getDetailPanel();
      if (p.getNameTextField().isEnabled()) {
        isChild = true;
      }

      SchemaProperty property = (SchemaProperty)p.getUserObject();
      // Properties are always stored on the parent's type, whether or not the name field was
      // enabled.
      types.setProperty(((SchemaNode)t.getUserObject()).getNodeType().getName(), property.getProperty());
      n.setUserObject(property);
    }

    // show the modified node
    ((DefaultTreeModel)tree.getModel()).nodeChanged(n);
  }

  protected DetailPanelTreeNodeType getNodeType(String name) {

    for (int i = 0; i < nodeTypes.length; i++) {

      if (nodeTypes[i].getName().equals(name)) {

        return nodeTypes[i];
      }
    }
    return null;
  }

  public void insertNodeAt(DefaultMutableTreeNode parent, int index, String name) {

    DefaultMutableTreeNode root = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();

    DefaultMutableTreeNode n = new DefaultMutableTreeNode();

    // get the desired new node

    DetailPanelTreeNodeType nodeType = getNodeType(name);
    if (nodeType == null) {
      return;
    }

    TreeNodeUserObject userObject = null;

    // Directly under the root only "node" creates a new type; for "property" the user object stays
    // null.
    if (parent == root) {

      // create a new node type

      if (name.equals("node")) {

        userObject = SchemaNode.newType();
      }
    } else {

      userObject = (TreeNodeUserObject)nodeType.createUserObject();
    }

    n.setUserObject(userObject);

    if (parent == root) {
      treeRepresentation.addType(n, index);
    } else {
      treeRepresentation.addChildToType(parent, n, index);
    }

    // select the new node

    TreePath p = new TreePath(n.getPath());
    tree.setSelectionPath(p);
  }

  public void writeTextualRepresentation(Document text, ResourceBundle bundle) {

    // Only the modifications are written, never the full set of types, and the text is cleared
    // first so earlier output does not build up.
    NodeTypeDefinitionsWriter writer = new NodeTypeDefinitionsWriter(types.getModifications(), 7);
    try {

      text.remove(0, text.getLength());
      writer.write(text, bundle);
    } catch (Exception de) {
      de.printStackTrace();
    }
  }

  public DetailPanelTreeNodeType[] getNodeTypes() {

    return nodeTypes;
  }

  public DetailPanelTreeConfiguration getModel() {

    return this;
  }

  public void init(JTree tree, JToolBar toolbar, JMenuBar menuBar) {

    this.tree = tree;
    // The types are read from the server once and every filter or layout change rebuilds from
    // them; if reading fails, types holds null.
    types = new NodeTypes(initTypes());
    setupTree(filter, LAYOUT_HIERARCHY);
    extendMenu(menuBar);
  }

  /**
   * Menu item to show the "nodes" node types only.
   */
  private JRadioButtonMenuItem dataOnlyRadio = new JRadioButtonMenuItem();

  /**
   * Menu item to show all node types.
   */
  private JRadioButtonMenuItem allRadio = new JRadioButtonMenuItem();

  /**
   * Menu item to show the tree as a hierarchy.
   */
  private JRadioButtonMenuItem hierarchyRadio = new JRadioButtonMenuItem();

  /**
   * Menu item to show the tree flat.
   */
  private JRadioButtonMenuItem flatRadio = new JRadioButtonMenuItem();

  /**
   * The button group must contain both radios to automatically
   * select and unselect all radios with the same group.
   */
  private ButtonGroup viewStructureButtonGroup = new ButtonGroup();

  /**
   * The button group must contain both radios to automatically
   * select and unselect all radios with the same group.
   */
  private ButtonGroup viewFilterButtonGroup = new ButtonGroup();

  /**
   * Separators in the view menu.
   */
  private JSeparator separator1 = new JSeparator();
  private JSeparator separator2 = new JSeparator();

  int layout = LAYOUT_HIERARCHY;

  /**
   * List of filtered prefixes. 
   */
  QName[] nodesFilter = {
    new QName("http://offset.nodes.com/data/1.0",""),
    new QName("http://www.nodes.de/nodes/1.0","")};

  /**
   * List of all prefixes allowed. Null means all defined.
   */
  QName[] filter = nodesFilter;

  /**
   * Add the different view style and view type buttons to the 
   * first menu of the menu bar.
   *
   * @see DetailPanelTreeConfiguratorPanel
   */
  protected void extendMenu(JMenuBar menuBar) {

    // Menu 0 is the view menu; the layout and filter radios are appended after what it already
    // holds.
    JMenu viewMenu = menuBar.getMenu(0);

    if (viewMenu == null) {
      return;
    }

    viewMenu.add(separator1);

    viewFilterButtonGroup.add(dataOnlyRadio);
    dataOnlyRadio.setSelected(true);
    dataOnlyRadio.setText(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("schema.viewMenu.showDataOnly"));
    dataOnlyRadio.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        showNodesTypesOnly(e);
      }
    });
    viewMenu.add(dataOnlyRadio);
    viewFilterButtonGroup.add(allRadio);
    allRadio.setText(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("schema.viewMenu.showAll"));
    allRadio.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        showAll(e);
      }
    });
    viewMenu.add(allRadio);

    viewMenu.add(separator2);

    viewStructureButtonGroup.add(hierarchyRadio);
    hierarchyRadio.setSelected(true);
    hierarchyRadio.setText(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("view.hierarchy"));
    hierarchyRadio.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        showHierarchy(e);
      }
    });
    viewMenu.add(hierarchyRadio);

    viewStructureButtonGroup.add(flatRadio);
    flatRadio.setText(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("view.flat"));
    flatRadio.addActionListener(new ActionListener() {

      public void actionPerformed(ActionEvent e) {
        showFlat(e);
      }
    });
    viewMenu.add(flatRadio);
  }

  /**
   * Show a flat tree. A flat tree will display all node types at the root level,
   * each with its properties and child nodes. The current filter is kept.
   */
  private void showFlat(ActionEvent e) {

    // The filter is kept when the layout changes; only the layout field is switched.
    QName[] filter = this.filter;

    layout = LAYOUT_FLAT;
    setupTree(filter, layout);
  }

  /**
   * Show a hierarchy tree. The current filter is kept.
   */
  private void showHierarchy(ActionEvent e) {

    QName[] filter = this.filter;

    layout = LAYOUT_HIERARCHY;
    setupTree(filter, layout);
  }

  /**
   * Use a prefix filter which will display only the "nodes" namespaces.
   */
  private void showNodesTypesOnly(ActionEvent e) {

    // A filter change keeps the current layout, so flat and hierarchy stay as chosen.
    filter = nodesFilter;
    setupTree(filter, layout);
  }

  /**
   * Show all node types: No prefix filter activated.
   */
  private void showAll(ActionEvent e) {

    filter = null;
    setupTree(filter, layout);
  }

  /**
   * The type of the root node.
   */
  class RootType implements DetailPanelTreeNodeType {

    public String getName() {

      return "";
    }

    public JPanel getDetailPanel() {

      return null;
    }

    public Icon getIcon() {

      return null;
    }

    /**
     * Return a new user object for the type.
     *
     * @return the new user object
     */
    public TreeNodeUserObject createUserObject() {

      return null;
    }

    public boolean canAccept(String type) {

      return true;
    }
  }

  class NodeType implements DetailPanelTreeNodeType {

    /**
     * Icon to display in tree view.
     */
    ImageIcon nodeIcon = new ImageIcon(SchemaConfiguration.class.getResource("/offset/nodes/client/dialog/view/resources/sc_data.png"));

    /**
     * The view of the nodetype.
     */
    SchemaNodePanel panel = new SchemaNodePanel();

    public String getName() {

      return "node";
    }

    public ImageIcon getIcon() {

      return nodeIcon;
    }

    /**
     * Return a new user object for the type.
     *
     * @return the new user object
     */
    public TreeNodeUserObject createUserObject() {

      return SchemaNode.newNode();
    }

    public JPanel getDetailPanel() {

      panel.setTypes(types);
      return panel;
    }

    /**
     * The node panel can handle all type for replacements
     *
     * @return true in any case
     */
    public boolean canAccept(String type) {

      return true;
    }
  }

  class PropertyType implements DetailPanelTreeNodeType {

    /**
     * Icon to display in tree view.
     */
    ImageIcon propertyIcon = new ImageIcon(SchemaConfiguration.class.getResource("/offset/nodes/client/dialog/view/resources/sc_property.png"));

    /**
     * The view of the property.
     */
    SchemaPropertyPanel panel = new SchemaPropertyPanel();

    public String getName() {

      return "property";
    }

    public ImageIcon getIcon() {

      return propertyIcon;
    }

    /**
     * Return a new user object for the type.
     *
     * @return the new user object
     */
    public TreeNodeUserObject createUserObject() {

      return SchemaProperty.newProperty();
    }

    public JPanel getDetailPanel() {

      panel.setTypes(types);
      return panel;
    }

    /**
     * The property panel can handle all type for replacements
     *
     * @return true in any case
     */
    public boolean canAccept(String type) {

      return true;
    }
  }

  protected void setupTree(QName[] filter, int layout) {

    NodeTypeDefinition[] list = null;

    // A null filter means all defined types; otherwise only types whose names match one of the
    // filter's namespaces are listed.
    if (filter != null) {

      list = types.getArray(filter);
    } else {

      list = types.getArray();
    }

    // The new root is set before the representation is built, because both tree classes take the
    // root from the model in their constructors.
    if (layout == LAYOUT_HIERARCHY) {

        ((DefaultTreeModel)tree.getModel()).setRoot(HierarchyTree.buildTree(types, list));
        treeRepresentation = new HierarchyTree(tree);
      } else {

        ((DefaultTreeModel)tree.getModel()).setRoot(FlatTree.buildTree(types, list));
        treeRepresentation = new FlatTree(tree);
      }
  }

  public NodeTypeDefinition[] initTypes() {

    GetSchemas.Request r = new GetSchemas.Request();

    GetSchemas.Response rsp = null;

    try {

      rsp = (GetSchemas.Response)server.sendRequest(r);

      // getBytes() uses the platform's default charset to turn the schema XML string into bytes.
      InputStream in = new ByteArrayInputStream(rsp.getSchemaXml().getBytes());

      NodeTypeDefinition[] types = NodeTypeReader.read(in);
      return types;
    } catch (Exception e) {
      e.printStackTrace();
    }
    // Returned only when requesting or parsing fails; the exception has already been printed.
    return null;
  }

}
