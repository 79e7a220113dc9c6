package offset.nodes.client.veditor.controller;

import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * Tree utilities.
 */
class TreeUtils {
    
    /**
     * Gets the root node of a tree determinated by the argument node.
     * @param node Root node.
     * @return Real root node.
     */
    protected DefaultMutableTreeNode findRoot(DefaultMutableTreeNode node) {
        // Climbs until an element named DIV; returns null when no ancestor is a DIV, which breaks
        // callers that dereference the root.
        while (node != null && 
               !((Element)node.getUserObject()).getName().equals(HTML.Tag.DIV.toString())) {
            node = (DefaultMutableTreeNode)node.getParent();
        }
        return node;
    }
    
}
