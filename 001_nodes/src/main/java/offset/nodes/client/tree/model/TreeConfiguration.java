/*
 * Model behind a tree editor: init receives the tree and its bars, insertNodeAt adds a node of a
 * named type under a parent, removeNode drops one, and writeTextualRepresentation renders the tree
 * into a document.
 */
package offset.nodes.client.tree.model;

import java.util.ResourceBundle;

import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;

public interface TreeConfiguration {
	
	public void init( JTree tree, JToolBar toolBar, JMenuBar menuBar);
	public Object getResult();

	public void insertNodeAt(DefaultMutableTreeNode parentNode, int position, String typeName);
	public void removeNode(DefaultMutableTreeNode node);

	public void writeTextualRepresentation(Document document, ResourceBundle bundle);
	
	public TreeNodeType[] getNodeTypes();
}
