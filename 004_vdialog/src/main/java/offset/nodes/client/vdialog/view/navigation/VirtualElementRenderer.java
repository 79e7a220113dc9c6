/*
 * Draws each navigation tree row with its wrapped object's text and, for node or property entries,
 * an icon chosen by that entry's type.
 */
package offset.nodes.client.vdialog.view.navigation;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import offset.nodes.client.chooser.model.TypeIconProvider;
import offset.nodes.client.dialog.navigation.view.NodeInfo;
import offset.nodes.client.dialog.navigation.view.PropertyInfo;

public class VirtualElementRenderer extends DefaultTreeCellRenderer {

    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        // The default renderer returns itself, so the text and icon set below change the returned
        // component.
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        // Every tree node must be a DefaultMutableTreeNode, or this cast fails.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        setText(treeNode.getUserObject().toString());
        // Any other user object keeps the default folder or leaf icon chosen by the superclass.
        if (treeNode.getUserObject() instanceof NodeInfo) {
            NodeInfo nodeInfo = (NodeInfo) treeNode.getUserObject();
            setIcon(TypeIconProvider.getInstance().getNodeTypeIcon(nodeInfo.getNodeType()));
        } else if (treeNode.getUserObject() instanceof PropertyInfo) {

            PropertyInfo propertyInfo = (PropertyInfo) treeNode.getUserObject();
            setIcon(TypeIconProvider.getInstance().getPropertyTypeIcon(propertyInfo.getPropertyType()));
        }

        return ret;
    }
}
