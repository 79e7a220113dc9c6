package offset.nodes.client.dialog.newnode.model;

import java.net.URL;

import offset.nodes.client.dialog.newnode.view.DataFolderPanel;
import offset.nodes.client.model.ServerModel;

/**
 * Offers a data folder, a folder of a node type chosen from the data schemas, as a new node type
 * with a single step asking for its name and node type.
 */
public class DataFolderNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {

	/* (non-Javadoc)
	 * @see offset.nodes.client.dialog.newnode.model.NewNodeConfigurator#getObjectType()
	 */
	public ObjectType getObjectType() {
		return new ObjectType(bundle,
				"dataFolder.name", "dataFolder.description", new Step[] {
					new Step(bundle, "dataFolder.step1.name", new DataFolderPanel(new ServerModel(service)))
				}, new ServiceProcessor(service, path) {
					public URL process() {
						NewDataFolder.Request request = new NewDataFolder.Request();
						// The wizard's type-choice step is at index 0, so this type's own steps start at 1.
						DataFolderPanel panel = (DataFolderPanel) getObjectType().getSteps()[1].getPanel();
						request.setPath(getPath());
						request.setName(panel.getFolderName());
						// Passed on in whatever form the panel gives, prefixed or {uri}localName.
						request.setPrimaryNodeType(panel.getPrimaryNodeType());
						try {
							// The response of sendRequest is not inspected here.
							ServerModel model = new ServerModel(getService());
							model.sendRequest(request);
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Null whether or not the request succeeded; an exception is only printed.
						return null;
					}
				});
	}
}
