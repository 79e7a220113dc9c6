package offset.nodes.client.veditor.controller;

import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.veditor.model.DataModel;

/**
 * Iterator over a tree.
 */
class TreeIterator extends TreeUtils {
    
    /**
     * Model used to decide which elements are data elements and what their names are.
     */
    DataModel model = null;
    
    
    /**
     * Direction of movement; true walks in preorder forward, false walks backward.
     */
    boolean forward = true;
    
    
    DefaultMutableTreeNode root = null;
    
    
    /**
     * Once set by lastNode it stays true, so later nextNode calls keep descending to the last leaf
     * instead of stepping.
     */
    boolean lastMode = false;
    
    
    /**
     * Create a new tree iterator for the specified model.
     * @param model A data model.
     * @param forward Iterator moves forward from the root.
     */
    public TreeIterator(DataModel model, boolean forward) {
        this.model = model;
        this.forward = forward;
    }
    
    
    /**
     * Gets the name of the specified element.
     * @param model A data model.
     * @param e An element.
     * @return Name of the specified element.
     */
    protected String getName(DataModel model, Element e) {
        
        // Structure tree elements are named by their path; data elements by their data value; any
        // other element gets an empty name.
        if (e instanceof StructureTree.XMLElement) {
            return ((StructureTree.XMLElement)e).getPath();
        } else if (!model.isData(e)) {
            return "";
        } else {
            return model.getData(e);
        }
        
    }
    
    
    /**
     * Checks if the specified element is empty or not.
     * A data element is considered empty if a child content text is empty and all its children
     * are also empty. When the element is empty, then iterator ignores in moving to next/previous element.
     * @param element Element to check.
     * @return true if specified element is empty, false otherwise.
     */
    protected boolean isEmptyDataElement(Element element) throws Exception {
        
        // Structure tree elements are never treated as empty.
        if (element instanceof StructureTree.XMLElement) {
            return false;
        }
        
        // A span of one character holds only the element's trailing newline, so it has no content.
        if (element.getEndOffset()-element.getStartOffset() == 1) {
            return true;
        }
        
        // A data leaf with content beyond its description text counts as filled.
        if (model.isData(element) && model.isLeaf(element) && !model.onlyDescriptionText(element)) {
            return false;
        }
        // Only data children count; a non-data child never makes the element non-empty.
        for(int i=0; i<element.getElementCount(); i++) {
            Element child = element.getElement(i);
            if (model.isData(child)) {
                if (model.isLeaf(child) && !model.onlyDescriptionText(child)) {
                    return false;
                }
                if (!isEmptyDataElement(child)) {
                    return false;
                }
            }
        }
        return true;
        
    }
    
    
    /**
     * Checks if the specified tree node is empty or not.
     * Moving backward outside of last mode, the node is empty if its element is empty.
     * Otherwise the node is considered empty if its previous sibling has the same name
     * and is empty.
     * @param node Node to check.
     * @return true if the specified node is empty, or false otherwise.
     */
    protected boolean isEmptyDataNode(DefaultMutableTreeNode node) throws Exception {
        
        // Backward outside last mode, the node's own element decides.
        if (!forward && !lastMode) {
            return isEmptyDataElement((Element)node.getUserObject());
        }
        
        // Otherwise a node is skipped only when it repeats an empty previous sibling of the same
        // name, so the first of a run of empty siblings is still visited.
        DefaultMutableTreeNode prev = (DefaultMutableTreeNode)node.getPreviousSibling();
        if (prev == null) {
            return false;
        }
        
        Element element = (Element)node.getUserObject();
        Element prevElement = (Element)prev.getUserObject();
        if (getName(model, element).equals(getName(model, prevElement)) && 
            isEmptyDataElement(prevElement)) {
            return true;
        } else {
            return false;
        }
        
    }
    
    
    /**
     * Gets the first node of this iterator.
     * @return First node.
     */
    protected DefaultMutableTreeNode firstNode() throws Exception {
        return nextNode(root);
    }
    
    
    /**
     * Gets the last node obtained from the specified parent node.
     * @param node Parent node.
     * @return Last node.
     */
    protected DefaultMutableTreeNode lastNode(DefaultMutableTreeNode node) throws Exception {
        
        // Switches the iterator into last mode for all following calls.
        lastMode = true;
        
        if (node.getChildCount() == 0) {
            // An empty leaf falls back to the last node under its previous sibling; that sibling
            // is never null here because isEmptyDataNode returns false without one.
            if (isEmptyDataNode(node)) {
                node = lastNode((DefaultMutableTreeNode)node.getPreviousSibling());
            }
            return node;
        } else {
            return lastNode((DefaultMutableTreeNode)node.getChildAt(node.getChildCount()-1));
        }
    }
    
    
    /**
     * Gets next node from the specified root node and moving direction set via forward member.
     * @param node Root node
     * @return Node at next position in moving.
     */
    protected DefaultMutableTreeNode nextNode(DefaultMutableTreeNode node) throws Exception {
        
        // The root is fixed by the first call and reused afterwards, even for nodes from another
        // tree.
        if (root == null) {
            root = findRoot(node);
        }
        
        if (lastMode) {
            return lastNode(node);
        }
        
        while (node != null) {
            if (forward) {
                node = (DefaultMutableTreeNode)node.getNextNode();
            } else {
                node = (DefaultMutableTreeNode)node.getPreviousNode();
            }
            if (node != null && node != root) {
                Element e = (Element)node.getUserObject();
                // Only structure tree elements and data elements are stops; other elements are
                // passed over.
                if (e instanceof StructureTree.XMLElement && !isEmptyDataNode(node) || 
                    model.isData(e) && !isEmptyDataNode(node)) {
                    return node;
                }
            }
        }
        
        // Running off the end wraps around: forward restarts from the root, backward jumps to the
        // last node.
        if (node == null && forward) {
            return nextNode(root);
        } else {
            return lastNode(root);
        }
        
    }
    
}
