/*
 * Builds and edits a Swing tree that shows node types as a hierarchy. Each type node lists its
 * properties and, recursively, a node for the first required primary type of each declared child
 * definition. buildTree picks as top entries the types that no given type requires as a child,
 * sorts them by local name and expands each through setupHierarchicalTree, addProperties and
 * addChildren. Because a type can appear under several parents, the instance methods apply each
 * edit to every occurrence through processNode and go through the DefaultTreeModel so the JTree is
 * notified. Expansion stops at a type already on the path above, which keeps recursive schemas
 * finite.
 */
package offset.nodes.client.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.virtual.model.SchemaItem;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.SchemaProperty;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class HierarchyTree extends AbstractSchemaTree {

	/**
	 * The tree's model must be a DefaultTreeModel with a DefaultMutableTreeNode root; all later
	 * edits go through that model.
	 */
	public HierarchyTree(JTree tree) {
		setTree(tree);
		setRoot((DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot());
	}

	/**
	 * Remove a type from all places in the hierarchy.
	 */
	public void removeType(DefaultMutableTreeNode oldType) {
		// Only SchemaNode entries that have a node type are handled; anything else is ignored.
		if (!(oldType.getUserObject() instanceof SchemaNode) || ((SchemaNode) oldType.getUserObject()).getNodeType() == null) {
			return;
		}
		final NodeTypeDefinition type = ((SchemaNode) oldType.getUserObject()).getNodeType();
		// Removes every node of that type, wherever it occurs, together with its subtree.
		processNode(getRoot(), new Processor() {
			public void process(DefaultMutableTreeNode remove, ChildIterator it) {
				if (hasType(remove, type)) {
					DefaultMutableTreeNode parent = (DefaultMutableTreeNode) remove.getParent();
					((DefaultTreeModel) getTree().getModel()).removeNodeFromParent(remove);
				} else {
					// Advances only when nothing was removed; after a removal, the next sibling
					// already sits at the current index.
					it.incrementIndex();
				}
			}

		});
	}

	/**
	 * Removes every node named like child that sits directly under a node of the given type, at
	 * each place that type occurs.
	 */
	public void removeChildFromType(DefaultMutableTreeNode type, final DefaultMutableTreeNode child) {
		if (!(type.getUserObject() instanceof SchemaNode) || ((SchemaNode) type.getUserObject()).getNodeType() == null
		    || !(child.getUserObject() instanceof SchemaItem)) {
			return;
		}
		final NodeTypeDefinition nodeType = ((SchemaNode) type.getUserObject()).getNodeType();
		final QName name = ((SchemaItem) child.getUserObject()).getName();
		processNode(getRoot(), new Processor() {

			public void process(DefaultMutableTreeNode remove, ChildIterator it) {
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) remove.getParent();
				// Top-level nodes have the root as parent, which matches only if the root holds a
				// SchemaNode of this type.
				if (hasType(parent, nodeType) && hasName(remove, name)) {
					((DefaultTreeModel) getTree().getModel()).removeNodeFromParent(remove);
				} else {
					it.incrementIndex();
				}
			}
		});
	}

	/**
	 * Add a type at the top of the hierarchy.
	 */
	public void addType(DefaultMutableTreeNode newType, int index) {
		// Entries without a SchemaNode type are ignored; the rest go straight under the root at
		// index, which insertNodeInto requires to lie between 0 and the root's child count.
		if (!(newType.getUserObject() instanceof SchemaNode) || ((SchemaNode) newType.getUserObject()).getNodeType() == null) {
			return;
		}
		((DefaultTreeModel) getTree().getModel()).insertNodeInto(newType, getRoot(), index);
	}

	/**
	 * Inserts the child under each occurrence of the type at the same index. The child object is
	 * used for the first match and copies of it for the others.
	 */
	public void addChildToType(DefaultMutableTreeNode type, final DefaultMutableTreeNode child, final int index) {
		if (!(type.getUserObject() instanceof SchemaNode) || ((SchemaNode) type.getUserObject()).getNodeType() == null) {
			return;
		}
		final NodeTypeDefinition nodeType = ((SchemaNode) type.getUserObject()).getNodeType();
		// The template is taken before child enters the tree, so every copy reflects child as it
		// was passed in.
		final DefaultMutableTreeNode template = copyNode(child);
		processNode(getRoot(), new Processor() {
			// Becomes true after the first insertion: the first match receives child itself and
			// each later match a fresh deep copy, since a node can have only one parent.
			private boolean used = false;

			public void process(DefaultMutableTreeNode node, ChildIterator it) {
				DefaultMutableTreeNode parent = (DefaultMutableTreeNode) node.getParent();
				if (hasType(node, nodeType)) {
					((DefaultTreeModel) getTree().getModel()).insertNodeInto(used ? copyNode(template) : child, node, index);
					used = true;
				}
				// Always advances, because inserting under node never removes node from its
				// parent.
				it.incrementIndex();
			}
		});
	}

	/**
	 * clone() on DefaultMutableTreeNode yields a node without parent or children that shares the
	 * user object, so children are copied recursively and the copies share user objects with the
	 * original.
	 */
	private static DefaultMutableTreeNode copyNode(DefaultMutableTreeNode node) {
		DefaultMutableTreeNode copy = (DefaultMutableTreeNode) node.clone();
		for (int i = 0; i < node.getChildCount(); i++) {
			copy.add(copyNode((DefaultMutableTreeNode) node.getChildAt(i)));
		}
		return copy;
	}

	/**
	 * Example: for types A, B and C where A declares a child requiring B, B is dropped as a root
	 * and the top node holds A and then C, each fully expanded. The top node has no user object,
	 * which also ends inPath's upward search.
	 */
	public static DefaultMutableTreeNode buildTree(NodeTypes types, NodeTypeDefinition[] nodeTypes) {
		HashSet roots = new HashSet();
		for (int i = 0; i < nodeTypes.length; i++) {
			roots.add(nodeTypes[i].getName());
		}
		for (int i = 0; i < nodeTypes.length; i++) {
			NodeTypeDefinition parent = nodeTypes[i];
			NodeDefinition[] defineds = parent.getDeclaredChildNodeDefinitions();
			for (int j = 0; j < defineds.length; j++) {
				// Only the first required primary type of each child definition counts; a type
				// named only in later positions stays a root.
				QName required = defineds[j].getRequiredPrimaryTypes()[0];
				if (roots.contains(required)) {
					roots.remove(required);
				}
			}
		}
		QName[] rootLabels = (QName[]) roots.toArray(new QName[roots.size()]);

		List<QName> rootList = new ArrayList<QName>();
		for (int i = 0; i < rootLabels.length; i++) {
			rootList.add(rootLabels[i]);
		}
		// Orders by local name alone; names that differ only by namespace compare equal here.
		Collections.sort(rootList, new Comparator() {
			public int compare(Object o1, Object o2) {
				QName n1 = (QName) o1;
				QName n2 = (QName) o2;
				return n1.getLocalName().compareTo(n2.getLocalName());
			}
		});

		DefaultMutableTreeNode top = new DefaultMutableTreeNode();
		Iterator<QName> it = rootList.iterator();
		while (it.hasNext()) {
			QName qName = (QName) it.next();
			NodeTypeDefinition childType = types.get(qName);
			top.add(setupHierarchicalTree(qName, childType, null, types));
		}
		return top;
	}

	/**
	 * Defaults: properties shown, supertype properties and children not.
	 */
	public static DefaultMutableTreeNode setupHierarchicalTree(QName name, NodeTypeDefinition type, NodeDefinition child,
	    NodeTypes types) {
		return setupHierarchicalTree(name, type, child, types, true, false, true);
	}

	public static DefaultMutableTreeNode setupHierarchicalTree(QName name, NodeTypeDefinition type, NodeDefinition child,
	    NodeTypes types, boolean showProperties) {
		return setupHierarchicalTree(name, type, child, types, showProperties, false, true);
	}

	public static DefaultMutableTreeNode setupHierarchicalTree(QName name, NodeTypeDefinition type, NodeDefinition child,
	    NodeTypes types, boolean showProperties, boolean showProperitesForSuperTypes) {
		return setupHierarchicalTree(name, type, child, types, showProperties, showProperitesForSuperTypes, true);
	}

	/**
	 * Builds under a temporary holder without user object, so the path check stops there, then
	 * clears the returned node's parent reference.
	 */
	public static DefaultMutableTreeNode setupHierarchicalTree(QName name, NodeTypeDefinition type, NodeDefinition child,
	    NodeTypes types, boolean showProperties, boolean showProperitesForSuperTypes, boolean copyNodes) {
		DefaultMutableTreeNode node = new DefaultMutableTreeNode();
		node = setupHierarchicalTree(node, name, type, child, types, showProperties, showProperitesForSuperTypes);
		node.setParent(null);
		return node;
	}

	/**
	 * Appends a node for the type to node and returns it. Because inPath starts at node, the check
	 * covers the new node's ancestors: if type X declares a child of type X, the inner X node is
	 * added, but its own children are not expanded.
	 */
	public static DefaultMutableTreeNode setupHierarchicalTree(DefaultMutableTreeNode node, QName name,
	    NodeTypeDefinition type, NodeDefinition child, NodeTypes types, boolean showProperties, boolean showProperitesForSuperTypes) {
		QName nameDesired = null;
		// A wildcard child name is shown as the type's own name.
		if (name.equals(QName.ANY_NAME)) {
			nameDesired = type.getName();
		} else {
			nameDesired = name;
		}
		SchemaNode names = new SchemaNode(nameDesired, child, type);
		DefaultMutableTreeNode myNode = new DefaultMutableTreeNode(names);
		node.add(myNode);
		if (showProperties) {
			addProperties(name, myNode, type, types, showProperitesForSuperTypes);
		}
		// Stop descending when the type already appears above, to avoid endless recursion
		if (!inPath(SimpleNamespaceRegistry.getInstance().toPrefixName(nameDesired), node)) {
			addChildren(myNode, type, types, showProperties, showProperitesForSuperTypes);
		}
		return myNode;
	}

	/**
	 * Same rule setupHierarchicalTree applies inline: a wildcard name becomes the type's name.
	 */
	protected static QName displayName(QName name, NodeTypeDefinition type) {
		if (name.equals(QName.ANY_NAME)) {
			return type.getName();
		}
		return name;
	}

	protected static void addProperties(QName name, DefaultMutableTreeNode node, NodeTypeDefinition type, NodeTypes types,
	    boolean showProperitesForSuperTypes) {
		// Supertype recursion passes a null name, so the pseudo-property is added once, at the top
		// call only.
		if (name != null && name.equals(QName.ANY_NAME)) {
			// Add the pseudo-property 'name'
			node.add(new DefaultMutableTreeNode(new SchemaProperty(QName.NAME_PROPERTY, null)));
		}
		PropertyDefinition[] properties = type.getDeclaredPropertyDefinitions();
		for (int i = 0; i < properties.length; i++) {
			node.add(new DefaultMutableTreeNode(new SchemaProperty(properties[i].getName(), properties[i])));
		}
		// Supertypes not found in types are skipped; found ones append their properties after the
		// type's own, depth-first.
		if (showProperitesForSuperTypes) {
			for (int i = 0; i < type.getSupertypes().length; i++) {
				NodeTypeDefinition superType = types.get(type.getSupertypes()[i]);
				if (superType != null) {
					addProperties(null, node, superType, types, showProperitesForSuperTypes);
				}
			}
		}
	}

	protected static void addChildren(DefaultMutableTreeNode node, NodeTypeDefinition type, NodeTypes types,
	    boolean showProperties, boolean showProperitesForSuperTypes) {
		NodeDefinition[] children = type.getDeclaredChildNodeDefinitions();
		for (int i = 0; i < children.length; i++) {
			// A definition whose first required type is unknown to types gets no node.
			NodeTypeDefinition childType = types.get((children[i]).getRequiredPrimaryTypes()[0]);
			if (childType != null) {
				node.add(setupHierarchicalTree(node, children[i].getName(), childType, children[i], types, showProperties,
				    showProperitesForSuperTypes));
			}
		}
		// Supertype children land after the type's own children, at the same level.
		if (showProperitesForSuperTypes) {
			// If we have supertypes then include their children as well
			QName[] superTypes = type.getSupertypes();
			for (QName superTypeName : superTypes) {
				NodeTypeDefinition superType = types.get(superTypeName);
				if (superType != null) {
					addChildren(node, superType, types, showProperties, showProperitesForSuperTypes);
				}
			}
		}
	}

	/**
	 * Walks upward from me until a node without user object, comparing each node's string form,
	 * which for DefaultMutableTreeNode is its user object's toString, with name.
	 */
	protected static boolean inPath(String name, DefaultMutableTreeNode me) {
		while (me.getUserObject() != null) {
			if (me.toString().equals(name)) {
				return true;
			}
			me = (DefaultMutableTreeNode) me.getParent();
		}
		return false;
	}

}
