/*
 * Applet that lets the user pick a repository location in a node chooser and saves the current
 * search there under the chosen name. initUI builds the ServerModel and a chooser rooted at "/"
 * from the service and repository parameters. startUI shows the chooser and, on confirmation,
 * splits the chosen path into a parent and a last component. It then sends a SaveAsXPathSearch
 * request and opens the new node's page.
 */
package offset.nodes.client.dialog.xpath.view;

import java.net.URL;

import javax.swing.JFrame;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.dialog.xpath.model.SaveAsXPathSearch;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

public class SaveAsXPathQueryApplet extends BaseApplet {

  NodeChooserDialog dialog = null;
  ServerModel model = null;
  String repository = null;
  String service = null;

  /**
   * For example, "/a/b" gives "/a", a top-level "/a" gives an empty string, and text without a
   * slash is returned unchanged.
   */
  protected String getParentPath(String url) {
    int index = url.lastIndexOf("/");
    if (index < 0) {
      return url;
    }
    return url.substring(0, index);
  }

  /**
   * For example, "/a/b" gives "b", and text without a slash is returned whole.
   */
  protected String getLastPathComponent(String url) {
    int index = url.lastIndexOf("/");
    if (index < 0) {
      return url;
    }
    return url.substring(index + 1);
  }

  public ServerModel getModel() {
    return model;
  }

  public String getRepository() {
    return repository;
  }

  public String getService() {
    return service;
  }

  public void startUI() {
    dialog.setVisible(true);
    int result = dialog.getReturnStatus();
    try {
      // 1: the chooser was confirmed
      if (result == 1) {
        SaveAsXPathSearch.Request request = new SaveAsXPathSearch.Request();
        request.setParent(getParentPath(dialog.getPath()));
        request.setName(getLastPathComponent(dialog.getPath()));
        getModel().sendRequest(request);
        URL url = new URL(getRepository() + "/" + dialog.getPath());
        getAppletContext().showDocument(url);
      } else {
        dialog.setVisible(false);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  @Override
  public void initUI() {
    try {
      service = getParameter("service");
      repository = getParameter("repository");
      model = new ServerModel(new URL(getService()));
      dialog = new NodeChooserDialog(new JFrame(), true, model, "/", "*");
      dialog.setLocation(100, 100);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }


}
