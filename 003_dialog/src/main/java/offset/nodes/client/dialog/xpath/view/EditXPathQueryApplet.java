/*
 * Applet that opens an XPath editor dialog for an existing search and then sends the browser to a
 * page. startUI relies on the service, base, path and key parameters that initUI reads. The editor
 * is filled with the node types and with either a temporary query found by key or the query stored
 * at the path. On OK, a path-based query is written back and the browser gets the path's URL with
 * the query attached; otherwise it gets the plain path URL.
 */
package offset.nodes.client.dialog.xpath.view;

import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import offset.nodes.client.dialog.xpath.model.XPathModel;
import offset.nodes.client.model.AppletUtil;
import offset.nodes.client.model.DialogContext;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.xpath.view.XPathPanel;

public class EditXPathQueryApplet extends BaseApplet {

  URL service   = null;
  URL repository = null;
  String key    = null;
  String path   = null;

  public String getPath() {
    return path;
  }

  public String getKey() {
    return key;
  }

  public URL getService() {
    return service;
  }

  @Override
  public void initUI() {
    try {
      service = new URL(getParameter("service"));
      repository = new URL(getParameter("base"));
    } catch (Exception e) {
      e.printStackTrace();
    }
    path = getParameter("path");
    key = getParameter("key");
    DialogContext.setInstance(DialogContext.EDIT);
  }

  /**
   * Returns the text before the last slash, or the path unchanged when it has none; for example,
   * "/a/b/c" gives "/a/b".
   */
  String getParent(String path) {
    int index = path.lastIndexOf("/");
    if (index < 0) {
      return path;
    }
    return path.substring(0, index);
  }

  public void startUI() {
    try {
      Server server = new ServerModel(getService());
      XPathPanel xpathPanel = new XPathPanel(server);
      XPathModel model = new XPathModel(server);
      if (key != null) {
        xpathPanel.setXPathQuery(model.getNodeTypes(), model.getTemporaryXPathQuery(getKey()));
      } else {
        xpathPanel.setXPathQuery(model.getNodeTypes(), model.getXPathQuery(getPath()));
      }
      SimpleDialog xpathDialog = new SimpleDialog(new JFrame(), true, xpathPanel);
      xpathDialog.setLocation(100, 100);
      xpathDialog.setSize(555, 720);
      xpathDialog.setVisible(true);
      int buttonPressed = xpathDialog.getResult();
      xpathDialog.dispose();
      URL page = null;
      if (buttonPressed == JOptionPane.OK_OPTION) {
        try {
          // A temporary query, loaded by key, is never saved back; only a query loaded by path is
          // stored.
          if (getKey() == null) {
            model.setXPathQuery(getPath(), xpathPanel.getXPathQuery());
          }
        } catch (Exception e) {
          e.printStackTrace();
        }
        String value = xpathPanel.getXPathQuery();
        HashMap<String, String[]> parameters = new HashMap<String, String[]>();
        parameters.put("contentType", new String[]{"search"});
        parameters.put("query", new String[]{value});
        parameters.put("queryType", new String[]{"xpath"});
        // The parameters contentType=search, queryType=xpath and the edited query are encoded as
        // UTF-8 and appended directly after the base URL plus the path.
        page = new URL(repository.toString() + getPath() + AppletUtil.createQuery(parameters, "UTF-8"));
      } else {
        page = new URL(repository.toString() + getPath());
      }
      getAppletContext().showDocument(page);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

}
