package offset.nodes.client.vdialog.view.navigation;

import java.util.Enumeration;
import java.util.HashMap;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.dialog.navigation.model.NodeSelectionListener;
import offset.nodes.client.dialog.navigation.view.AbstractCardPanel;
import offset.nodes.client.dialog.navigation.view.ElementInfo;
import offset.nodes.client.dialog.navigation.view.NodeInfo;
import offset.nodes.client.dialog.navigation.view.PropertyInfo;

/**
 * Panel shown for a virtual page file.
 *
 */
public class VirtualPagePanel extends AbstractCardPanel {

    HashMap<String, DefaultMutableTreeNode> currentNodes = new HashMap<String, DefaultMutableTreeNode>();
    DefaultMutableTreeNode root = null;
    NodeSelectionListener nodeSelectionListener;
    Object selectedUserObject;
    /**
     * Returns the name of the card panel
     *
     * @return the card name
     */
    public String getCardName() {
        return "virtual";
    }

    /**
     * Handler for handling a node selection from the tree
     */
    protected class TreeSelectionHandler implements TreeSelectionListener {
        
        public void valueChanged(TreeSelectionEvent e) {
           // Ignores empty and multiple selections, so selectedUserObject keeps the previous value
           // in those cases.
           if( virtualTree.getSelectionCount() != 1) {
               return;
           }
           TreePath path = virtualTree.getSelectionPath();
           DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
           String name = null;
           if( node.getUserObject() instanceof NodeInfo) {
               NodeInfo nodeUserObject = (NodeInfo) node.getUserObject();
               name = nodeUserObject.getName();
               selectedUserObject = nodeUserObject.getUserObject();
           } else if( node.getUserObject() instanceof PropertyInfo) {
               PropertyInfo propertyUserObject = (PropertyInfo) node.getUserObject();
               name = propertyUserObject.getName();
               selectedUserObject = propertyUserObject.getUserObject();
           }
           if( nodeSelectionListener != null) {
               nodeSelectionListener.nodeSelected( name);
           }
        }
    }
    
    /**
     * Creates new form VirtualPagePanel
     */
    public VirtualPagePanel() {
        initComponents();
        virtualTree.setCellRenderer( new VirtualElementRenderer());
        root = (DefaultMutableTreeNode) virtualTree.getModel().getRoot();
        // The root wraps a null object, which the upward walk in addNode uses as its stopping
        // point.
        root.setUserObject( new NodeInfo( null, "", ""));
    }
    
    /**
     * Sets a listener to get all selected nodes.
     * 
     * @param nodeSelectionListener the listener
     */
    public void setNodeSelectionListener( NodeSelectionListener nodeSelectionListener) {
        this.nodeSelectionListener = nodeSelectionListener;
        // Each call adds another handler, so calling this twice notifies the listener twice per
        // selection.
        virtualTree.addTreeSelectionListener( new TreeSelectionHandler());
    }
    
    /**
     * Called to start adding nodes and properties. Clears the tree below the root.
     */
    public void start() {
        root = (DefaultMutableTreeNode) virtualTree.getModel().getRoot();
        root.removeAllChildren();
        root.setUserObject( new NodeInfo( null, "", ""));
        // Drops the per-query positions so the next addNode call opens fresh subtrees under the
        // cleared root.
        currentNodes = new HashMap<>();
    }
    
    /**
     * Called when all nodes and properties has been inserted.
     * Method is invoked to force a redraw of the tree and expand all nodes.
     */
    public void end() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) virtualTree.getModel().getRoot();
        ((DefaultTreeModel) virtualTree.getModel()).nodeStructureChanged( root);
        expandNodes( root);
    }

    /**
     * Expand all nodes in tree defined bynode including this node.
     * 
     * @param parent the parent node to expand all children.
     */
    protected void expandNodes( TreeNode parent) {
        Enumeration children = parent.children();
        while( children.hasMoreElements()) {
            DefaultMutableTreeNode dtm = (DefaultMutableTreeNode) children.nextElement();
            // Leaves are skipped because expanding a path only matters for nodes with children;
            // recursion goes depth first.
            if( !dtm.isLeaf() ) {
                TreePath tp = new TreePath(dtm.getPath());
		virtualTree.expandPath(tp);
                expandNodes( dtm);
            }
        }
    }
    
    /**
     * Gets the user object of a selected tree element. 
     * If no node is selected <code>null</code> is returned.
     * 
     * @return the selected object.
     */
    public Object getSelectedUserObject() {
        return selectedUserObject;
    }

    /**
     * Adds a node below the given parent within the subtree of the given query.
     * 
     * @param parent the user object of the parent element
     * @param node the user object of the new node
     * @param query the query the node belongs to
     * @param nodeType the node type
     * @param name the name of the node
     */
    public void addNode(Object parent, Object node, String query, String nodeType, String name) {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode( new NodeInfo( node, nodeType, name));
        // A query maps to the last element added for it; a null query is a valid key and maps to
        // the main root.
        DefaultMutableTreeNode current = currentNodes.get( query);
        if( current == null) {
            if( query != null ) {
                // Each non-null query gets its own empty group node directly under the root,
                // created on first use.
                current = new DefaultMutableTreeNode( new NodeInfo( null, "", ""));
                root.add( current);
            } else {
                current = root;
            }
            currentNodes.put( query, current);
        }
        // walk up until the tree node of the parent is reached
        ElementInfo currentElement = (ElementInfo) current.getUserObject();
        while( true) {
           // Stops at a tree node whose element wraps the given parent, or at a query root or the
           // main root, whose wrapped object is null, so a node with an unknown parent lands under
           // its query's subtree.
           if( currentElement == null || currentElement.getUserObject() == null || currentElement.getUserObject() == parent) {
               break;
           }
           // Walks from the most recently added node for this query towards the root; the null
           // checks stop the walk at the query root, so getParent never returns null here.
           current = (DefaultMutableTreeNode) current.getParent();
           currentElement = (ElementInfo) current.getUserObject();
        }
        current.add( child);
        currentNodes.put( query, child);
    }

    /**
     * Adds a property below the given parent within the subtree of the given query.
     * 
     * @param parent the user object of the parent element
     * @param node the user object of the property
     * @param query the query the property belongs to
     * @param propertyType the property type
     * @param name the name of the property
     */
    public void addProperty(Object parent, Object node, String query, int propertyType, String name) {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode( new PropertyInfo( node, propertyType, name));
        DefaultMutableTreeNode current = currentNodes.get( query);
        // A property is only placed once addNode has opened a subtree for this query; otherwise it
        // is dropped silently.
        if( current == null) {
            return;
        }
        // walk up until the tree node of the parent is reached
        ElementInfo currentElement = (ElementInfo) current.getUserObject();
        while( true) {
           // Like addNode, this stops at a query root or the main root, whose wrapped object is
           // null, so a property with an unknown parent lands under its query's subtree.
           if( currentElement == null || currentElement.getUserObject() == null || currentElement.getUserObject() == parent) {
               break;
           }
           current = (DefaultMutableTreeNode) current.getParent();
           currentElement = (ElementInfo) current.getUserObject();
        }
        current.add( child);
        // Records the property as the last element added, so the next call starts its upward walk
        // from here.
        currentNodes.put( query, child);
    }
    
    /**
     * This method is called from within the constructor to initialize the panel.
     * WARNING: Do NOT modify this code. The content of this method is always
     * regenerated by the Form Editor.
     */
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        virtualTree = new javax.swing.JTree();

        setLayout(new java.awt.BorderLayout());

        jScrollPane2.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        virtualTree.setModel(new javax.swing.tree.DefaultTreeModel(
            new javax.swing.tree.DefaultMutableTreeNode("root")
        ));
        virtualTree.setRowHeight(0);
        jScrollPane2.setViewportView(virtualTree);

        add(jScrollPane2, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JTree virtualTree;
    // End of variables declaration//GEN-END:variables
}
