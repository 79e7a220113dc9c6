/*
 * Lets callers register a NodeObserver to be told about newly created repository nodes.
 */
package offset.nodes.server.servlet;

public interface NodeObservable {

	public void addNodeObserver(NodeObserver nodeObserver);

}
