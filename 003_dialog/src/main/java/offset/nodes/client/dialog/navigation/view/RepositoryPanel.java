/*
 * Shows the repository as a lazily filled tree and reports the path of the selected folder node to
 * a NodeSelectionListener. Expanding a node asks it to load its children, and the tree model is
 * told when that changed anything. addPath builds or extends the tree through NodeChooserModel so
 * that a given path exists, then selects it and scrolls to it. setServer must come before addPath
 * because it creates that model.
 */
package offset.nodes.client.dialog.navigation.view;

import javax.swing.JTree;
import javax.swing.event.TreeExpansionEvent;
import javax.swing.event.TreeExpansionListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.NodeChooserModel;
import offset.nodes.client.chooser.view.LazyExpandingNode;
import offset.nodes.client.chooser.view.NodeRendererFactory;
import offset.nodes.client.dialog.navigation.model.NodeSelectionListener;
import offset.nodes.client.dialog.navigation.model.ServiceClient;
import offset.nodes.client.model.Server;

public class RepositoryPanel extends AbstractCardPanel implements ServiceClient {
    
    String path;
    
    Server server;
    
    NodeChooserModel model;
    
    TreeNode node = null;
    
    LazyExpandingNode root = null;

    TreeExpansionHandler treeExpansionHandler = null;
    
    TreeSelectionHandler treeSelectionHandler = null;
    
    private NodeSelectionListener nodeSelectionListener = null;
    
    protected class TreeExpansionHandler implements TreeExpansionListener {

        public void treeExpanded(TreeExpansionEvent evt) {
            TreePath path = evt.getPath();
            JTree tree = (JTree) evt.getSource();

            // The expanded node is the last path component
            LazyExpandingNode node = (LazyExpandingNode) 
                    path.getLastPathComponent();
            try {
                // The tree is notified only when populateChildren returns true. A failure is
                // rethrown unchecked, since the listener method cannot throw checked exceptions.
                if (node.populateChildren()) {
                    ((DefaultTreeModel) tree.getModel()).nodeStructureChanged(node);
                }
            } catch (Exception e) {
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        }

        public void treeCollapsed(TreeExpansionEvent event) {
        }
    }
    
    public void setServer(Server server) {
        this.server = server;
        model = new NodeChooserModel(server);
    }
    
    public String getCardName() {
        return "repository";
    }

    protected class TreeSelectionHandler implements TreeSelectionListener {

        public void valueChanged(TreeSelectionEvent e) {
            // The selected node's user object is cast to FolderNode and its path is passed on.
            if (repositoryTree.getSelectionCount() != 1) {
                return;
            }

            TreePath path = repositoryTree.getSelectionPath();
            LazyExpandingNode node = (LazyExpandingNode) 
                    path.getLastPathComponent();
            FolderNode folder = (FolderNode)node.getUserObject();

            if (nodeSelectionListener != null) {
                nodeSelectionListener.nodeSelected(folder.getPath());
            }
        }
    }
    
    /**
     * Creates new form RepositoryPanel
     */
    public RepositoryPanel() throws Exception {
        server = server;
        initComponents();
        // The handlers are created once and reused, so addPath can remove and re-add the same
        // instances.
        repositoryTree.setCellRenderer(NodeRendererFactory.createNodeRenderer());
        treeExpansionHandler = new TreeExpansionHandler();
        treeSelectionHandler = new TreeSelectionHandler();
    }
    
    public void addPath(String path) throws Exception {
        // A null or empty path means the root "/".
        if (path == null || path.length() == 0) {
            path = "/";
        }
        // Both listeners are detached while the tree is rebuilt and selected in code, so this
        // selection is not reported to the listener and the expansions caused by scrolling load
        // nothing.
        repositoryTree.removeTreeExpansionListener(treeExpansionHandler);
        repositoryTree.removeTreeSelectionListener(treeSelectionHandler);
        LazyExpandingNode oldRoot = root;
        root = model.initPath(root, path);
        // substring(1) drops the leading slash, so "/a/b" is walked as a, then b; the path has to
        // start with a slash.
        TreePath treePath = new TreePath(((DefaultMutableTreeNode)getLeafNode(path.substring(1), root)).getPath());
        // A new model is installed only when initPath returned a different root; otherwise the
        // existing model and its expanded rows stay.
        if (root != oldRoot) {
            repositoryTree.setModel(new DefaultTreeModel(root));
        }
        repositoryTree.setSelectionPath(treePath);
        repositoryTree.scrollPathToVisible(treePath);
        repositoryTree.addTreeExpansionListener(treeExpansionHandler);
        repositoryTree.addTreeSelectionListener(treeSelectionHandler);
    }

    public void setNodeSelectionListener(NodeSelectionListener nodeSelectionListener) {
        this.nodeSelectionListener = nodeSelectionListener;
        repositoryTree.addTreeSelectionListener(treeSelectionHandler);
    }
    
    /**
     * Walks one name per level, matching children by toString. A name with no match leaves node
     * where it is, and the walk goes on with the next name. Example: for "a/x/c", where a has no
     * child x, the walk still descends into a's child c.
     */
    protected TreeNode getLeafNode(String path, TreeNode root) {
        String[] names = path.split("/");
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

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        repositoryScrollPane = new javax.swing.JScrollPane();
        repositoryTree = new javax.swing.JTree();

        setLayout(new java.awt.BorderLayout());

        repositoryScrollPane.setBorder(null);

        repositoryTree.setBorder(javax.swing.BorderFactory.createEmptyBorder(5, 5, 5, 5));

        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        repositoryTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        repositoryTree.setRowHeight(0);
        repositoryScrollPane.setViewportView(repositoryTree);

        add(repositoryScrollPane, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane repositoryScrollPane;
    private javax.swing.JTree repositoryTree;
    // End of variables declaration//GEN-END:variables

}
