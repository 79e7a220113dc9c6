/*
 * Applet for editing a template instance. initUI reads the service and base URLs and the path from
 * applet parameters and switches the dialog context to EDIT. startUI shows a modal tree editor; on
 * OK it sends the configuration for the parent of the path to the server. It then sends the
 * browser to the path's data view.
 */
package offset.nodes.client.vdialog.view.instance;

import java.net.URL;

import javax.swing.JFrame;

import offset.nodes.client.model.DialogContext;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;
import offset.nodes.client.vdialog.model.instance.EditTemplateInstanceConfiguration;
import offset.nodes.client.vdialog.model.instance.SetTemplateInstance;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.SimpleDialog;

public class EditInstanceApplet extends BaseApplet {

	URL service = null;
	URL repository = null;
	String path = null;

	public void initUI() {
		// If a parameter is missing or malformed, the error is printed and the URL fields stay
		// null.
		try {
			service = new URL(getParameter("service"));
			repository = new URL(getParameter("base"));
		} catch (Exception e) {
			e.printStackTrace();
		}

		path = getParameter("path");
		DialogContext.setInstance( DialogContext.EDIT);
	}

	/**
	 * Cuts the path at the last slash, e.g. "/a/b/c" gives "/a/b" and "/a" gives "". A path with
	 * no slash comes back unchanged.
	 */
	String getParent(String path) {
		int index = path.lastIndexOf("/");
		if (index < 0) {
			return path;
		}
		return path.substring(0, index);
	}

	public void startUI() {
		
		DetailPanelTreeConfiguratorPanel instancePanel = new DetailPanelTreeConfiguratorPanel(
				new EditTemplateInstanceConfiguration(new ServerModel(service),  path), true, true);
		instancePanel.init( null);
		SimpleDialog dialog = new SimpleDialog(new JFrame(), true,
				instancePanel);
		dialog.setLocation(100, 100);
		dialog.setSize(750, 500);
		// The dialog is modal, so this call blocks until the user closes it; only then is the
		// result read.
		dialog.setVisible(true);
		
		int result = dialog.getResult();
		dialog.dispose();

		try {
			// A result of 0 means OK; any other result skips the save.
			if (result == 0) {
				// successful
				SetTemplateInstance.Request request = new SetTemplateInstance.Request();

				request.setTemplateInstancePath(getParent( path));
				request.setConfiguration(instancePanel.getText());

				ServerModel model = new ServerModel(service);
				model.sendRequest(request);

			}
			
			// Navigation runs whether or not the dialog was confirmed, and it uses base URL, then
			// path, then "?contentType=data".
			URL document = new URL( repository.toString()+path+"?contentType=data");
			getAppletContext().showDocument(document);
			
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}
