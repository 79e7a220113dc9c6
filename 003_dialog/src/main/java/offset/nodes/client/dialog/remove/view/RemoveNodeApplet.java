package offset.nodes.client.dialog.remove.view;

import java.net.URL;

import javax.swing.JDialog;
import javax.swing.JOptionPane;

import offset.nodes.client.dialog.common.view.DialogApplet;
import offset.nodes.client.dialog.remove.model.HasReferences;
import offset.nodes.client.dialog.remove.model.RemoveNode;
import offset.nodes.client.model.ServerModel;

/**
 * This applet will call the service method "removeNode" and show
 * the page of the resulting path in the repository.
 */
public class RemoveNodeApplet extends DialogApplet {

  ServerModel model = null;
  String path = null;
  String repository = null;

  /**
   * Remove the node. If the node or one of its descendants has references,
   * the process will be canceled with an alert. Otherwise the user is asked
   * for confirmation, the node is removed on acceptance and the page at
   * "repository" + "/" + the resulting path will be shown.
   */
  public void startUI() {

    try {

      HasReferences.Response rsp = 
        (HasReferences.Response)model.sendRequest(
          new HasReferences.Request(path));      

      // Any result other than noReference stops the removal; nothing is sent to remove the node
      // and no page is shown.
      if (rsp.getReferences() != HasReferences.Response.ReferenceResult.noReference) {

        String message = "";
        // A result without a message key of its own leaves the message empty, but the alert is
        // still shown.
        switch (rsp.getReferences()) {

          case hasReference :
            message = getBundle().getString("remove.hasReferences");
            break;
          case descendantHasReference :
            message = getBundle().getString("remove.descendantsHasReferences");
            break;
        }
        JOptionPane pane = new JOptionPane(
          message,
          JOptionPane.ERROR_MESSAGE);

        JDialog dialog = pane.createDialog(getBundle().getString("remove.title"));
        setDialogLocation(dialog);
        dialog.setVisible(true);
      } else {
        
        JOptionPane pane = new JOptionPane(
          getBundle().getString("remove.confirm"),
          JOptionPane.WARNING_MESSAGE,
          JOptionPane.OK_CANCEL_OPTION);

        JDialog dialog = pane.createDialog(getBundle().getString("remove.title"));
        setDialogLocation(dialog);
        dialog.setVisible(true);

        // The pane's value is the chosen option as an Integer, so 0 stands for OK; the cast
        // depends on the dialog having been closed by a button.
        int result = ((Integer)pane.getValue()).intValue();
        if (result == 0) {

          RemoveNode.Response r =
              (RemoveNode.Response)model.sendRequest(
                new RemoveNode.Request(path));

          // Only after a confirmed removal does the page switch to the returned path; on cancel
          // the current path is shown again.
          path = r.getNewPath();          
        }
        URL url = new URL(repository + "/" + path);
        getAppletContext().showDocument(url);
      }
    } catch (Exception ee) {
      ee.printStackTrace();
    }
  }

  public void initUI() {

    try {

      // The request parameters are read once; if the service URL is malformed, model stays null
      // and startUI fails inside its own catch.
      path = getParameter("path");
      repository = getParameter("repository");
      String url = getParameter("service");
      model = new ServerModel(new URL(url));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
