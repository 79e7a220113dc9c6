package offset.nodes.client.xpath.model;

import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeConfiguration;
import offset.nodes.client.tree.model.TreeNodeType;

/**
 * Tree configuration of the value constraint of an XPath query: "and" and "or" nodes holding
 * further nodes, and expression leaves. Nodes can be inserted only after enable, i.e. once the
 * query panel has a type whose properties the expressions can use.
 */
public class ValueConstraintConfiguration implements TreeConfiguration {

    JTree tree;
    Server server;
    /**
     * The names here equal the getType values of AndNode, OrNode and ExpressionNode. getNodeType
     * returns the first type with a matching name.
     */
    TreeNodeType[] nodeTypes = { new And(), new Or(), new Expression() };
    /**
     * This stays false until enable, so insertNodeAt ignores all inserts before then.
     */
    boolean enabled = false;

    public ValueConstraintConfiguration(Server server) {
        this.server = server;
    }

    /**
     * Gives the tree an empty constraint, an "and" root without children.
     */
    public void init(JTree tree, JToolBar toolBar, JMenuBar menuBar) {
        this.tree = tree;
        // Each call replaces the model, dropping any earlier constraint tree.
        tree.setModel(new DefaultTreeModel(new DefaultMutableTreeNode(new AndNode())));
    }

    /**
     * Allows inserting nodes from now on.
     */
    public void enable() {
        enabled = true;
    }

    /**
     * Returns the root node of the constraint tree.
     */
    public Object getResult() {
        // Valid only after init has set the tree.
        return ((DefaultTreeModel) tree.getModel()).getRoot();
    }

    protected TreeNodeType getNodeType(String name) {
        for (int i = 0; i < nodeTypes.length; i++) {
            if (nodeTypes[i].getName().equals(name))
                return nodeTypes[i];
        }
        return null;
    }

    /**
     * Inserts a new node of the named type and selects it, so that the query panel fills a new
     * expression from its controls. Does nothing before enable or for an unknown type.
     */
    public void insertNodeAt(DefaultMutableTreeNode parentNode, int position, String typeName) {
        TreeNodeType nodeType = getNodeType(typeName);
        if (!enabled || nodeType == null)
            return;
        DefaultMutableTreeNode node = new DefaultMutableTreeNode(nodeType.createUserObject());
        ((DefaultTreeModel) tree.getModel()).insertNodeInto(node, parentNode, position);
        // The parent is expanded first so the new node is visible when it gets selected.
        tree.expandPath(new TreePath(parentNode.getPath()));
        tree.setSelectionPath(new TreePath(node.getPath()));
    }

    public void removeNode(DefaultMutableTreeNode node) {
        ((DefaultTreeModel) tree.getModel()).removeNodeFromParent(node);
    }

    /**
     * Writes the constraint as the XPath filter it stands for, e.g. "[(@a = 'x' or @b > 2)]".
     */
    public void writeTextualRepresentation(Document document, ResourceBundle bundle) {
        XPathQueryWriter writer = new XPathQueryWriter();
        // The path constraint is empty so that only the filter part of the query is written.
        writer.setPathConstraint("");
        writer.setValueConstraint((DefaultMutableTreeNode) getResult());
        try {
            // The text is appended at the end of the document.
            document.insertString(document.getLength(), writer.getXPathQuery().trim(), null);
        } catch (BadLocationException e) {
            // On failure the document is left unchanged and only the stack trace is printed.
            e.printStackTrace();
        }
    }

    public TreeNodeType[] getNodeTypes() {
        return nodeTypes;
    }

    /**
     * Loads a tool bar and tree icon from the client view resources.
     */
    protected static Icon loadIcon(String name) {
        // The path is absolute and resolved from the root of the class path.
        return new ImageIcon(ValueConstraintConfiguration.class.getResource("/offset/nodes/client/view/resources/" + name));
    }

    class And implements TreeNodeType {

        /**
         * Each icon is loaded once, when the configuration creates its node types.
         */
        Icon icon = loadIcon("and.png");

        public String getName() {
            return "and";
        }

        public Icon getIcon() {
            return icon;
        }

        public TreeNodeUserObject createUserObject() {
            return new AndNode();
        }

        public boolean canAccept(String type) {
            // And and or nodes accept every node type, including further and and or nodes.
            return true;
        }
    }

    class Or implements TreeNodeType {

        Icon icon = loadIcon("or.png");

        public String getName() {
            return "or";
        }

        public Icon getIcon() {
            return icon;
        }

        public TreeNodeUserObject createUserObject() {
            return new OrNode();
        }

        public boolean canAccept(String type) {
            // And and or nodes accept every node type, including further and and or nodes.
            return true;
        }
    }

    class Expression implements TreeNodeType {

        Icon icon = loadIcon("expression.png");

        public String getName() {
            return "expression";
        }

        public Icon getIcon() {
            return icon;
        }

        public TreeNodeUserObject createUserObject() {
            return ExpressionNode.createEmpyExpression();
        }

        /**
         * An expression is a leaf.
         */
        public boolean canAccept(String type) {
            return false;
        }
    }
}
