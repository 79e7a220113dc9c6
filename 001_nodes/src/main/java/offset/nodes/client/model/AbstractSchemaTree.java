/*
 * Base for Swing tree views of a schema whose nodes carry SchemaNode or SchemaItem user objects;
 * it holds the JTree and its root node, and subclasses read both back through the getters.
 * Subclasses implement adding and removing types and their child items. To reach every node, they
 * walk the tree with processNode, which hands each child to a Processor together with a
 * ChildIterator. The callback decides whether the walk moves past the node it just handled, so it
 * can remove that node in place.
 */
package offset.nodes.client.model;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.virtual.model.SchemaItem;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public abstract class AbstractSchemaTree {

	private DefaultMutableTreeNode root;
	private JTree tree;

	/**
	 * Callback for processNode; it must call incrementIndex unless it removed the node, otherwise
	 * the loop keeps revisiting the same child.
	 */
	interface Processor {
		void process(DefaultMutableTreeNode treeNode, ChildIterator it);
	}

	/**
	 * Index-based cursor over one node's children that moves only when told to, so after a removal
	 * the index already points at the sibling that slid into place.
	 */
	class ChildIterator {
		DefaultMutableTreeNode node;
		int current = 0;

		public ChildIterator(DefaultMutableTreeNode node) {
			this.node = node;
		}

		public DefaultMutableTreeNode next() {
			if (current >= node.getChildCount())
				return null;
			return (DefaultMutableTreeNode) node.getChildAt(current);
		}

		public boolean hasMore() {
			return (current < node.getChildCount());
		}

		public void incrementIndex() {
			current++;
		}
	}

	public abstract void addChildToType(DefaultMutableTreeNode parentType, DefaultMutableTreeNode newChild, int index);

	/**
	 * Add a type at the top of the hierarchy.
	 */
	public abstract void addType(DefaultMutableTreeNode newType, int index);

	/**
	 * Walks post-order: a child's subtree is handled before the child itself, so nodes a processor
	 * inserts under that child are not visited in this walk.
	 */
	public void processNode(DefaultMutableTreeNode subTree, Processor processor) {
		ChildIterator it = new ChildIterator(subTree);
		while (it.hasMore()) {
			DefaultMutableTreeNode currentNode = it.next();
			processNode(currentNode, processor);
			processor.process(currentNode, it);
		}
	}

	public abstract void removeChildFromType(DefaultMutableTreeNode type, final DefaultMutableTreeNode child);

	/**
	 * Remove a type at the top of the hierarchy.
	 */
	public abstract void removeType(DefaultMutableTreeNode oldType);

	/**
	 * Matches by node type name; a node whose user object is not a SchemaNode, such as a root
	 * without one, never matches.
	 */
	protected boolean hasType(DefaultMutableTreeNode node, NodeTypeDefinition type) {
		if (!(node.getUserObject() instanceof SchemaNode)) {
			return false;
		}
		SchemaNode schemaType = (SchemaNode) node.getUserObject();
		return schemaType.getNodeType().getName().equals(type.getName());
	}

	/**
	 * Compares qualified names; user objects that are not SchemaItems never match.
	 */
	protected boolean hasName(DefaultMutableTreeNode node, QName name) {
		if (!(node.getUserObject() instanceof SchemaItem)) {
			return false;
		}
		SchemaItem schemaType = (SchemaItem) node.getUserObject();
		return schemaType.getName().equals(name);
	}

	public DefaultMutableTreeNode getRoot() {
		return root;
	}

	public void setRoot(DefaultMutableTreeNode root) {
		this.root = root;
	}

	public JTree getTree() {
		return tree;
	}

	public void setTree(JTree tree) {
		this.tree = tree;
	}
}
