/*
 * Holds the configurators that NewNodeConfiguration looks up under the bean name below; the list
 * starts empty, so an unconfigured bean offers no object types.
 */
package offset.nodes.client.dialog.newnode.model;

import java.util.ArrayList;
import java.util.Collection;

public class NewNodeConfig {

	public static final String BEAN_NEW_NODE_CONFIG = "core.newNodeConfig";

	public void setConfigurators(Collection<NewNodeConfigurator> configurators) {
		this.configurators = configurators;
	}

	public Collection<NewNodeConfigurator> getConfigurators() {
		return configurators;
	}
	
	private Collection<NewNodeConfigurator> configurators = new ArrayList<NewNodeConfigurator>();

}
