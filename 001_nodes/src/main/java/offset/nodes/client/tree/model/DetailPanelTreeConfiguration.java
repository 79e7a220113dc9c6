/*
 * Adds per-type detail panels to a tree configuration, plus accept and cancel calls for edited
 * node types.
 */
package offset.nodes.client.tree.model;

public interface DetailPanelTreeConfiguration extends TreeConfiguration {


	public void cancelNodeModification(DetailPanelTreeNodeType nodeType);
	public void acceptNodeModification(DetailPanelTreeNodeType nodeType);
	
	public DetailPanelTreeNodeType[] getNodeTypes();

}
