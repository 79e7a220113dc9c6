/*
 * Swing actions for the node chooser dialog. NewFolderAction asks for a name, sends a NewFolder
 * request for the selected folder, and on result 1 reloads that folder's children and selects the
 * new one. Each action finds its dialog through the event source, so the source must sit inside a
 * NodeChooserDialog.
 */
package offset.nodes.client.chooser.controller;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.chooser.model.NewFolder;
import offset.nodes.client.chooser.view.LazyExpandingNode;
import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.model.Server;
import offset.nodes.client.view.NodeNameDialog;

public class NodeChooserActions {

  public abstract static class AbstractChooserAction extends AbstractAction {

    public AbstractChooserAction(String name) {
      super(name);
    }

    /**
     * Casts the root pane's parent, so a source that is not a JComponent, or whose root pane's
     * parent is not a NodeChooserDialog, raises ClassCastException.
     */
    public NodeChooserDialog getDialog(ActionEvent e) {
      return (NodeChooserDialog) ((JComponent) e.getSource()).getRootPane().getParent();
    }
  }

  public static class NewFolderAction extends AbstractChooserAction {

    Server server;

    public NewFolderAction(Server server) {
      super(ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle")
          .getString("chooser.newFolder"));
      this.server = server;
    }

    /**
     * Joins each component's toString with "/", so components "root", "docs" and "x" give
     * "root/docs/x".
     */
    String pathToString(TreePath path) {
      StringBuffer buf = new StringBuffer();
      for (int i = 0; i < path.getPathCount(); i++) {
        if (i > 0)
          buf.append("/");
        buf.append(path.getPathComponent(i).toString());
      }
      return buf.toString();
    }

    @Override
    public void actionPerformed(ActionEvent e) {
      JTree tree = getDialog(e).getNodeTree();
      TreePath path = tree.getSelectionPath();

      LazyExpandingNode node = (LazyExpandingNode) path.getLastPathComponent();
      // A node that cannot hold children is replaced by its parent, so the new folder lands beside
      // the selected leaf.
      if (!node.getAllowsChildren()) {
        node = (LazyExpandingNode) node.getParent();
      }

      NodeNameDialog nodeNameDialog = new NodeNameDialog(null, true);
      nodeNameDialog.setVisible(true);
      if (nodeNameDialog.getReturnStatus() == NodeNameDialog.RET_OK) {
        NewFolder.Request request = new NewFolder.Request();
        request.setName(nodeNameDialog.getName());
        // The request path is the path of the node that receives the folder, which is the node
        // above when a leaf was selected.
        request.setPath(pathToString(new TreePath(node.getPath())));
        NewFolder.Response response;
        try {
          response = (NewFolder.Response) server.sendRequest(request);
          // Any result other than 1 ends the action quietly, with no refresh.
          if (response.getResult() != 1) {
            return;
          }
          // The folder is refilled and the model reloaded before the search, so the loop sees the
          // new child; if no child has the entered name, the selection is left as it was.
          node.repopulateFolders();
          ((DefaultTreeModel) tree.getModel()).reload(node);
          for (int i = 0; i < node.getChildCount(); i++) {
            LazyExpandingNode child = (LazyExpandingNode) node.getChildAt(i);
            if (child.getName().equals(nodeNameDialog.getName())) {
              tree.setSelectionPath(new TreePath(child.getPath()));
              return;
            }
          }
        } catch (Exception ex) {
          // Failures from the request or the refresh are printed and swallowed.
          ex.printStackTrace();
          return;
        }
      }
    }
  }

}
