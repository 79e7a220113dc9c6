package offset.nodes.client.view;

import java.awt.Component;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.SchemaProperty;

/**
 * Node renderer for the schema tree view: schema nodes and schema properties get their own icons,
 * the text is the prefixed name of the item.
 */
public class SchemaNodeRenderer extends DefaultTreeCellRenderer {

    /**
     * Loaded at class initialisation and shared by all renderers; a missing resource makes class
     * loading fail.
     */
    protected static Icon nodeIcon = new ImageIcon(SchemaNodeRenderer.class.getResource("/offset/nodes/client/view/resources/sc_node.png"));
    protected static Icon propertyIcon = new ImageIcon(SchemaNodeRenderer.class.getResource("/offset/nodes/client/view/resources/sc_property.png"));

    public SchemaNodeRenderer() {
    }

    public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // The text is set by the super class from toString() of the user object.
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Values must be DefaultMutableTreeNode.
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        // SchemaProperty is tested first, so it decides for an object of both types; other objects
        // keep the default icon.
        if (userObject instanceof SchemaProperty) {
            setIcon(propertyIcon);
        } else if (userObject instanceof SchemaNode) {
            setIcon(nodeIcon);
        }
        return ret;
    }
}
