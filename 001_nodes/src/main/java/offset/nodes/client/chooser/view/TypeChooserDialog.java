/*
 * A dialog that shows a TypeChooserPanel of node type definitions and reports the type the user
 * picks. The definitions come either directly from the caller or from the server, which returns
 * them as schema XML that is parsed here. The dialog then acts as the panel's container, so the
 * panel can enable OK once a type is chosen.
 */
package offset.nodes.client.chooser.view;

import java.awt.Frame;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;

import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

public class TypeChooserDialog extends SimpleDialog implements ActivePanelContainer {

    TypeChooserPanel panel;

    public TypeChooserDialog(JFrame parent, boolean modal, Server model) {
        super(parent, modal);
        // getDefinitions runs before the panel exists. Its result, possibly null, goes straight
        // into NodeTypes.
        addContent(panel = new TypeChooserPanel(new NodeTypes(getDefinitions(model))));
        init();
    }

    public TypeChooserDialog(JFrame parent, boolean modal, Server model, QName uriFilter) {
        super(parent, modal);
        addContent(panel = new TypeChooserPanel(new NodeTypes(getDefinitions(model)), uriFilter));
        init();
    }

    public TypeChooserDialog(Frame parent, boolean modal, Server model, QName uriFilter) {
        super(parent, modal);
        addContent(panel = new TypeChooserPanel(new NodeTypes(getDefinitions(model)), uriFilter));
        init();
    }

    public TypeChooserDialog(JFrame parent, boolean modal, NodeTypeDefinition[] definitions) {
        super(parent, modal);
        addContent(panel = new TypeChooserPanel(new NodeTypes(definitions)));
        init();
    }

    /**
     * Every constructor calls this after addContent, since it uses the panel. OK stays disabled
     * until the panel enables it through this container.
     */
    protected void init() {
        setSize(500, 300);
        enableOkButton(false);
        panel.setContainer(this);
        panel.initFocus();
    }

    public String getSelectedType() {
        return panel.getSelectedType();
    }

    public void setSelectedType(String type) {
        panel.setSelectedType(type);
    }

    public NodeTypeDefinition getDefinition() {
        return panel.getSelectedDefinition();
    }

    public NodeTypeDefinition[] getDefinitions(Server model) {
        try {
            GetSchemas.Request request = new GetSchemas.Request();
            GetSchemas.Response response = null;
            response = (GetSchemas.Response) model.sendRequest(request);
            // getBytes turns the XML string into bytes with the platform's default charset before
            // the reader parses them.
            InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
            NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
            return definitions;
        } catch (Exception ex) {
            // Any failure in the request or the parsing is logged and yields null instead of
            // throwing.
            Logger.getLogger(TypeChooserDialog.class.getName()).log(Level.SEVERE, null, ex);
        }
        return null;
    }
}
