package offset.nodes.client.tree.view;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodeType;

/**
 * Renders each tree node with the icon of its node type, found by the type name of the user
 * object. The text is the string form of the user object.
 */
public class TreeNodeTypeRenderer extends DefaultTreeCellRenderer {

    TreeNodeType[] types;

    public TreeNodeTypeRenderer(TreeNodeType[] types) {
        this.types = types;
    }

    public Component getTreeCellRendererComponent(JTree tree,
            Object value, boolean sel, boolean expanded, boolean leaf, int row,
            boolean hasFocus) {
        // Called first, because it sets text and a default icon that setIcon below then replaces.
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);

        // Values must be DefaultMutableTreeNode.
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof TreeNodeUserObject) {
            String type = ((TreeNodeUserObject) userObject).getType();
            // The first type with a matching name wins; without a match the default icon of the
            // super call stays.
            for (int i = 0; i < types.length; i++) {
                if (types[i].getName().equals(type)) {
                    setIcon(types[i].getIcon());
                    break;
                }
            }
        }
        return ret;
    }
}
