/*
 * Lets a component set itself up against its active panel container.
 */
package offset.nodes.client.model;

public interface Initializable {
	void init(ActivePanelContainer container);
}
