/*
 * Defines the three-step wizard that creates a template instance at the current path: choose a
 * node type, choose a template for it, then review the instance tree that
 * NewTemplateInstanceConfiguration builds from that template. The processor sends the tree's text
 * back to the server as a SetTemplateInstance request.
 */
package offset.nodes.client.vdialog.model.instance;

import java.net.URL;

import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.dialog.schema.view.SelectNodeTypePanel;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;
import offset.nodes.client.vdialog.view.template.SelectTemplatePanel;

public class TemplateInstanceNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {

    public ObjectType getObjectType() {

        SelectNodeTypePanel        selectNodeTypePanel = new SelectNodeTypePanel(new ServerModel(getService()));
        // The template panel receives the node type panel, and is itself passed to the third step
        // as the NameProvider whose getObjectName gives the template path.
        SelectTemplatePanel        selectTemplatePanel = new SelectTemplatePanel(new ServerModel(getService()),selectNodeTypePanel);

        return new ObjectType(getBundle(),
            "contentType.templateFolder.name",
            "contentType.templateFolder.description",
            new Step[] { new Step(getBundle(), "templateFolder.step1.name", selectNodeTypePanel),
                         new Step(getBundle(), "templateFolder.step2.name", selectTemplatePanel),
                         new Step(getBundle(), "templateFolder.step3.name", new DetailPanelTreeConfiguratorPanel(new NewTemplateInstanceConfiguration(new ServerModel(getService()), selectTemplatePanel, getPath()), true, false))},
                         new ServiceProcessor(getService(), getPath()) {

                // Reads the text of the third step's tree panel and stores it at the wizard path;
                // errors are only printed, and the result is always null.
                public URL process() {

                    try {

                        SetTemplateInstance.Request request = new SetTemplateInstance.Request();

                        // The wizard's type-choice step is at index 0, so this type's own steps start at 1.
                        DetailPanelTreeConfiguratorPanel templateInstancePanel = (DetailPanelTreeConfiguratorPanel)getObjectType().getSteps()[3].getPanel();

                        
                        request.setTemplateInstancePath(getPath());
                        request.setConfiguration(templateInstancePanel.getText());
                        
                        // A fresh ServerModel on the same service sends the request, and its
                        // response is not inspected.
                        ServerModel model = new ServerModel(getService());
                        model.sendRequest(request);

                    } catch (Exception e) {
                        
                        e.printStackTrace();
                        
                    }

                    return null;

                }

        });

    }

}
