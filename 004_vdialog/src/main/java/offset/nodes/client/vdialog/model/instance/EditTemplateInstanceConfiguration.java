/*
 * Loads an existing template instance instead of creating one from a template: setupTree asks the
 * server for the configuration stored at the path and builds the tree from it.
 */
package offset.nodes.client.vdialog.model.instance;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.model.Server;
import offset.nodes.client.virtual.model.jcr.NodeReader;
import offset.nodes.client.virtual.model.jcr.SimpleNode;

public class EditTemplateInstanceConfiguration extends NewTemplateInstanceConfiguration {

    /**
     * No name provider is passed because the overriding setupTree never asks for a template name.
     */
    public EditTemplateInstanceConfiguration(Server server, String path) {
        
        super(server, null, path);
        
    }
    
    public void setupTree() {

        GetTemplateInstance.Request request = new GetTemplateInstance.Request();

        request.setTemplateInstancePath(templateInstancePath);


        GetTemplateInstance.Response response = null;

        try {

            response = (GetTemplateInstance.Response)server.sendRequest(request);

            InputStream in = new ByteArrayInputStream(response.getConfiguration().getBytes());

            NodeReader reader = new NodeReader(new TemplateInstanceNodeFactory());

            rootNode = reader.read(in);

            ((DefaultTreeModel)tree.getModel()).setRoot(wrapNodes((SimpleNode)rootNode));

            // Row 0 is the root, so its detail panel opens first; on any failure the error is only
            // printed and the tree keeps its previous root.
            tree.setSelectionRow(0);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }
    
}
