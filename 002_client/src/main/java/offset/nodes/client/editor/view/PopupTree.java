/*
 * Gives each node of a JTree its own context menu: the tree-wide default menu plus items from
 * NodePopup matchers that accept the node. Matchers registered through addNodePopups or
 * setNodePopups are stored and applied to the whole tree, while createPopupNode applies them to
 * one new node. Each mouse release re-applies them, selects the right-clicked row, and shows the
 * selected node's menu or else the default one; a double click runs defaultAction. ItemGroupsPopup
 * builds matcher menus from groups of PopupItem actions, with separators between groups.
 */
package offset.nodes.client.editor.view;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.Action;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentListener;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.editor.Editor;

public abstract class PopupTree implements DocumentListener {
	protected JTree tree;
	/**
	 * Tree-wide default menu from createPopupMenu; it is shown when the selected node has no menu
	 * of its own, and its items head every node menu.
	 */
	protected JPopupMenu popup;

	/**
	 * Every node in the tree must be of this type, since the matcher walk and the mouse handler
	 * cast nodes to it.
	 */
	public class PopupNode extends DefaultMutableTreeNode {
		JPopupMenu popup = null;

		public PopupNode() {
			super();
		}

		public PopupNode(Object userObject) {
			super(userObject);
		}

		public String toString() {
			if (getUserObject() != null)
				return getUserObject().toString();
			else
				return super.toString();
		}

		public JPopupMenu getPopup() {
			return popup;
		}

		/**
		 * Rebuilds this node's menu from scratch: new items copying each JMenuItem of the
		 * tree-wide menu, then each item and separator of the given menu. Copies are needed
		 * because a Swing component can sit in only one container at a time. Separators in the
		 * tree-wide menu are not carried over.
		 */
		public void setPopup(JPopupMenu popup) {
			this.popup = new JPopupMenu();
			JPopupMenu treePopup = PopupTree.this.getPopup();
			int i;
			for (i = 0; i < treePopup.getComponentCount(); i++) {
				Component c = treePopup.getComponent(i);

				if (c instanceof JMenuItem) {
					JMenuItem oldItem = (JMenuItem) c;
					JMenuItem newItem = new JMenuItem();

					String text = oldItem.getText();
					newItem.setAction(oldItem.getAction());
					// setAction replaces the label with the action's name, so the original text is
					// put back afterwards.
					newItem.setText(text);

					this.popup.add(newItem);
					// When the given menu has any components, a separator follows each copied
					// tree-wide item.
					if (popup.getComponentCount() > 0)
						this.popup.addSeparator();
				}
			}
			for (i = 0; i < popup.getComponentCount(); i++) {
				Component c = popup.getComponent(i);

				if (c instanceof JMenuItem) {
					JMenuItem oldItem = (JMenuItem) c;
					JMenuItem newItem = new JMenuItem();

					String text = oldItem.getText();
					newItem.setAction(oldItem.getAction());
					newItem.setText(text);

					this.popup.add(newItem);
				} else if (c instanceof JPopupMenu.Separator) {
					this.popup.addSeparator();
				}
			}
		}
	}

	/**
	 * Callers ask isPopupNode first and call getPopup only when it returns true; ItemGroupsPopup
	 * builds its menu during that check.
	 */
	public interface NodePopup {
		boolean isPopupNode(PopupNode node);

		JPopupMenu getPopup();
	}

	/**
	 * Stays null until setNodePopups or addNodePopups runs, and refresh and setNodePopup do
	 * nothing until then.
	 */
	protected NodePopup[] nodePopups = null;

	protected MouseListener[] defaultMouseListeners;

	public PopupTree(JTree tree, Editor editor) {
		this.tree = tree;
		// createPopupMenu runs from this constructor, before any subclass field initializers, so
		// implementations cannot rely on subclass fields.
		this.popup = createPopupMenu(editor);

		tree.addMouseListener(new MouseAdapter() {
			public void mouseReleased(MouseEvent evt) {
				PopupTree.this.mouseReleased(evt);
			}
		});
	}

	public abstract DefaultMutableTreeNode createTree();

	protected String getName(DefaultMutableTreeNode node) {
		if (node.getUserObject() instanceof Element)
			return ((Element) node.getUserObject()).getName();
		else
			return "";
	}

	/**
	 * Depth-first, pre-order search comparing user objects by identity; it returns the first
	 * matching node, or null when none matches.
	 */
	protected DefaultMutableTreeNode findNode(DefaultMutableTreeNode root, Element element) {
		if (root.getUserObject() == element)
			return root;
		for (int i = 0; i < root.getChildCount(); i++) {
			DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) root.getChildAt(i), element);
			if (node != null)
				return node;
		}
		return null;
	}

	public DefaultMutableTreeNode findNode(Element e) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
		return findNode(root, e);
	}

	protected abstract JPopupMenu createPopupMenu(Editor editor);

	protected abstract void defaultAction();

	public PopupNode createPopupNode(Object userObject) {
		PopupNode node = new PopupNode(userObject);
		setNodePopup(node);
		return node;
	}

	private void mouseReleased(MouseEvent evt) {
		Component c = evt.getComponent();
		if (c != null) {
			// Re-applies the matchers first, so nodes added since the last walk also get their
			// menus.
			refresh();
			JPopupMenu popup = getPopup();

			// A right click over a row selects that row unless several rows are already selected,
			// so a multi-selection survives the click.
			if (tree.getSelectionCount() <= 1)
				if (SwingUtilities.isRightMouseButton(evt))
					if (tree.getPathForLocation(evt.getX(), evt.getY()) != null)
						tree.setSelectionPath(tree.getPathForLocation(evt.getX(), evt.getY()));
			if (tree.getSelectionCount() > 0) {
				// getSelectionPath returns the first selected path, so with a multi-selection the
				// first node's menu is used.
				PopupNode node = (PopupNode) tree.getSelectionPath().getLastPathComponent();
				if (node.getPopup() != null)
					popup = node.getPopup();
			}
			if (SwingUtilities.isRightMouseButton(evt)) {
				popup.show(c, evt.getX(), evt.getY());
			} else if (evt.getClickCount() >= 2) {
				defaultAction();
			}
		}
	}

	/**
	 * @return the popup
	 */
	public JPopupMenu getPopup() {
		return popup;
	}

	/**
	 * @param popup
	 *            the popup to set
	 */
	public void setPopup(JPopupMenu popup) {
		this.popup = popup;
	}

	// PopupItem

	/**
	 * PopupItem
	 */
	public static interface PopupItem {
		boolean isItemNode(PopupNode node);

		JMenuItem getItem();
	}

	/**
	 * Unconditional Popup Item
	 */
	public static class UnconditionalPopupItem extends AbstractPopupItem {
		public UnconditionalPopupItem(Editor editor, Action action) {
			super(editor, action);
		}

		public boolean isItemNode(PopupNode node) {
			return true;
		}
	}

	/**
	 * Item Group
	 */
	public static class ItemGroup {
		PopupItem[] items;

		public ItemGroup(PopupItem[] items) {
			this.items = items;
		}

		/**
		 * Returns the items.
		 * 
		 * @return the items
		 */
		public PopupItem[] getItems() {
			return items;
		}
	}

	public static abstract class AbstractPopupItem implements PopupItem {
		Editor editor;
		Action action;

		public AbstractPopupItem(Editor editor, Action action) {
			this.editor = editor;
			this.action = action;
		}

		/**
		 * A new item is made on each call, so each menu built by ItemGroupsPopup gets its own
		 * component for the shared action.
		 */
		public JMenuItem getItem() {
			JMenuItem item = new JMenuItem();
			item.setAction(action);
			return item;
		}
	}

	/**
	 * ItemGroupsPopup
	 */
	public static class ItemGroupsPopup implements NodePopup {
		ItemGroup[] groups;
		PopupNode node = null;
		JPopupMenu menu = null;

		public ItemGroupsPopup(ItemGroup[] groups) {
			this.groups = groups;
		}

		/**
		 * Hands over the menu built by the last successful isPopupNode and clears it, so the next
		 * check starts a fresh menu.
		 */
		public JPopupMenu getPopup() {
			JPopupMenu m = menu;
			menu = null;
			return m;
		}

		/**
		 * Adds every item whose isItemNode accepts the node, in group order, to a lazily created
		 * menu, and returns whether any was added. Example: groups A={a1,a2} and B={b1} with a1
		 * and b1 matching give a1, separator, b1.
		 */
		public boolean isPopupNode(PopupNode node) {
			int lastGroup = -1;
			for (int i = 0; i < groups.length; i++) {
				for (int j = 0; j < groups[i].getItems().length; j++) {
					if (groups[i].getItems()[j].isItemNode(node)) {
						if (menu == null)
							menu = new JPopupMenu();
						if (lastGroup >= 0 && lastGroup != i)
							menu.addSeparator();
						lastGroup = i;
						menu.add(groups[i].getItems()[j].getItem());
					}
				}
			}
			return menu != null;
		}

		public void addItemGroupsPopup(ItemGroupsPopup addItemGroupsPopup) {
			// Appends the other popup's groups after this one's: 2 existing plus 3 added gives 5,
			// with the added ones at indices 2 to 4.
			ItemGroup[] g = new ItemGroup[getGroups().length + addItemGroupsPopup.getGroups().length];
			int i;
			for (i = 0; i < getGroups().length; i++)
				g[i] = getGroups()[i];
			for (int j = 0; j < addItemGroupsPopup.getGroups().length; j++)
				g[i + j] = addItemGroupsPopup.getGroups()[j];
			setGroups(g);
		}

		/**
		 * @return the groups
		 */
		public ItemGroup[] getGroups() {
			return groups;
		}

		/**
		 * @param groups
		 *            the groups to set
		 */
		public void setGroups(ItemGroup[] groups) {
			this.groups = groups;
		}
	}

	/**
	 * Applies the matchers to this node and recursively to every descendant. Each match rebuilds
	 * the node's menu, so with several matches the last one wins, and a node no matcher accepts
	 * keeps whatever menu it had.
	 */
	protected void setNodePopups(PopupNode node, NodePopup[] nodePopups) {
		for (int i = 0; i < nodePopups.length; i++) {
			if (nodePopups[i].isPopupNode(node))
				node.setPopup(nodePopups[i].getPopup());
		}
		for (int i = 0; i < node.getChildCount(); i++)
			setNodePopups((PopupNode) node.getChildAt(i), nodePopups);
	}

	public void refresh() {
		if (nodePopups != null)
			setNodePopups(nodePopups);
	}

	/**
	 * @return the nodePopups
	 */
	public NodePopup[] getNodePopups() {
		return nodePopups;
	}

	List<NodePopup> popups = new ArrayList<NodePopup>();

	/**
	 * Merges into the first ItemGroupsPopup already registered, so through this method and
	 * addNodePopups the list holds at most one.
	 */
	public void addItemGroupsPopup(ItemGroupsPopup addItemGroupsPopup) {
		for (int i = 0; i < popups.size(); i++)
			if (popups.get(i) instanceof ItemGroupsPopup) {
				((ItemGroupsPopup) popups.get(i)).addItemGroupsPopup(addItemGroupsPopup);
				return;
			}
		popups.add(addItemGroupsPopup);
	}

	public void addNodePopups(NodePopup[] add) {
		for (int i = 0; i < add.length; i++) {
			if (add[i] instanceof ItemGroupsPopup)
				addItemGroupsPopup((ItemGroupsPopup) add[i]);
			else
				popups.add(add[i]);
		}
		// Re-walks the whole tree with the full accumulated list, not just the added matchers.
		setNodePopups(popups.toArray(new NodePopup[0]));
	}

	public void setNodePopups(NodePopup[] nodePopups) {
		if (nodePopups == null)
			return;
		this.nodePopups = nodePopups;
		setNodePopups((PopupNode) ((DefaultTreeModel) tree.getModel()).getRoot(), nodePopups);
	}

	/**
	 * Applies the stored matchers to this one node only and leaves its children unchanged.
	 */
	public void setNodePopup(PopupNode node) {
		if (nodePopups == null)
			return;
		for (int i = 0; i < nodePopups.length; i++) {
			if (nodePopups[i].isPopupNode(node))
				node.setPopup(nodePopups[i].getPopup());
		}
	}
}
