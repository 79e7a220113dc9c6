/*
 * A modal or modeless dialog for picking a repository node from a lazily expanding tree. The
 * constructor builds the tree from NodeChooserModel at the start path, or at "/" when that path is
 * missing, and selects that path. Expanding a node loads its children through
 * TreeExpansionHandler. A selection updates the path field and the remembered node, which getPath,
 * getUuid and getType_2 read once the dialog closes. The mode bits switch between single
 * selection, multiple selection and drag-and-drop reordering; getReorderedNodes returns the
 * reordered folders, and getReturnStatus tells whether OK or Cancel ended the dialog.
 */
package offset.nodes.client.chooser.view;

import java.awt.Component;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.DropMode;
import javax.swing.GroupLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;
import javax.swing.tree.TreeSelectionModel;

import offset.nodes.client.chooser.controller.NodeChooserActions;
import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.GetNodeTypeIcons;
import offset.nodes.client.chooser.model.NodeChooserModel;
import offset.nodes.client.chooser.model.ReorderedFolder;
import offset.nodes.client.chooser.model.TypeIconProvider;
import offset.nodes.client.model.CollectionServer;
import offset.nodes.client.model.NodeTypeIcon;
import offset.nodes.client.model.ResponseHandler;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.ServerResponse;

public class NodeChooserDialog extends JDialog {
  
  /** A return status code - returned if Cancel button has been pressed */
  public static final int RET_CANCEL = 0;
  /** A return status code - returned if OK button has been pressed */
  public static final int RET_OK = 1;
  
  /**
   * Bit flags tested with a bitwise AND, so modes can be combined with OR; for example 4 | 2 = 6
   * means reorder plus multiple selection.
   */
  public static final int MODE_SINGLE_SELECTION = 1;
  public static final int MODE_MULTIPLE_SELECTION = 2;
  public static final int MODE_REORDER = 4;
  protected int mode = MODE_SINGLE_SELECTION;
  
  String path;
  String filter;
  Server server;
  
  NodeChooserModel model;
  // The selected node
  // null if nothing is selected
  TreeNode node = null;
  
 
  //============================
  // Tree Helpers
  //============================
  
  protected class TreeExpansionHandler implements TreeExpansionListener {

    @Override
    public void treeExpanded(TreeExpansionEvent evt) {
      // The expanded node is assumed to be a LazyExpandingNode, which holds for every node the
      // model creates here.
      TreePath path = evt.getPath();
      JTree tree = (JTree)evt.getSource();
      LazyExpandingNode node = (LazyExpandingNode)path.getLastPathComponent();
      try {
        // The model is told the structure changed only when children exist, so the JTree shows the
        // nodes just added.
        if (node.populateChildren())  
          ((DefaultTreeModel)tree.getModel()).nodeStructureChanged(node);
        }
      catch (Exception e) {
        e.printStackTrace();
        // Rethrown unchecked because the listener method cannot declare checked exceptions.
        throw new RuntimeException(e);
        }
      }

    @Override
    public void treeCollapsed(TreeExpansionEvent evt) {
      // nothing
      } 
    
    }
  
  /**
   * Walks down from root one path segment at a time and loads each level's children on the way.
   * Example: "a/b" loads root, finds the child named "a", then recurses with "b", and that call
   * finds "b" and recurses with null, which returns the node for "b". It returns null as soon as a
   * segment has no matching child.
   */
  public LazyExpandingNode populatePath(LazyExpandingNode root, String pathDown)
  throws Exception {
    // Children must be loaded before the loop below can search them.
    root.populateChildren();
    
    if (pathDown == null || pathDown.length() == 0)
      return root;
    
    
    int nextDelimiter = pathDown.indexOf("/");
    String next = null;
    String rest = null;
    if (nextDelimiter >= 0) {
       next = pathDown.substring(0, nextDelimiter);
       rest = pathDown.substring(nextDelimiter + 1);
      }
    else {
      next = pathDown;
      rest = null;
      }
    
    for (int i = 0; i < root.getChildCount(); i++) {
      LazyExpandingNode child = (LazyExpandingNode)root.getChildAt(i);
      if (child.getName().equals(next))
        return populatePath(child, rest);
     
      }
    return null;
    }
  
  /** Creates new form NodeChooserDialog */
  public NodeChooserDialog(Frame parent, boolean modal, Server server, String path, String filter) throws Exception {
    // The server must be stored before initComponents, because the new folder action built there
    // takes it.
    super(parent, modal);
    this.server = server;
    
    initComponents();
     
    // The renderer is set before the model so that the first paint uses it.
    nodeTree.setCellRenderer(NodeRendererFactory.createNodeRenderer());
    
     
    // The model gets the server that may have the icon request chained in; the raw server stays in
    // the field.
    model = new NodeChooserModel(initNodeTypeIcons(server));
    
    // if no path was set, set it to top level
    if (path == null || path.length() == 0)
      path = "/";
    
    LazyExpandingNode root = model.initPath(path, filter);
    
    // if "path" wasn't found, set it to top level
    if (root == null) {
      path = "/";
      root = model.initPath(path, filter);
      }
    
    // The leading slash is stripped before the segments are matched; for "/" this leaves an empty
    // string that matches no child, so the root itself is selected.
    TreePath treePath = new TreePath(((DefaultMutableTreeNode)getRootNode(path.substring(1), root)).getPath());
    
    nodeTree.setModel(new DefaultTreeModel(root));
 
    nodeTree.setSelectionPath(treePath);
    nodeTree.scrollPathToVisible(treePath);
    
    pathTextField.setText(path);
   
    nodeTree.addTreeSelectionListener(new TreeSelectionListener() {
      
      public void valueChanged(TreeSelectionEvent e) {
        // Multi-node selections are ignored, so node and the path field keep the last single
        // selection.
        if (nodeTree.getSelectionCount() != 1)
            return;
        newFolderButton.setEnabled(true);
        TreePath path = nodeTree.getSelectionPath();

        node = (TreeNode) path.getLastPathComponent();
        
        // The path field tracks the selection; getPath returns this field's text, so a user's
        // edits to it are returned as well.
        pathTextField.setText(getPath(node));
        
        }
      });
    
    MouseListener ml = new MouseAdapter() {
      public void mousePressed(MouseEvent e) {
          int selRow = nodeTree.getRowForLocation(e.getX(), e.getY());
          TreePath selPath = nodeTree.getPathForLocation(e.getX(), e.getY());
          // A double-click on any tree row closes the dialog as if OK were pressed.
          if (selRow != -1 && e.getClickCount() == 2)
            doClose(RET_OK);
          }
      };

    nodeTree.addMouseListener(ml);

    nodeTree.addTreeExpansionListener(new TreeExpansionHandler());

    // The check runs against the mode set at this point, which is MODE_SINGLE_SELECTION unless it
    // was changed before.
    if (!isSingle())
      newTabCheckbox.setVisible(false);
    
  }
  
  /**
   * Returns the server unchanged when the shared TypeIconProvider already holds icons. Otherwise
   * it wraps the server in a CollectionServer with an extra GetNodeTypeIcons request, whose
   * handler stores one ImageIcon per node type in the provider.
   */
  protected Server initNodeTypeIcons(Server server) {
    // if type icon provider contains icons, it has probably been initialized from the outside
    // if so, remove NodeTypeIconRequest from the chain
   if (TypeIconProvider.getInstance().getNodeTypeSize() > 0) 
     return server;
   
   // if TypeIconProvider contains no types, it has to be initialized here
   // chain in the icon request
   CollectionServer result = new CollectionServer(server);
   result.addRequest(
       new GetNodeTypeIcons.Request(), 
       new ResponseHandler() {
         public void handleResponse(ServerResponse resp) {
          GetNodeTypeIcons.Response response = (GetNodeTypeIcons.Response) resp; 
          for (NodeTypeIcon icon : response.getIcons()) {
            TypeIconProvider.getInstance().addNodeTypeIcon(
                icon.getNodeType(), 
                new ImageIcon(icon.getIcon()));
            }
           } 
       });
   return result;
   }
  
  public NodeChooserDialog(Frame parent, boolean modal, Server server, String path, String filter, int mode) throws Exception {
    this(parent, modal, server, path, filter);
    setMode(mode);
    }
    
  protected boolean isReorder() {
    // Each of these flag tests is true whenever its bit is set, whatever other bits are combined
    // with it.
    return (mode & MODE_REORDER) > 0;
  }

  protected boolean isMultiple() {
    return (mode & MODE_MULTIPLE_SELECTION) > 0;
  }

  protected boolean isSingle() {
    return (mode & MODE_SINGLE_SELECTION) > 0;
  }

  /**
   * Reorder mode turns on contiguous selection, insert-style drop and the reordering transfer
   * handler. It then loads and expands the node the constructor selected, so its children can be
   * dragged. A mode without the single bit disables the path label and field, since no one path
   * describes the selection.
   */
  protected void setMode(int mode) {
    this.mode = mode;
    if (isReorder()) {
      nodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.CONTIGUOUS_TREE_SELECTION);
      nodeTree.setDragEnabled(true);
      nodeTree.setDropMode(DropMode.INSERT);
      nodeTree.setTransferHandler(new ReorderTreeNodeTransferHandler());
      
      // expand original path
      TreePath path = nodeTree.getSelectionPath();
      LazyExpandingNode selected = (LazyExpandingNode) path.getLastPathComponent();
      try {
        if (selected.populateChildren()) {
          ((DefaultTreeModel)nodeTree.getModel()).nodeStructureChanged(selected);
          nodeTree.expandPath(path);
          }
        }
      catch (Exception e1) {
        e1.printStackTrace();
        throw new RuntimeException(e1);
        }
    }
    // Runs after the reorder branch, so single selection overrides the contiguous mode when both
    // bits are set.
    if (isSingle())
      nodeTree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
    else {
      pathLabel.setEnabled(false);
      pathTextField.setEnabled(false);
      }
    }
  

  /** @return the return status of this dialog - one of RET_OK or RET_CANCEL */
  public int getReturnStatus() {
    return returnStatus;
  }
  
  public JTree getNodeTree() {
    return nodeTree;
  }
  
  public String getPath() {
    return pathTextField.getText();
  }

  public String getUuid() {
    return getUuid(node);
    }
  
  // named apart from Window.getType(), which returns a Window.Type
  public String getType_2() {
    return getType(node);
    }

  public List<ReorderedFolder> getReorderedNodes() {
    // Returns null outside reorder mode, because the transfer handler is then not a
    // ReorderTreeNodeTransferHandler and the cast below would fail.
    if (!isReorder())
      return null;
    
    List<ReorderedFolder> result = new ArrayList<ReorderedFolder>();
    // For each parent that the handler recorded, its children are read in their current tree order
    // and collected in a ReorderedFolder.
    for (DefaultMutableTreeNode parent : ((ReorderTreeNodeTransferHandler) nodeTree.getTransferHandler()).getParents()) {
      ReorderedFolder movedNodes = new ReorderedFolder((FolderNode) parent.getUserObject());
      for (int i = 0; i < parent.getChildCount(); i++) 
        movedNodes.addChild((FolderNode)((DefaultMutableTreeNode)parent.getChildAt(i)).getUserObject());
      result.add(movedNodes);
    }
    return result;
  }
  
  public boolean useNewTab() {
    return newTabCheckbox.isSelected();
    }

  /**
   * Collects the node and its ancestors, leaving out the topmost node, then joins their toString
   * values with leading slashes. Example: top > a > b with b selected gives "/a/b". A direct child
   * of the top node gives "/" plus its own name.
   */
  public String getPath(TreeNode node) {
    LinkedList list = new LinkedList();
    list.addFirst(node);
    while (node.getParent() != null) {
      node = node.getParent();
      if (node.getParent() == null) // avoid getting top level (repository)
        break;
      list.addFirst(node);
      }
    
    StringBuffer buf = new StringBuffer();
    Iterator i = list.iterator();
    while (i.hasNext()) {
      buf.append("/");
      // For a DefaultMutableTreeNode, toString is the toString of its user object, here the
      // FolderNode.
      buf.append(i.next().toString());
      }
    return buf.toString();
    }
  
  /**
   * Returns null when nothing is selected, when the node is not a DefaultMutableTreeNode, or when
   * it wraps no FolderNode; getType follows the same steps.
   */
  protected String getUuid(TreeNode node) {
    if (node == null)
      return null;
    
    if (!(node instanceof DefaultMutableTreeNode))
      return null;
    
    LazyExpandingNode treeNode = (LazyExpandingNode)node;
    if (treeNode.getNode() == null)
      return null;
    
    return treeNode.getNode().getUuid();
    }

  protected String getType(TreeNode node) {
    if (node == null)
      return null;
    
    if (!(node instanceof DefaultMutableTreeNode))
      return null;
    
    LazyExpandingNode treeNode = (LazyExpandingNode)node;
    if (treeNode.getNode() == null)
      return null;
    
    return treeNode.getNode().getType();
    }

  
  /**
   * Matches each slash-separated name against the children of the current node by their toString
   * values and descends on the first match. A name with no matching child leaves the current node
   * as it is, and the next name is matched at that same level.
   */
  protected TreeNode getRootNode(String path, TreeNode root) {
    String names[] = path.split("/");
    TreeNode node = root;
    for (String name : names) {
      for (int i = 0; i < node.getChildCount(); i++) {
        if (name.equals(node.getChildAt(i).toString())) {
          node = node.getChildAt(i);
          break;
          }
        }
      }
    return node;
    }

  
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    // TODO i18n
    okButton = new JButton();
        cancelButton = new JButton();
        promptLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        nodeTree = new JTree();
        newFolderButton = new JButton();
        pathLabel = new JLabel();
        pathTextField = new JTextField();
        newTabCheckbox = new JCheckBox();

        // The title, prompt, button labels and checkbox texts come from this bundle; the OK and
        // Cancel labels are fixed strings.
        ResourceBundle bundle =  ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle"); /* i18n */
        
        setTitle(bundle.getString("chooser.title"));
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });

        okButton.setText("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectOk(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectCancel(evt);
            }
        });

        promptLabel.setText(bundle.getString("chooser.prompt"));
        
        nodeTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jScrollPane1.setViewportView(nodeTree);

        newFolderButton.setAction(new NodeChooserActions.NewFolderAction(server));
        newFolderButton.setText(bundle.getString("chooser.newFolder"));

        pathLabel.setText(bundle.getString("chooser.nodeName"));

        newTabCheckbox.setText(bundle.getString("chooser.newTab"));
        newTabCheckbox.setToolTipText(bundle.getString("chooser.newTabDescription"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(90, 90, 90)
                .addComponent(pathTextField, GroupLayout.DEFAULT_SIZE, 418, Short.MAX_VALUE)
                .addGap(27, 27, 27))
            .addGroup(layout.createSequentialGroup()
                .addGap(20, 20, 20)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(cancelButton)
                        .addGap(26, 26, 26))
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pathLabel)
                            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addGroup(layout.createSequentialGroup()
                                    .addComponent(promptLabel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                                    .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 174, Short.MAX_VALUE)
                                    .addComponent(newTabCheckbox)
                                    .addGap(18, 18, 18)
                                    .addComponent(newFolderButton))
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 488, Short.MAX_VALUE)))
                        .addGap(27, 27, 27)))
                ))
        ;
        // Gives OK and Cancel the same width.
        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(30, 30, 30)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(newFolderButton)
                    .addComponent(promptLabel)
                    .addComponent(newTabCheckbox))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 339, Short.MAX_VALUE)
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pathLabel))
                .addGap(19, 19, 19)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(okButton)
                    .addComponent(cancelButton))
                .addGap(23, 23, 23))
        );
        pack();
  }

  private void selectOk(ActionEvent evt) {
    doClose(RET_OK);
  }

  private void selectCancel(ActionEvent evt) {
    doClose(RET_CANCEL);
  }
  
  /** Closes the dialog */
  private void closeDialog(WindowEvent evt) {
    doClose(RET_CANCEL);
  }
  
  private void doClose(int retStatus) {
    // The status is stored before dispose so that getReturnStatus reports it after a modal show
    // returns; closing the window ends with RET_CANCEL.
    returnStatus = retStatus;
    setVisible(false);
    dispose();
  }
  
  // Variables declaration
  private JButton cancelButton;
    private JScrollPane jScrollPane1;
    private JButton newFolderButton;
    private JCheckBox newTabCheckbox;
    private JTree nodeTree;
    private JButton okButton;
    private JLabel pathLabel;
    private JTextField pathTextField;
    private JLabel promptLabel;

  
  // End of variables declaration

  private int returnStatus = RET_CANCEL;
}
