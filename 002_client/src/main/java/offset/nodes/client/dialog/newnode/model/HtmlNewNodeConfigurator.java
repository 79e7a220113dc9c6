/*
 * Defines the HTML page as a new-node type with one step showing an HtmlPanel, and a processor
 * that asks the server to create the page. The processor sends a NewHtmlFile request holding the
 * target path and the page name typed in the panel. When the panel asks for editing it returns the
 * new page's address with an edit parameter; when it does not, or when anything fails, it returns
 * null.
 */
package offset.nodes.client.dialog.newnode.model;

import java.net.URL;
import java.util.ResourceBundle;

import offset.nodes.client.dialog.newnode.view.HtmlPanel;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.ServerModel;

public class HtmlNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {

	ResourceBundle htmlBundle = ResourceBundle
			.getBundle("offset.nodes.client.editor.view.resources.EditorBundle");

	@Override
	public ObjectType getObjectType() {
		return new ObjectType(this.htmlBundle, "html.name",
				"html.description", new Step[] { new Step(this.htmlBundle,
						"html.step1.name", new HtmlPanel()) },
				new ServiceProcessor(this.service, this.path) {

					@Override
					public URL process() {
						NewHtmlFile.Request request = new NewHtmlFile.Request();
						HtmlPanel panel = (HtmlPanel) getObjectType()
								.getSteps()[1].getPanel();
						request.setPath(getPath());
						request.setName(panel.getPageName());
						URL result = null;
						try {
							ServerModel model = new ServerModel(getService());
							model.sendRequest(request);
							if (panel.doEdit()) {
								String resultUrl = HtmlNewNodeConfigurator.this
										.getRepository().toString()
										+ request.getPath()
										+ "/"
										+ request.getName();
								resultUrl = HttpUtils.addParameter(resultUrl,
										"edit", Boolean.TRUE.toString()
												.toLowerCase());
								result = new URL(resultUrl);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						return result;
					}
				});
	}

}
