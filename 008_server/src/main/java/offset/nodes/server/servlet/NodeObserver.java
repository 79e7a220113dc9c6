/*
 * Callback that receives a repository node when a NodeObservable reports that it was created.
 */
package offset.nodes.server.servlet;

import javax.jcr.Node;

public interface NodeObserver {

	public void nodeCreated(Node node);

}
