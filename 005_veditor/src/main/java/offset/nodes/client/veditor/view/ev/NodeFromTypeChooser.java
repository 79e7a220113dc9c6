/*
 * Lets the user pick a repository node of the type named by the nearest enclosing n-schema
 * element, then copies that node's data into the element's subtree. setContext takes the server
 * URL from the model's "uploadTo" property and lists nodes of the type through
 * QueryResultChooserDialog. It fetches the chosen node by UUID with getNode and hands it to
 * updateSchemaTree. updateSchemaTree rewrites the schema element with an n-primary-reference
 * attribute holding the UUID. substituteContent fills each bound descendant from the node's
 * properties or child nodes. NodeToTypeChooser reuses this flow and overrides only
 * updateSchemaTree.
 */
package offset.nodes.client.veditor.view.ev;

import java.io.ByteArrayInputStream;
import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import offset.nodes.client.chooser.model.GetNodeByUuid;
import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.virtual.model.jcr.NodeReader;
import offset.nodes.client.virtual.model.jcr.QName;

public class NodeFromTypeChooser implements DataElementView {
    /**
     * Set by setContext and read by updateSchemaTree and substituteContent through the virtual
     * block's model.
     */
    DataElementViewContext context = null;

    public int getResult() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setContext(DataElementViewContext context) {
        try {
            this.context = context;
            Map properties = context.getVirtualBlock().getModel().getProperties();
            String serverUrl = (String)properties.get("uploadTo");
            ServerModel server = new ServerModel(new URL(serverUrl));

            Element schema = getSchemaElement(context.getElement());
            String nodeType = getNodeTypePrefixName(schema);
            // For an n-schema value of "my:order" the query is "//element(*,my:order)", which
            // matches nodes of that type anywhere in the repository.
            String typePath = "//element(*,"+nodeType+")";
            QueryResultChooserDialog dialog = new QueryResultChooserDialog( new JFrame(),
                    true, server, typePath);
            dialog.setVisible(true);
            // Any nonzero dialog result ends the call without changing the document.
            if (dialog.getResult() != 0)
                return;
            String uuid = dialog.getUuid();
            // se foi selecionado algo, atualiza conteúdo
            if (uuid != null) {
                Node node = getNode(server, uuid);
                updateSchemaTree(schema, node, uuid);
            } else {
                new JOptionPane();
                JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("selectNode.invalidNode") );
            }
        } catch (Exception ex) {
            Logger.getLogger(NodeFromTypeChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Builds the replacement markup from a copy of the schema element's attributes with
     * n-primary-reference set to the UUID. Each child is rendered by substituteContent, starting
     * from the schema element's data path as the node name. The whole schema element is then
     * replaced in one setOuterHTML call.
     */
    protected void updateSchemaTree(Element schemaElement, Node node, String uuid) throws Exception {
        // update vars
        DataModel model = context.getVirtualBlock().getModel();
        // append new value
        StringBuffer buf = new StringBuffer();
        SimpleAttributeSet atts = new SimpleAttributeSet(schemaElement.getAttributes());
        atts.addAttribute("n-primary-reference", uuid);
        buf.append(model.getStartTag(atts));
        for (int i=0; i<schemaElement.getElementCount(); i++) {
            buf.append(substituteContent(schemaElement.getElement(i), node, model.getData(schemaElement)));
        }
        buf.append(model.getEndTag(atts));
        model.setOuterHTML(schemaElement, buf.toString());
    }

    protected String substituteContent(Element e, Node node, String nodeName) throws Exception {
        StringBuffer buf = new StringBuffer();
        DataModel model = context.getVirtualBlock().getModel();
        // Attributes and binding are read from the matching HTML element, not from e itself.
        e = model.getHtmlElement(e);
        AttributeSet atts = e.getAttributes();
        buf.append(model.getStartTag(atts));
        if (model.hasData(e)) {
            String data = model.getDataPath(e);
            if (!data.startsWith(nodeName)) {
                return model.getOuterHTML(e);
            }
            // Removes nodeName and the following "/": for "order/@total", nodeName "order" has
            // length 5, so the substring from 6 is "@total".
            data = data.substring(nodeName.length()+1);
            // get node data
            if (data.startsWith("@")) {
                String propertyValue;
                // The property whose local name is QName.NAME_PROPERTY's local name is filled with
                // the node's name. Every other property uses its string value.
                if (data.substring(1).equals(QName.NAME_PROPERTY.getLocalName()))
                    propertyValue = node.getName();
                else
                    propertyValue = node.getProperty(data.substring(1)).getString();
                buf.append(propertyValue);
                buf.append(model.getEndTag(atts));
                return buf.toString();
            } else {
                // Only the first path step is followed here; deeper steps are resolved by the
                // recursive calls with the extended nodeName.
                int end = data.indexOf("/");
                if (end>=0)
                    data = data.substring(0, end);
                node = node.getNode(data);
                nodeName = nodeName + "/" + data;
                if (model.isLeaf(e))
                    throw new Exception("hurray");
            }
        }
        // Unbound leaves keep their current content between their tags. Other elements are rebuilt
        // from their recursively substituted children.
        if (model.isLeaf(e)) {
            buf.append(model.getContent(e));
            buf.append(model.getEndTag(atts));
            return buf.toString();
        } else {
            for (int i=0; i<e.getElementCount(); i++) {
                buf.append(substituteContent(e.getElement(i), node, nodeName));
            }
            buf.append(model.getEndTag(atts));
        }
        return buf.toString();
    }

    /**
     * Sends a GetNodeByUuid request and parses the node markup in the response with NodeReader.
     * getBytes uses the platform default charset.
     */
    protected Node getNode(ServerModel server, String uuid) throws Exception {
        GetNodeByUuid.Request request = new GetNodeByUuid.Request();
        request.setUuid(uuid);
        GetNodeByUuid.Response response = (GetNodeByUuid.Response)server.sendRequest(request);
        NodeReader reader = new NodeReader();
        Node node = reader.read(new ByteArrayInputStream( response.getNode().getBytes() ));
        return node;
    }

    /** Get closest element with schema information */
    protected Element getSchemaElement(Element e) {
        // Returns e itself if it has n-schema, otherwise the nearest ancestor that has it. The
        // result is null when no element up to the root defines n-schema.
        while (e!=null) {
            if (e.getAttributes().isDefined("n-schema")) {
                return e;
            }
            e = e.getParentElement();
        }
        return e;
    }

    /**
     * The n-schema value is used directly as the node type name in the query.
     */
    protected String getNodeTypePrefixName(Element schemaElement) {
        return (String)schemaElement.getAttributes().getAttribute("n-schema");
    }
}
