/*
 * Lets the user drag selected nodes of a JTree and drop them at another position under their own
 * parent. createTransferable wraps the selected nodes in a Transferable whose single flavor is a
 * JVM-local node array. canImport accepts a drop only when every dragged node's parent is the node
 * at the drop location. importData removes and reinserts the nodes through the DefaultTreeModel so
 * the tree receives the model events. After a move, exportDone notifies the model and appends the
 * common parent to the list that getParents exposes.
 */
package offset.nodes.client.chooser.view;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.tree.view.TreeConfiguratorPanel;

/**
 * This TransferHandler handles reordering of nodes in a tree.<br>It provides as
 * logic DataFlavor the DefaultMutableTreeNode.<br>Reordering nodes from a tree
 * to another tree will not work.
 */
public class ReorderTreeNodeTransferHandler extends TransferHandler {

    /**
     * The only flavor accepted for drops: a JVM-local array of tree nodes.
     */
    protected DataFlavor treeNodeDataFlavor = null;
    /**
     * Gets the parent of each completed move, once per move, so the same parent can appear several
     * times.
     */
    List<DefaultMutableTreeNode> parents = new ArrayList<DefaultMutableTreeNode>();

    /**
     * The Transferable created in the handler.
     *
     */
    class TreeNodesTransferable implements Transferable {

        DefaultMutableTreeNode[] nodes;

        public TreeNodesTransferable(DefaultMutableTreeNode[] nodes) {
            this.nodes = nodes;
        }

        public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, java.io.IOException {

            return nodes;
        }

        /**
         * Returns the handler's shared list, not a list kept per transfer.
         */
        public List<DefaultMutableTreeNode> getParents() {
            return parents;
        }

        public DataFlavor[] getTransferDataFlavors() {

            return new DataFlavor[]{treeNodeDataFlavor};

        }

        public boolean isDataFlavorSupported(DataFlavor f) {
            return f.equals(treeNodeDataFlavor);
        }

        public DefaultMutableTreeNode[] getNodes() {
            return nodes;
        }
    }

    public ReorderTreeNodeTransferHandler() {
        try {
            // The flavor names DefaultMutableTreeNode[] with the JVM-local MIME type, so the
            // objects are handed over without serialization. The dropped nodes are therefore the
            // very objects in the tree.
            String mimeType = DataFlavor.javaJVMLocalObjectMimeType + ";class=\"" + javax.swing.tree.DefaultMutableTreeNode[].class.getName()
                    + "\"";
            treeNodeDataFlavor = new DataFlavor(mimeType);


        } catch (ClassNotFoundException ex) {
            // On failure the flavor stays null.
            Logger.getLogger(ReorderTreeNodeTransferHandler.class.getName()).log(Level.SEVERE, null, ex);

        }
    }

    public List<DefaultMutableTreeNode> getParents() {
        return parents;
    }

    @Override
    protected void exportDone(JComponent source, Transferable data, int action) {

        if (action != MOVE) {
            return;
        }
        JTree tree = (JTree) source;
        DefaultMutableTreeNode[] nodes = ((TreeNodesTransferable) data).getNodes();
        // By this point importData has put the nodes back under the same parent, so the first
        // node's parent is the reordered node.
        DefaultMutableTreeNode parent = (DefaultMutableTreeNode) nodes[0].getParent();
        ((DefaultTreeModel) (tree.getModel())).nodeChanged(parent);
        parents.add(parent);

    }

    @Override
    protected Transferable createTransferable(JComponent c) {

        JTree tree = (JTree) c;
        StringBuilder sb = new StringBuilder();
        // One entry per selected path, in the order getSelectionPaths returns them.
        DefaultMutableTreeNode[] nodes = new DefaultMutableTreeNode[tree.getSelectionPaths().length];
        for (int i = 0; i < tree.getSelectionPaths().length; i++) {
            DefaultMutableTreeNode selected = (DefaultMutableTreeNode) tree.getSelectionPaths()[i].getLastPathComponent();
            nodes[i] = selected;
        }
        return new TreeNodesTransferable(nodes);
    }

    @Override
    public int getSourceActions(JComponent c) {
        // Copy is offered as well, but only a move reaches the bookkeeping in exportDone.
        return TransferHandler.COPY_OR_MOVE;
    }

    @Override
    public boolean canImport(TransferHandler.TransferSupport transfersupport) {
        // Check for Node flavor
        // XXX: We can only dro onto the same parent
        if (!transfersupport.isDrop()) {
            return false;
        }
        if (!transfersupport.isDataFlavorSupported(treeNodeDataFlavor)) {
            return false;
        }
        try {
            JTree.DropLocation droplocation = (JTree.DropLocation) transfersupport.getDropLocation();
            // A drop outside any node gives no path and is refused.
            TreePath path = droplocation.getPath();
            if (path == null) {
                return false;
            }
            DefaultMutableTreeNode[] nodes = (DefaultMutableTreeNode[]) transfersupport.getTransferable().getTransferData(treeNodeDataFlavor);
            DefaultMutableTreeNode dropTarget = (DefaultMutableTreeNode) path.getLastPathComponent();
            for (DefaultMutableTreeNode node : nodes) {
                // Every dragged node must already be a child of the drop target. Nodes from
                // different parents, or a drop onto another node, are refused.
                if (!dropTarget.equals(node.getParent())) {
                    return false;
                }
            }

            return true;

        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(TreeConfiguratorPanel.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(TreeConfiguratorPanel.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;
    }

    @Override
    public boolean importData(TransferHandler.TransferSupport transfersupport) {

        try {
            if (!canImport(transfersupport)) {
                return false;
            }
            JTree.DropLocation droplocation = (JTree.DropLocation) transfersupport.getDropLocation();
            TreePath treepath = droplocation.getPath();
            DefaultMutableTreeNode[] nodes = (DefaultMutableTreeNode[]) transfersupport.getTransferable().getTransferData(treeNodeDataFlavor);
            // -1 means the drop landed on the target node itself rather than between its children,
            // so the nodes go to the end.
            int position = droplocation.getChildIndex();
            JTree tree = (JTree) transfersupport.getComponent();
            if (position == -1) {
                position = tree.getModel().getChildCount(treepath.getLastPathComponent());
            }

            DefaultMutableTreeNode dropTarget = (DefaultMutableTreeNode) treepath.getLastPathComponent();
            boolean up = false;
            // Direction is judged from the first dragged node: a drop at or above its current
            // index moves it upward. For example, a node at index 3 dropped at 1 is removed and
            // inserted at 1.
            if (position <= dropTarget.getIndex(nodes[0])) {
                up = true;
            }

            // Moving down, removing a node shifts later siblings up by one, so position - 1 keeps
            // the drop spot. For example, a node at index 1 dropped at 4 is removed and inserted
            // at 3, just before the child that was at 4. Moving up, each node goes one index
            // further than the last, which keeps their order.
            for (int i = 0; i < nodes.length; i++) {
                ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(nodes[i]);
                ((DefaultTreeModel) tree.getModel()).insertNodeInto(nodes[i], dropTarget, up ? position + i : position - 1);
            }

            ((DefaultTreeModel) (tree.getModel())).nodeChanged(dropTarget);
            return true;
        } catch (UnsupportedFlavorException ex) {
            Logger.getLogger(ReorderTreeNodeTransferHandler.class.getName()).log(Level.SEVERE, null, ex);
        } catch (IOException ex) {
            Logger.getLogger(ReorderTreeNodeTransferHandler.class.getName()).log(Level.SEVERE, null, ex);
        }

        return false;

    }
}
