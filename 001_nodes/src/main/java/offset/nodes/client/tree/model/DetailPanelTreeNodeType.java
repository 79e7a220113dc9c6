/*
 * A tree node type that also supplies the detail panel for its nodes.
 */
package offset.nodes.client.tree.model;

import javax.swing.JPanel;

public interface DetailPanelTreeNodeType extends TreeNodeType {
	public JPanel getDetailPanel();
}
