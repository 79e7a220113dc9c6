/*
 * Panel container that can also carry out its confirming action.
 */
package offset.nodes.client.model;

public interface ActivePanelContainer extends PanelContainer {
	public void executeOk();
}
