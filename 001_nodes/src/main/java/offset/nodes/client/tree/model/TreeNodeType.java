/*
 * Kind of tree node: a name, an icon, a factory for its user objects, and a canAccept test by type
 * name.
 */
package offset.nodes.client.tree.model;

import javax.swing.Icon;

import offset.nodes.client.model.TreeNodeUserObject;

public interface TreeNodeType {
	public String getName();
	public Icon getIcon();
	public TreeNodeUserObject createUserObject();
	public boolean canAccept(String type);

}
