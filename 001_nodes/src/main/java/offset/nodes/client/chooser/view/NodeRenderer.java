package offset.nodes.client.chooser.view;

import java.awt.Color;
import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.TypeIconProvider;

/**
 * Tree renderer that shows a node type icon for FolderNode user objects and a shared default icon
 * otherwise.
 */
public class NodeRenderer extends DefaultTreeCellRenderer {

    /**
     * Loaded once for all renderers; the resource must be on the classpath or class loading fails.
     */
    static ImageIcon defaultIcon = new ImageIcon(NodeRenderer.class.getResource("/offset/nodes/client/view/resources/defaulttype.png"));

    /**
     * Nimbus's tree UI replaces a look-and-feel colour here by the colour of its text background,
     * the selection colour, which would fill every row; a plain colour stays.
     */
    public NodeRenderer() {
        // getRGB copies the colour into a plain Color; the look and feel must define
        // Tree.textBackground, or getColor returns null.
        setBackgroundNonSelectionColor(new Color(UIManager.getColor("Tree.textBackground").getRGB()));
    }

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus) {

        // The tree model must hold DefaultMutableTreeNode nodes, otherwise this cast fails.
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
        // Kept when the user object is not a FolderNode or its type has no icon.
        ImageIcon nodeIcon = defaultIcon;

        if (treeNode.getUserObject() != null && treeNode.getUserObject() instanceof FolderNode) {
            ImageIcon nodeTypeIcon = getNodeTypeIcon((FolderNode) (treeNode.getUserObject()));
            if (nodeTypeIcon != null) {
                nodeIcon = nodeTypeIcon;
            }
        }

        // text, enabled state and the selection colours, which paint() reads from the renderer
        super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
        // Set after the super call, which assigns its own leaf or folder icon and would overwrite
        // one set earlier.
        setIcon(nodeIcon);
        // One renderer instance is reused for every cell, so all state is set on each call.
        return this;
    }

    protected ImageIcon getNodeTypeIcon(FolderNode node) {

        // May return null for an unknown type, in which case the default icon is kept.
        return TypeIconProvider.getInstance().getNodeTypeIcon(node.getType());

    }
}
