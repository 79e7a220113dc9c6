/*
 * Shows the document's h1 to h6 headings as an outline tree and keeps it in step with the caret
 * and with edits. createTree scans the body, descends into DIVs, and nests each heading using a
 * stack of open nodes. Document events rebuild the tree and merge it into the shown one, except
 * one-character edits in paragraphs whose name does not start with h. Moving the caret selects the
 * node for the heading found from the caret's paragraph.
 */
package offset.nodes.client.editor.model;

import java.util.Stack;

import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.event.DocumentEvent;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.view.Heading;
import offset.nodes.client.editor.view.HeadingRenderer;
import offset.nodes.client.editor.view.UserCaretListener;

public class HeadingTree  extends ElementTree implements UserCaretListener {

    public HeadingTree(JEditorPane pane, JTree tree, Editor editor) {
        super(pane, tree, editor);
        tree.setCellRenderer(new HeadingRenderer());
    }

    /**
     * Builds a throwaway ParagraphModel over the pane on each call to find the paragraph and its
     * heading.
     */
    public void userSetCaret() {
        int pos = pane.getCaretPosition();
        ParagraphModel model = new ParagraphModel(new DocumentContext(pane));
        Element e = model.getRealParagraph(pos);
        e = model.findHeading(e);
        selectElement(e);
    }

    @Override
    protected DefaultMutableTreeNode findNode(DefaultMutableTreeNode parentNode, Element element) {
        if (parentNode.getUserObject() instanceof Heading) {
            if (((Heading) parentNode.getUserObject()).getElement() == element) {
                return parentNode;
            }
        }
        for (int i=0; i < parentNode.getChildCount(); i++) {
            DefaultMutableTreeNode node = findNode((DefaultMutableTreeNode) parentNode.getChildAt(i), element);
            if (node != null) {
                return node;
            }
        }
        return null;
    }

    @Override
    public DefaultMutableTreeNode createTree() {
        DefaultMutableTreeNode rootNode = null;
        Element html = pane.getDocument().getRootElements()[0];
        Element body = null;
        // Takes the first child named body of the first root element; if there is none, body stays
        // null.
        for (int i = 0; i < html.getElementCount(); i++) {
            if (html.getElement(i).getName().equals("body")) {
                body = html.getElement(i);
                break;
            }
        }
        rootNode = createPopupNode("");
        Stack path = new Stack();
        path.push(rootNode);
        createTree(path, body);
        return rootNode;
    }

    public void createTree(Stack path, Element body) {
        for (int i = 0; i < body.getElementCount(); i++) {
            Element e = body.getElement(i);
            if (e.getName().equals(HTML.Tag.DIV.toString())) {
                createTree(path, e);
            }
            // Elements h1 to h6 are headings, and the level is parsed from the rest of the name.
            if (e.getName().matches("h[1-6]")) {
                int level = getLevel(e);
                // Pops open nodes whose level, as getLevel reads it, is at least the new heading's
                // level, so the heading goes under the nearest shallower node; with open h1, h2,
                // h3 read as 1, 2, 3, a new h2 pops two nodes and is added under h1.
                while (getLevel((DefaultMutableTreeNode) path.peek()) >= level) {
                    path.pop();
                }
                DefaultMutableTreeNode parent = (DefaultMutableTreeNode) path.peek();
                DefaultMutableTreeNode child = createPopupNode(new Heading(e));
                parent.add(child);
                path.push(child);
            }
        }
    }

    /**
     * A node whose user object is not an Element counts as level 0, so the popping loop stops
     * there.
     */
    protected int getLevel(DefaultMutableTreeNode node) {
        Element heading = null;
        if (node.getUserObject() instanceof Element){
            heading = (Element) node.getUserObject();
            return getLevel(heading);
        }
        return 0;
    }

    protected int getLevel(Element e) {
        // Parses everything after the first character, e.g. h3 gives 3.
        return Integer.parseInt(e.getName().substring(1));
    }

    protected void updateTree(DocumentEvent.EventType eventType, DocumentEvent e) {
        // If this was just text not affecting a heading, don't update the tree.
        if (e.getLength() == 1 &&
                ! ((EditorDocument) e.getDocument()).getParagraphElement(e.getOffset()).getName().startsWith("h")) {
                return;
        }
        // Reached for changes longer than one character or inside a paragraph named h...; the
        // whole heading tree is rebuilt and merged into the shown one.
        DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) tree.getModel()).getRoot();
        DefaultMutableTreeNode newRoot = createTree();
        updateTree(eventType, root, newRoot);
    }

    /**
     * All three event kinds pass through the same filter and rebuild; the event type only decides
     * how updateTree handles mismatches.
     */
    public void changedUpdate(DocumentEvent e) {
        updateTree(e.getType(), e);
    }

    public void insertUpdate(DocumentEvent e) {
        updateTree(e.getType(), e);
    }

    public void removeUpdate(DocumentEvent e) {
        updateTree(e.getType(), e);
    }
}
