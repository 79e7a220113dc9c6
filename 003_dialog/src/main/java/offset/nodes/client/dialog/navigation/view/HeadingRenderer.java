package offset.nodes.client.dialog.navigation.view;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the headings of a HeadingPanel as an outline: the heading text only, without the
 * folder and leaf icons.
 */
public class HeadingRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The superclass call sets colours, selection state and the default icon, so text and
        // icon are replaced after it.
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every tree node must be a DefaultMutableTreeNode, or this cast throws
        // ClassCastException.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        // Nodes holding anything but a heading keep the default rendering.
        if (!(treeNode.getUserObject() instanceof HeadingPanel.Heading)) {
            return ret;
        }
        HeadingPanel.Heading heading = (HeadingPanel.Heading) treeNode.getUserObject();
        // Heading text taken from a page may carry line breaks and indentation.
        setText(heading.getText().trim());
        setIcon(null);
        // DefaultTreeCellRenderer returns itself, so ret is the component whose text and icon were
        // just set.
        return ret;
    }

}
