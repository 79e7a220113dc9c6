/*
 * init supplies the path and URLs; getObjectType then builds the wizard entry.
 */
package offset.nodes.client.dialog.newnode.model;

import java.net.URL;

public interface NewNodeConfigurator {

	void init(String path, URL repository, URL service);

	ObjectType getObjectType();

}
