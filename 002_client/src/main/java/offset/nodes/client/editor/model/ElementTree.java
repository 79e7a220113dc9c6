/*
 * Keeps a JTree of document elements in step with a JEditorPane. Subclasses build a fresh node
 * tree with createTree, and update installs it and registers this tree as a document listener
 * until detachFromDocument removes it. updateTree merges a newly built tree into the shown one, so
 * only changed nodes are inserted, removed or reloaded. The default action scrolls the pane to the
 * selected element's start, moves the caret there and focuses the pane.
 */
package offset.nodes.client.editor.model;

import java.awt.Rectangle;
import java.util.ResourceBundle;

import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.ViewActions;
import offset.nodes.client.editor.view.PopupTree;

public abstract class ElementTree extends PopupTree {

    JEditorPane pane;
    public ElementTree(JEditorPane pane, JTree tree, Editor editor) {
        super(tree, editor);
        this.pane = pane;
        popup = createPopupMenu(editor);
    }

    /**
     * modelToView can return null, in which case nothing scrolls; a zero width, as for a caret
     * position, is widened to 1 so that contains can report it as visible, and when scrolling, the
     * rectangle gets the full visible height.
     */
    public void scrollToDocumentPosition(int pos) throws BadLocationException {
        Rectangle r = pane.modelToView(pos);
        if (r != null) {
            if (r.width == 0) {
                r.width = 1;
            }
            Rectangle vis = pane.getVisibleRect();
            if (!vis.contains(r)) {
                r.height = vis.height;
                pane.scrollRectToVisible(r);
            }
        }
    }

    public JEditorPane getPane() {
        return pane;
    }

    /**
     * The new root is installed before the listener is added.
     */
    public void update() {
        DefaultMutableTreeNode rootNode = createTree();
        ((DefaultTreeModel) tree.getModel()).setRoot(rootNode);
        pane.getDocument().addDocumentListener(this);
        refresh();
    }

    public void detachFromDocument() {
        pane.getDocument().removeDocumentListener(this);
    }

    /**
     * Two elements count as the same when their names match, which lets updateTree keep an
     * existing node and only swap in the new element.
     */
    protected boolean elementEquals(Element e, DefaultMutableTreeNode second) {
        return e.getName().equals(getName(second));
    }

    /**
     * Walks the old children with childNode and the new children with index e, while n tracks the
     * insert position in parentNode. A match by user object or by name recurses into the pair; on
     * a mismatch, INSERT adds the new node before the current old one and REMOVE drops the old
     * one. For example, old [h1,h2] and new [h1,h3,h2] under INSERT: h1 matches, h3 is inserted at
     * 1, then h2 matches by name.
     */
    public void updateTree(DocumentEvent.EventType eventType, DefaultMutableTreeNode parentNode, DefaultMutableTreeNode newParentNode) {
        // When the shown node has no children, all new children are moved over; child 0 is taken
        // each time because insertNodeInto removes a node from its previous parent, newParentNode.
        if (parentNode.getChildCount() == 0) {
            if (newParentNode.getChildCount() > 0) {
                int count = newParentNode.getChildCount();
                for (int i = 0; i < count; i++) {
                    ((DefaultTreeModel) tree.getModel()).insertNodeInto((DefaultMutableTreeNode) newParentNode.getChildAt(0),
                            parentNode, i);
                }
            }
            return;
        }
        DefaultMutableTreeNode childNode = (DefaultMutableTreeNode) parentNode.getFirstChild();
        int e = 0;
        int n = 0;
        while (childNode != null) {
            // The new list has no child at e, so this old child has no counterpart; it is removed
            // and the walk continues with its next sibling.
            if (newParentNode.getChildCount() < (e + 1)) {
                DefaultMutableTreeNode oldNode = childNode;
                childNode = (DefaultMutableTreeNode) childNode.getNextSibling();
                ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(oldNode);
                continue;
            }
            DefaultMutableTreeNode newChildNode = (DefaultMutableTreeNode) newParentNode.getChildAt(e);
            if (!childNode.getUserObject().equals(newChildNode.getUserObject())) {
                Element before = (Element) childNode.getUserObject();
                if (elementEquals(before, newChildNode)) {
                    childNode.setUserObject(newChildNode.getUserObject());
                    ((DefaultTreeModel) tree.getModel()).reload(childNode);
                } else {
                    if (eventType == DocumentEvent.EventType.INSERT) {
                        DefaultMutableTreeNode newNode = newChildNode;
                        ((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, parentNode, n);
                        // After an insert, e does not advance because the node left newParentNode,
                        // while n moves past it, so the same old child is compared again against
                        // the next new child.
                        n++;
                        continue;
                    } else if (eventType == DocumentEvent.EventType.REMOVE) {
                        DefaultMutableTreeNode oldNode = childNode;
                        childNode = (DefaultMutableTreeNode) childNode.getNextSibling();
                        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(oldNode);
                        continue;
                    }
                }
            }
            updateTree(eventType, childNode, newChildNode);
            e++;
            n++;
            childNode = (DefaultMutableTreeNode) childNode.getNextSibling();
        }
        // Appends the remaining new children; e never advances because each insertNodeInto takes
        // the node out of newParentNode, and the shrinking count ends the loop.
        while (e < newParentNode.getChildCount()) {
            DefaultMutableTreeNode newChildNode = (DefaultMutableTreeNode) newParentNode.getChildAt(e);
            DefaultMutableTreeNode newNode = newChildNode;
            ((DefaultTreeModel) tree.getModel()).insertNodeInto(newNode, parentNode, n);
            n++;
        }
    }

    /**
     * Returns quietly when no node holds the element.
     */
    public void selectElement(Element e) {
        DefaultMutableTreeNode node = findNode(e);
        if (node == null) {
            return;
        }
        TreePath path = new TreePath(node.getPath());
        tree.setSelectionPath(path);
        tree.scrollPathToVisible(path);
    }

    /**
     * Does nothing without a selection; otherwise it scrolls first, then places the caret, then
     * focuses the pane, and any failure is only printed.
     */
    protected void gotoNode() {
        if (tree.getSelectionPath() == null) {
            return;
        }
        DefaultMutableTreeNode remove = (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
        Element element = (Element) remove.getUserObject();
        try {
            scrollToDocumentPosition(element.getStartOffset());
            pane.setCaretPosition(element.getStartOffset());
            pane.grabFocus();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected JPopupMenu createPopupMenu(Editor editor) {
        JPopupMenu menu = new JPopupMenu();
        JMenuItem selectMenuItem = new JMenuItem();
        selectMenuItem.setAction(new ViewActions.SelectElementAction(pane, tree, editor));
        selectMenuItem.setText(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("SelectElement"));
        menu.add(selectMenuItem);
        return menu;
    }

    @Override
    protected void defaultAction() {
        gotoNode();
    }
}
