/*
 * Lets a component be given the Server it sends requests through.
 */
package offset.nodes.client.dialog.navigation.model;

import offset.nodes.client.model.Server;

public interface ServiceClient {

    public void setServer(Server server);
    
    
}
