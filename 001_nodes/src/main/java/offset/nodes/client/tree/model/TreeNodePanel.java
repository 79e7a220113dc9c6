/*
 * Detail panel that is loaded with a node's user object and is told its container.
 */
package offset.nodes.client.tree.model;

import offset.nodes.client.model.TreeNodeUserObject;

public interface TreeNodePanel {

	public void setPanel(TreeNodeUserObject o);
	public TreeNodeUserObject getUserObject();
	public void setContainer(TreeNodePanelContainer container) ;
	

}
