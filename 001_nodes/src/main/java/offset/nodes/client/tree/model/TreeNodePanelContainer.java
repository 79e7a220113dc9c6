/*
 * Panel container that also exposes the tree its detail panels belong to.
 */
package offset.nodes.client.tree.model;

import javax.swing.JTree;

import offset.nodes.client.model.PanelContainer;

public interface TreeNodePanelContainer extends PanelContainer {
	JTree getTree();
}
