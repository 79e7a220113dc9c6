/*
 * Applet that lets the user edit the template at a page path and then shows that page. initUI
 * reads the service, base and path parameters. startUI opens a dialog over a template configurator
 * and, when the dialog result is 0, sends the edited text to the service with SetTemplate. Then,
 * unless sending fails, it points the browser at the page.
 */
package offset.nodes.client.vdialog.view.template;

import java.net.URL;

import javax.swing.JFrame;

import offset.nodes.client.model.ServerModel;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;
import offset.nodes.client.vdialog.model.template.EditTemplateConfiguration;
import offset.nodes.client.vdialog.model.template.SetTemplate;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.SimpleDialog;

public class EditTemplateApplet extends BaseApplet {
	URL service = null;
	URL repository = null;
	String path = null;
	@Override
	public void initUI() {
		// A malformed URL is only printed, and the field stays null.
		try {
			this.service = new URL(getParameter("service"));
			this.repository = new URL(getParameter("base"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		this.path = getParameter("path");
	}
	@Override
	public void startUI() {
		DetailPanelTreeConfiguratorPanel templatePanel = new DetailPanelTreeConfiguratorPanel(new EditTemplateConfiguration(new ServerModel(this.service), repository, path));
		templatePanel.init(null);
		SimpleDialog dialog = new SimpleDialog(new JFrame(), true, templatePanel);
		dialog.setLocation(100, 100);
		dialog.setSize(750, 500);
		dialog.setVisible(true);
		int result = dialog.getResult();
		dialog.dispose();
		try {
			if(result == 0) {
				SetTemplate.Request request = new SetTemplate.Request();
				request.setPath(this.path);
				request.setTemplate(templatePanel.getText());
				ServerModel model = new ServerModel(this.service);
				model.sendRequest(request);
			}
			// The path is appended to the repository text as it stands, so it must bring its own
			// separator.
			URL document = new URL(this.repository.toString() + path);
			getAppletContext().showDocument(document);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
