/*
 * Hands CollectionExtender the configurators of its container; a container that is not a
 * NewNodeConfig fails the cast.
 */
package offset.nodes.client.dialog.newnode.model;

import java.util.Collection;

import offset.nodes.client.config.CollectionExtender;

public class NewNodeConfigCollectionExtender extends CollectionExtender {

	public Collection getCollection() {
		return ((NewNodeConfig)getContainer()).getConfigurators();
	}
}
