package offset.nodes.client.veditor.controller;

import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;

import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree path mapper.
 */
class TreePathMapper extends TreeUtils {
    
    /**
     * The DIV ancestor all paths are relative to.
     */
    DefaultMutableTreeNode root = null;
    
    
    /**
     * Create a tree path mapper for the specified node.
     * @param node Root node.
     */
    public TreePathMapper(DefaultMutableTreeNode node) {
        
        root = findRoot(node);
        
    }
    
    
    /**
     * Gets the path of the specified node starting from root node and moving in the specified direction.
     * @param node Node path.
     * @param ignore Node which is ignored in computing path, null otherwise.
     * @param forward Computes path from root to specified node.
     * @return Node path.
     */
    public Object getPath(DefaultMutableTreeNode node, DefaultMutableTreeNode ignore, boolean forward) {
        // Returns a list of Integer child indexes, outermost first; an empty list when the node is
        // the root or outside it.
        LinkedList path = new LinkedList();
        
        while (node != null && node != root) {
            
            int index = ((DefaultMutableTreeNode)node.getParent()).getIndex(node);
            
            // When the ignored node shares this node's parent, the index is shifted as if the
            // ignored node were absent (forward) or counted from the end (backward).
            if (ignore != null && ignore.getParent() == node.getParent() ) {
                if (forward && ignore.getParent().getIndex(ignore) < index) {
                    index--;
                } else if (!forward && ignore.getParent().getIndex(ignore) > index) {
                    index++;
                }
            }
            
            if (!forward) {
                // Backward paths count from the last child: with 5 children, index 1 becomes 3.
                index = node.getParent().getChildCount()-index-1;
            }
            path.addFirst(new Integer(index));
            node = (DefaultMutableTreeNode)node.getParent();
            
        }
        
        return path;
    }
    
    
    /**
     * Gets node for the specified path starting from root node.
     * @param p Node path.
     * @param forward True to move from root node, false to backward moving.
     */
    public DefaultMutableTreeNode getNode(Object p, boolean forward) {
        Collection path = (Collection)p;
        
        DefaultMutableTreeNode node = root;
        Iterator i = path.iterator();
        
        while (i.hasNext()) {
            Integer index = (Integer)i.next();
            if (forward) {
                node = (DefaultMutableTreeNode)node.getChildAt(index.intValue());
            } else {
                // Backward index 0 selects the last child.
                node = (DefaultMutableTreeNode)node.getChildAt(node.getChildCount() - (index.intValue()+1));
            }
        }
        
        return node;
    }
    
}
