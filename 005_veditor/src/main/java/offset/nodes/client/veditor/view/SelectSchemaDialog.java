/*
 * Lets the user pick a schema node or property in a TreeNodeChooserDialog and records the chosen
 * object, a query path for it and a return status. In SCHEMA_NEW mode the tree lists the node
 * types of two namespaces. Otherwise the constructor first walks the selected structure tree to
 * collect paths already mapped by n-data attributes, and the chooser shows the type named by the
 * first path, rendered with those paths marked. Results are stored through setResult only when the
 * chooser reports RET_OK; otherwise the status stays RET_CANCEL and the name and object stay null.
 */
package offset.nodes.client.veditor.view;

import java.util.LinkedList;
import java.util.List;

import javax.swing.JTree;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeNode;

import offset.nodes.client.model.HierarchyTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.view.MappedSchemaNodeRenderer;
import offset.nodes.client.view.SchemaNodeRenderer;
import offset.nodes.client.view.TreeNodeChooserDialog;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.SchemaProperty;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public class SelectSchemaDialog {
    
    /**
     * The constructor reads this tree's current selection, so a selection must exist in both
     * modes; getSelectionPath returns null otherwise.
     */
    JTree structure;
    NodeTypes types;
    SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
    /**
     * Element 0 is the root query, followed by the paths mapped beneath it; it is empty when no
     * root query is found. showExtendedType replaces it with prefix-stripped copies.
     */
    String[] mappedPathes;
    
    /** A return status code - returned if no schema has been selected */
    public static final int RET_CANCEL = 0;
    /** A return status code - returned if a schema has been selected */
    public static final int RET_OK = 1;

    private int returnStatus = RET_CANCEL;
    
    /**
     * show treats any value other than SCHEMA_NEW as the extended mode.
     */
    public static final int SCHEMA_NEW = 1;
    public static final int SCHEMA_EXTENDED = 2;
    
    private int schemaType = SCHEMA_NEW;
    
    /**
     * Receives the query string built by show rather than a bare type name.
     */
    String schemaName = null;
    Object schemaObject = null;
    
    public SelectSchemaDialog(JTree structure, NodeTypes types, int schemaType) {
        this.structure = structure;
        this.types = types;
        this.schemaType = schemaType;
        mappedPathes = getMappedPathes(structure);
    }
        
    public void show() {
        if (schemaType == SCHEMA_NEW) {
            showNewType();
        } else {
            showExtendedType();
        }
    }
    
    /**
     * Puts one hierarchical subtree per definition under an unlabeled root node.
     */
    protected DefaultMutableTreeNode setupNewTree(NodeTypeDefinition[] definitions) {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode();
        for (int i=0; i < definitions.length; i++) {
            root.add(HierarchyTree.setupHierarchicalTree(definitions[i].getName(), definitions[i], null, types, true, true));
        }
        return root;
    }
    
    /**
     * Recurses through the structure tree. An Element whose n-data starts with rootPath adds
     * rootPath plus its cleaned last segment, and its children extend that path. An Element whose
     * query does not start with rootPath cuts off its whole subtree. Nodes without n-data pass
     * rootPath on unchanged. rootPath is a local copy, so sibling calls are unaffected.
     */
    protected void findMappedPathes(DefaultMutableTreeNode node, String rootPath, List mappedPathes) {
        if (node.getUserObject() != null && 
            node.getUserObject() instanceof Element) {
            Element e = (Element)node.getUserObject();
            String query = (String)getDefinedAttribute(e,"n-data");
            if (query != null) {
                if (query.startsWith(rootPath)) {
                    String name = query.substring(rootPath.length());
                    // Example with rootPath "a" and query "a/b[1]": the remainder "/b[1]" loses
                    // its predicate, then "@" and "/", giving "b", so "a/b" is added. The pattern
                    // is greedy, so "/x[1]/y[2]" collapses to "x".
                    name = name.replaceAll("\\[.*\\]", "");
                    name = name.replaceAll("@", "");
                    name = name.replaceAll("/", "");
                    rootPath += "/"+name;
                    mappedPathes.add(rootPath);
                } else {
                    return;
                }
            }
        }
        for (int i=0; i < node.getChildCount(); i++) {
            findMappedPathes((DefaultMutableTreeNode)node.getChildAt(i), rootPath, mappedPathes);
        }
    }
    
    /**
     * Returns null when the attribute is undefined; callers cast the result to String.
     */
    protected Object getDefinedAttribute(Element e, String name) {
        if (e.getAttributes().isDefined(name)) {
            return e.getAttributes().getAttribute(name);
        }
        return null;
    }
    
    /**
     * Walks up from the selected node, never counting the selected node itself, to the nearest
     * ancestor whose n-data is a root query: one with no slash, or one DataModel accepts as a
     * secondary root. That query, minus predicates, becomes element 0, and the ancestor's children
     * are then scanned relative to it.
     */
    protected String[] getMappedPathes(JTree tree) {
        List mappedPathes = new LinkedList();
        DefaultMutableTreeNode selected = (DefaultMutableTreeNode)tree.getSelectionPath().getLastPathComponent();
        DefaultMutableTreeNode node = selected;
        DefaultMutableTreeNode root = null;
        while (node != null) {
            if (node.getUserObject() instanceof Element) {
                Element e = (Element)node.getUserObject();
                String query = (String)getDefinedAttribute(e, "n-data");
                if (query != null) {
                    //is a root query
                    if ((query.indexOf("/") < 0 || DataModel.isSecondaryQueryRoot(query)) && node != selected) {
                        if (query.indexOf("[") >= 0) {
                            // Example: "book[@id='1']" becomes "book".
                            query = query.replaceAll("\\[.*\\]","");
                        }
                        root = node;
                        mappedPathes.add(query);
                        break;
                    }
                }
            }
            node = (DefaultMutableTreeNode)node.getParent();
        }
        if (root == null) {
            // There is no root query ancestor, so nothing is mapped.
            return new String[0];
        }
        for (int i=0; i < root.getChildCount(); i++) {
            findMappedPathes((DefaultMutableTreeNode)root.getChildAt(i), (String)mappedPathes.get(0), mappedPathes);
        }
        return (String[])mappedPathes.toArray(new String[mappedPathes.size()]);
    } 
    
    /**
     * Joins the toString of every node from the tree root down to this node with "/", for example
     * root "A" with child "b" gives "A/b".
     */
    protected String getPath(DefaultMutableTreeNode node) {
        TreeNode[] path = node.getPath();
        StringBuffer buf = new StringBuffer();
        for (int i=0; i < path.length; i++) {
            buf.append(path[i].toString());
            if (i+1<path.length) {
                buf.append("/");
            }
        }
        return buf.toString();
    }
    
    /**
     * Returns the prefix up to the slash that follows "/secondary": "/secondaryFoo/x" gives
     * "/secondaryFoo", and "/secondary/x" gives "/secondary". Such a slash must exist, because
     * indexOf returning -1 makes substring throw.
     */
    protected String getSecondaryQuery(String path) {
        if (!path.startsWith("/secondary")) {
            return null;
        }
        return path.substring(0, path.indexOf("/", "/secondary".length()));
    }
    
    /**
     * Returns the rest after that slash, "/secondaryFoo/x/y" giving "x/y"; other paths are
     * returned unchanged.
     */
    protected String getPath(String secondaryQuery) {
        if (!secondaryQuery.startsWith("/secondary")) {
            return secondaryQuery;
        }
        return secondaryQuery.substring(secondaryQuery.indexOf("/", "/secondary".length()) + 1);
    }
    
    protected String[] getPathes(String[] secondaryQueries) {
        String[] pathes = new String[secondaryQueries.length];
        for (int i=0; i < secondaryQueries.length; i++) {
            pathes[i] = getPath(secondaryQueries[i]);
        }
        return pathes;
    }
    
    /**
     * If the root path is secondary, all mapped paths lose their prefix, so the renderer compares
     * plain paths. The type is named by the last segment of the root path; an unknown type returns
     * silently, leaving RET_CANCEL.
     */
    private void showExtendedType() {
        String secondaryQuery = getSecondaryQuery(mappedPathes[0]);
        if (secondaryQuery != null) {
            mappedPathes = getPathes(mappedPathes);
        }
        String nodeTypeName = namespaces.toQNameString(lastComponent(mappedPathes[0]));
        NodeTypeDefinition nodeType = types.get(QName.valueOf(nodeTypeName));
        if (nodeType == null) {
            return;
        }
        
        TreeNodeChooserDialog chooser  = new TreeNodeChooserDialog(null, true, 
            HierarchyTree.setupHierarchicalTree(QName.ANY_NAME, nodeType, null, types, true, true));
        chooser.setCellRenderer(new MappedSchemaNodeRenderer(mappedPathes));
        chooser.setVisible(true);
        if (chooser.getReturnStatus() == TreeNodeChooserDialog.RET_OK) {
            DefaultMutableTreeNode selected = chooser.getSelectedNode();
            String query = "";
            // A property gives its parent's path plus "/@" and the name, for example "A/b" and
            // "title" give "A/b/@title". A node gives its parent's path plus "/" and the name, or
            // just its name when it is the root. Any other user object leaves the query empty.
            if (selected.getUserObject() instanceof SchemaProperty) {
                query = getPath((DefaultMutableTreeNode)selected.getParent())+"/@"+selected.toString();
            } else if (selected.getUserObject() instanceof SchemaNode) {
                if (selected.getParent() != null) {
                    query = getPath((DefaultMutableTreeNode)selected.getParent())+"/"+selected.toString();
                } else {
                    query = selected.toString();
                }
            }
            if (secondaryQuery != null) {
                // Restores the stripped prefix, for example "/secondaryFoo/A/b/@title".
                query = secondaryQuery +""+"/"+query;
            }
            setResult(SelectSchemaDialog.RET_OK, selected.getUserObject(), query);
        }
    }
    
    private void showNewType() {
        // The types come from the two namespace URIs, each given with an empty local part.
        TreeNodeChooserDialog chooser  = new TreeNodeChooserDialog(null, true, 
                setupNewTree(types.getArray(new QName[]{new QName("http://offset.nodes.com/data/1.0",""), new QName("http://www.nodes.de/nodes/1.0","")})));
        chooser.setCellRenderer(new SchemaNodeRenderer());
        chooser.setVisible(true);
        if (chooser.getReturnStatus() == TreeNodeChooserDialog.RET_OK) {
            DefaultMutableTreeNode selected = chooser.getSelectedNode();
            String query = "";
            // Only a SchemaNode selection yields a name; any other selection still sets RET_OK,
            // with an empty query.
            if (selected.getUserObject() instanceof SchemaNode) {
                query = selected.toString();
            }
            setResult(SelectSchemaDialog.RET_OK, selected.getUserObject(), query);
        }        
    }
    
    protected void setResult(int returnStatus, Object schemaObject, String schemaName) {
        setReturnStatus(returnStatus);
        setSchemaObject(schemaObject);
        setSchemaName(schemaName);
    }

    public Object getSchemaObject() {
        return schemaObject;
    }

    public void setSchemaObject(Object schemaObject) {
        this.schemaObject = schemaObject;
    }

    public void setSchemaName(String schemaName) {
        this.schemaName = schemaName;
    }

    public String getSchemaName() {
        return schemaName;
    }

    public int getSchemaType() {
        return schemaType;
    }
    
    /**
     * "a/b/c" gives "c", a path with no slash is returned whole, and a trailing slash gives "".
     */
    protected String lastComponent(String path) {
        int index = path.lastIndexOf("/");
        if (index < 0) {
            return path;
        }
        return path.substring(index+1);
    }

    public int getReturnStatus() {
        return returnStatus;
    }

    public void setReturnStatus(int returnStatus) {        
        this.returnStatus = returnStatus;
    }
}
