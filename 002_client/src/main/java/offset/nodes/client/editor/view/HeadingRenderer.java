package offset.nodes.client.editor.view;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the editor's heading tree as an outline: the heading text only, without
 * the folder and leaf icons.
 */
public class HeadingRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass sets the selection colours and the default icon, which are kept or
        // overridden below.
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Each value must be a DefaultMutableTreeNode; any other type throws ClassCastException.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        // The root and other nodes without a heading keep the default rendering.
        if (!(treeNode.getUserObject() instanceof Heading)) {
            return ret;
        }
        // The heading text is the snapshot taken when the tree was built, including its line
        // break.
        setText(treeNode.getUserObject().toString().trim());
        // Removes the folder or leaf icon the superclass set.
        setIcon(null);
        return ret;
    }

}
