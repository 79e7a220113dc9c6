/*
 * Applet that opens an XPath editor dialog to compose a new search and then points the browser at
 * the page it was started on. initUI reads the service and base URLs and the page path. On OK,
 * startUI attaches the query as search parameters to the base plus the path; otherwise it returns
 * to the plain page. Nothing is stored in the repository.
 */
package offset.nodes.client.dialog.xpath.view;

import java.net.URL;
import java.util.HashMap;

import javax.swing.JFrame;
import javax.swing.JOptionPane;

import offset.nodes.client.model.AppletUtil;
import offset.nodes.client.model.DialogContext;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.xpath.view.XPathPanel;

public class XPathApplet extends BaseApplet {

  URL service   = null;
  URL repository = null;
  String path   = null;

  public String getPath() {
    return path;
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
    DialogContext.setInstance(DialogContext.EDIT);
  }

  /**
   * Gives the text before the last slash, or returns the input unchanged if it has no slash.
   */
  String getParent(String path) {
    int index = path.lastIndexOf("/");
    if (index < 0) {
      return path;
    }
    return path.substring(0, index);
  }

  public void startUI() {
    XPathPanel xpathPanel = new XPathPanel(new ServerModel(getService()));
    SimpleDialog xpathDialog = new SimpleDialog(new JFrame(), true, xpathPanel);
    xpathDialog.setLocationByPlatform(true);
    xpathDialog.setSize(555, 720);
    xpathDialog.setVisible(true);
    int buttonPressed = xpathDialog.getReturnStatus();
    xpathDialog.dispose();
    try {
      URL page = null;
      if (buttonPressed == JOptionPane.OK_OPTION) {
        String value = xpathPanel.getXPathQuery();
        HashMap<String, String[]> parameters = new HashMap<String, String[]>();
        parameters.put("contentType", new String[]{"search"});
        parameters.put("query", new String[]{value});
        parameters.put("queryType", new String[]{"xpath"});
        // The UTF-8 query string carries contentType=search, queryType=xpath and the query text;
        // if initUI could not parse the base URL, repository is null and the resulting exception
        // is printed by the catch below.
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
