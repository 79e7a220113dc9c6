/*
 * Lets the user pick one node type definition from a two-level tree. The definitions are given
 * directly or fetched from the server as schema XML. The array that NodeTypes returns for the URI
 * filter supplies them. Each becomes a child of an unnamed root, wrapped in a SchemaNode that
 * carries the definition. After the dialog closes, getDefinition reads the definition back from
 * the selected node's SchemaNode.
 */
package offset.nodes.client.vdialog.view.template;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.JDialog;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.view.SchemaNodeRenderer;
import offset.nodes.client.view.TreeNodeChooserDialog;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

public class TemplateChooserDialog extends TreeNodeChooserDialog {

    NodeTypeDefinition definition = null;

    public TemplateChooserDialog(JDialog parent, boolean modal, NodeTypeDefinition[] definitions) {
        super(parent, modal);
        init(buildTree(definitions));
        setCellRenderer(new SchemaNodeRenderer());
    }

    public TemplateChooserDialog(JDialog parent, boolean modal, Server server, QName uriFilter) {
        super(parent, modal);

        // All fetched definitions are wrapped in NodeTypes, and only the array it returns for
        // uriFilter is placed in the tree.
        NodeTypes types = new NodeTypes(getDefinitions(server));
        init(buildTree(types.getArray(uriFilter)));
    }

    /**
     * Sends a GetSchemas request and parses the returned schema XML with NodeTypeReader. Any
     * failure in sending or parsing is printed and gives null.
     */
    public NodeTypeDefinition[] getDefinitions(Server server) {
        GetSchemas.Request request = new GetSchemas.Request();
        GetSchemas.Response response = null;
        try {
            response = (GetSchemas.Response) server.sendRequest(request);
            InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
            NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
            return definitions;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public NodeTypeDefinition getDefinition() {
        DefaultMutableTreeNode selected = getSelectedNode();
        // With no selection there is no definition to return.
        if (selected == null)
            return null;
        SchemaNode schema = (SchemaNode) selected.getUserObject();
        NodeTypeDefinition definition = schema.getNodeType();
        return definition;
    }

    DefaultMutableTreeNode buildTree(NodeTypeDefinition[] definitions) {
        // The root carries an empty QName and no definition. Each definition becomes one direct
        // child, in array order, named by its QName.
        DefaultMutableTreeNode root = new DefaultMutableTreeNode(new SchemaNode(new QName("", ""), null, null));
        for (int i = 0; i < definitions.length; i++) {
            root.add(new DefaultMutableTreeNode(new SchemaNode(definitions[i].getName(), null, definitions[i])));
        }
        return root;
    }
}
