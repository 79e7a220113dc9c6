/*
 * Registers a template object type for the new-node wizard. It has one step that shows a tree
 * configurator panel built on a NewTemplateConfiguration for the current path. Processing reads
 * the panel's text and sends it to the server in a SetTemplate request.
 */
package offset.nodes.client.vdialog.model.template;

import java.net.URL;

import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;

public class TemplateNewNodeConfigurator extends AbstractNewNodeConfigurator
		implements NewNodeConfigurator {

	public ObjectType getObjectType() {
		// Every call builds a new ObjectType, with a new panel, configuration and ServerModel.
		return new ObjectType(getBundle(), "template.name",
				"contentType.template.description", new Step[] {
						new Step(getBundle(), "template.step1.name",
								new DetailPanelTreeConfiguratorPanel(
										new NewTemplateConfiguration(
												new ServerModel(getService()),
												getRepository(), getPath()))), },
				new ServiceProcessor(getService(),
						getPath()) {

					// Any failure is printed and swallowed, and both the success path and the
					// failure path return a null URL.
					public URL process() {
						try {
							SetTemplate.Request request = new SetTemplate.Request();
							// The wizard's type-choice step is at index 0, so this type's own steps start at 1.
							DetailPanelTreeConfiguratorPanel templatePanel = (DetailPanelTreeConfiguratorPanel) getObjectType()
									.getSteps()[1].getPanel();

							request.setPath(getPath());
							// The panel's text is the serialized template definition sent to the
							// server.
							request.setTemplate(templatePanel.getText());

							ServerModel model = new ServerModel(getService());
							model.sendRequest(request);
						} catch (Exception e) {
							e.printStackTrace();
						}

						return null;
					}
				}

		);
	}
}
