package offset.nodes.client.dialog.navigation.view;

import java.util.Enumeration;

import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.dialog.navigation.model.NodeSelectionListener;

public class HeadingPanel extends AbstractCardPanel {

    /**
     * Cursor where addHeading attaches: the last heading added, or the root after start.
     */
    DefaultMutableTreeNode current = null;
    
    class Heading {
        
        Object userObject;
        
        String text;
        
        int level;
        
        public Heading(Object userObject, String text, int level) {
            this.userObject = userObject;
            this.text = text;
            this.level = level;
        }
        
        public String getText() {
            return text;
        }
        
        public int getLevel() {
            return level;
        }
        
        public Object getUserObject() {
            return userObject;
        }
        
        public String toString() {
            return getText();
        }
    }
    
    public String getCardName() {
        return "headings";
    }
    
    NodeSelectionListener nodeSelectionListener;
    
    Object selectedUserObject;
    
    protected class TreeSelectionHandler implements TreeSelectionListener {

        /**
         * Empty and multiple selections are ignored, so exactly one heading is reported.
         */
        public void valueChanged(TreeSelectionEvent e) {
            if (headingTree.getSelectionCount() != 1) {
                return;
            }

            TreePath path = headingTree.getSelectionPath();
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) 
                    path.getLastPathComponent();
            Heading heading = (Heading)node.getUserObject();

            if (nodeSelectionListener != null) {
                selectedUserObject = heading.getUserObject();
                nodeSelectionListener.nodeSelected(heading.getText());
            }
        }
    }
    /**
     * Creates new form HeadingPanel
     */
    public HeadingPanel() {
        initComponents();
        headingTree.setCellRenderer(new HeadingRenderer());
        current = (DefaultMutableTreeNode)headingTree.getModel().getRoot();
        // Replaces the generated String user object with a level-0 Heading, because addHeading
        // casts the cursor's user object to Heading.
        current.setUserObject(new Heading(null, "", 0));
    }

    public void setNodeSelectionListener(NodeSelectionListener nodeSelectionListener) {
        this.nodeSelectionListener = nodeSelectionListener;
        // Registers a new handler on every call.
        headingTree.addTreeSelectionListener(new TreeSelectionHandler());
    }

    /**
     * Does not notify the tree model; the view shows the cleared and refilled nodes only after end
     * calls nodeStructureChanged.
     */
    public void start() {
        current = (DefaultMutableTreeNode)headingTree.getModel().getRoot();
        current.removeAllChildren();
    }

    public void end() {
        DefaultMutableTreeNode root = (DefaultMutableTreeNode)headingTree.getModel().getRoot();
        ((DefaultTreeModel)headingTree.getModel()).nodeStructureChanged(root);
        expandNodes(root);
    }
    
    /**
     * Expands every non-leaf node below node, depth first; leaves are skipped.
     */
    protected void expandNodes(TreeNode node) {
        Enumeration children = node.children();
        while (children.hasMoreElements()) {
            DefaultMutableTreeNode dtm = (DefaultMutableTreeNode)children.nextElement();
            if (!dtm.isLeaf()) {
                TreePath tp = new TreePath(dtm.getPath());
                headingTree.expandPath(tp);
                expandNodes(dtm);
            }
        }
    }
    
    public Object getSelectedUserObject() {
        return selectedUserObject;
    }
    
    /**
     * Climbs from the cursor until it reaches a heading of lower level or the parentless root.
     * Example: after headings of levels 1, 2 and 3, a new level-2 heading climbs past the level-3
     * node and the level-2 node (2 >= 2). It stops at the level-1 node (1 < 2) and becomes a
     * sibling of the first level-2 heading.
     */
    public void addHeading(Object userObject, String text, int level) {
        DefaultMutableTreeNode child = new DefaultMutableTreeNode(new Heading(userObject, text, level));
        Heading currentHeading = (Heading)current.getUserObject();
        while (currentHeading != null && currentHeading.getLevel() >= level && current.getParent() != null) {
            current = (DefaultMutableTreeNode)current.getParent();
            currentHeading = (Heading)current.getUserObject();
        }
        current.add(child);
        current = child;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        jScrollPane2 = new javax.swing.JScrollPane();
        headingTree = new javax.swing.JTree();

        setLayout(new java.awt.BorderLayout());

        jScrollPane2.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));

        javax.swing.tree.DefaultMutableTreeNode treeNode1 = new javax.swing.tree.DefaultMutableTreeNode("root");
        headingTree.setModel(new javax.swing.tree.DefaultTreeModel(treeNode1));
        // A row height of 0 lets the renderer set each row's height.
        headingTree.setRowHeight(0);
        jScrollPane2.setViewportView(headingTree);

        add(jScrollPane2, java.awt.BorderLayout.CENTER);
    }// </editor-fold>//GEN-END:initComponents


    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JTree headingTree;
    private javax.swing.JScrollPane jScrollPane2;
    // End of variables declaration//GEN-END:variables

}
