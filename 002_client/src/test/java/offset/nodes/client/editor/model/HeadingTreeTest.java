/*
 * Builds a heading tree from an HTML pane and checks its nesting through a compact bracket outline
 * of the node labels.
 */
package offset.nodes.client.editor.model;

import static org.junit.Assert.assertEquals;

import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.Test;

/**
 * The heading tree outlines h1 to h6 by level; other body elements, such as a rule, are no
 * headings.
 */
public class HeadingTreeTest {

    @Test
    public void outlineOfPageWithRule() {
        JEditorPane pane = new JEditorPane("text/html",
                "<html><body><h1>A</h1><hr><h2>B</h2><div><h3>C</h3></div><h1>D</h1></body></html>");

        DefaultMutableTreeNode root = new HeadingTree(pane, new JTree(), null).createTree();

        // A (h1) holds B (h2), and B holds C (h3) even though C sits inside a div; the hr adds no
        // node, and D (h1) is A's sibling.
        assertEquals("[A[B[C]], D]", outline(root));
    }

    /**
     * Lists a node's children as "[x, y]" with trimmed labels, putting each non-leaf child's own
     * outline right after its label; a node with no children gives "[]".
     */
    static String outline(DefaultMutableTreeNode node) {
        StringBuilder buf = new StringBuilder();
        for (int i = 0; i < node.getChildCount(); i++) {
            DefaultMutableTreeNode child = (DefaultMutableTreeNode) node.getChildAt(i);
            if (i > 0)
                buf.append(", ");
            buf.append(child.getUserObject().toString().trim());
            if (child.getChildCount() > 0)
                buf.append(outline(child));
        }
        return "[" + buf + "]";
    }
}
