/*
 * Marks mapped schema tree cells by icon: a node counts as mapped when its root-first path, joined
 * with slashes, equals an entry of the constructor's array. The superclass prepares the label,
 * then the mapped flag and whether the user object is a SchemaProperty choose among four icons.
 */
package offset.nodes.client.view;

import java.awt.Component;
import java.util.Stack;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.virtual.model.SchemaProperty;

/**
 * Node renderer for the schema tree view, which indicates which nodes are mapped.
 */
public class MappedSchemaNodeRenderer extends SchemaNodeRenderer {
	/**
	 * Full paths compared exactly against getPath output; the array must be non-null, while null
	 * entries are skipped.
	 */
	String[] pathes;

	static ImageIcon mappedNodeIcon = new ImageIcon(MappedSchemaNodeRenderer.class.getResource("/offset/nodes/client/view/resources/sc_mapped.png"));
	static ImageIcon mappedPropertyIcon = new ImageIcon(MappedSchemaNodeRenderer.class.getResource("/offset/nodes/client/view/resources/sc_mapped_property.png"));
	
	public MappedSchemaNodeRenderer(String[] pathes) {
		this.pathes = pathes;
	}
	
	public Component getTreeCellRendererComponent(JTree tree,
		      Object value, boolean sel, boolean expanded, boolean leaf, int row,
		      boolean hasFocus) {
		// setIcon below replaces whatever icon the superclass set; value must be a
		// DefaultMutableTreeNode.
		Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
		
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
		if( isMapped(treeNode) ) {
			// Check if it is a property.
			if( treeNode.getUserObject() instanceof SchemaProperty ) {
				setIcon(mappedPropertyIcon);
			} else {
				setIcon(mappedNodeIcon);
			}
		} else {
			// Check if it is a property.
			if( treeNode.getUserObject() instanceof SchemaProperty ) {
				setIcon(propertyIcon);
			} else {
				setIcon(nodeIcon);
			}
		}
		return ret;
	}
	
	/**
	 * Pushes the node and each ancestor, then pops so the root comes first; for root a, child b,
	 * leaf c this gives a/b/c.
	 */
	protected String getPath(DefaultMutableTreeNode node) {
		Stack reverse = new Stack();
		while( node != null ) {
			reverse.push(node);
			node = (DefaultMutableTreeNode) node.getParent();
		}
		
		StringBuffer buf = new StringBuffer();
		while( reverse.size() > 0 ) {
			buf.append(reverse.pop().toString());
			if( reverse.size() > 0 ) {
				buf.append("/");
			}
		}
		return buf.toString();
	}
	
	protected boolean isMapped(DefaultMutableTreeNode node) {
		boolean result = false; 
		String path = getPath(node);
		for(int i=0; i<pathes.length; i++) {
			if( pathes[i] != null && pathes[i].equals(path) ) {
				return true;
			}
		}
		return result;
	}
}
