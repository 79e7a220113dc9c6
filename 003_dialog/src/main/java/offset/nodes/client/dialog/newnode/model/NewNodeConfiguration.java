/*
 * Fetches the NewNodeConfig bean, initializes each of its configurators with the same path and
 * URLs, and keeps them in order. getModel then turns them into the SetupModel's object type array.
 */
package offset.nodes.client.dialog.newnode.model;

import java.net.URL;
import java.util.ArrayList;
import java.util.LinkedList;

import offset.nodes.client.config.NodesConfig;

public class NewNodeConfiguration {

	ArrayList<NewNodeConfigurator> configurators = new ArrayList<NewNodeConfigurator>();

	/**
	 * Initializes all configured new node configurators.
	 * 
	 * @param path
	 * @param repository
	 * @param service
	 */
	public NewNodeConfiguration(String path, URL repository, URL service) {
        System.out.println("NewNodeConfiguration");
        NewNodeConfig newNodeConfig = (NewNodeConfig)NodesConfig.getBean(NewNodeConfig.BEAN_NEW_NODE_CONFIG);
		for (NewNodeConfigurator configurator: newNodeConfig.getConfigurators()) {
			configurator.init(path, repository, service);
			// For the file and folder configurators, each getObjectType call builds a new object
			// type with new panels, so the one printed here is not the one getModel returns.
			System.out.println(configurator.getObjectType().getName());
			configurators.add(configurator);
		}
	}
	
	/**
	 * @return a model with the object types of all configurators
	 */
	public SetupModel getModel() {
        LinkedList<ObjectType> objectTypes = new LinkedList<ObjectType>();
        for (NewNodeConfigurator configurator: configurators)
        	objectTypes.add(configurator.getObjectType());
        // Array order follows configurator order, which fixes each object type's index in the
        // model.
        ObjectType[] objectTypeArray = new ObjectType[objectTypes.size()];
        for (int i = 0; i < objectTypes.size(); i++)
        	objectTypeArray[i] = (ObjectType)objectTypes.get(i);
		SetupModel model = new SetupModel(objectTypeArray);
		return model;
	}
}
