/*
 * Tree cells whose user object is a SchemaTree.SchemaElement show that element's name with one
 * shared XML icon. Any other node keeps the default text and icon.
 */
package offset.nodes.client.editor.view;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import offset.nodes.client.editor.model.SchemaTree;

/**
 * Renders the elements of a SchemaTree by their name, with an XML icon.
 */
public class SchemaRenderer extends DefaultTreeCellRenderer {
    /**
     * Loaded once when the class is initialised and shared by every renderer, from an absolute
     * classpath resource.
     */
    protected static ImageIcon elementIcon = new ImageIcon(SchemaRenderer.class.getResource("/offset/nodes/client/editor/view/resources/sc_xml.png"));

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
            boolean expanded, boolean leaf, int row, boolean hasFocus) {
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
                hasFocus);
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        // Nodes without a schema element keep the default rendering.
        if (!(treeNode.getUserObject() instanceof SchemaTree.SchemaElement))
            return ret;
        // The element's name replaces the text set by the superclass, which comes from the node's
        // toString.
        setText(((SchemaTree.SchemaElement) treeNode.getUserObject()).getName());
        setIcon(elementIcon);
        return ret;
    }
}
