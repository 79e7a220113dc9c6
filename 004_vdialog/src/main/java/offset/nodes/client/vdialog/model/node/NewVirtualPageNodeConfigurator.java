/*
 * Defines a one-step wizard type that creates a new node from a virtual page and can open it for
 * editing. The step panel collects the name, node type, edit choice and instance UUID; on
 * completion the processor sends a NewNode request for the current path and, when editing was
 * chosen, builds a repository URL for the editor. A null result means no page is opened.
 */
package offset.nodes.client.vdialog.model.node;

import java.net.URL;

import offset.nodes.client.chooser.model.NewNode;
import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.vdialog.view.node.NewNodeFromVirtualPagePanel;

public class NewVirtualPageNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {
    public ObjectType getObjectType() {
        return new ObjectType(
            getBundle(),
            "objectType.virtualNode.name",
            "objectType.virtualNode.description",
            new Step[]
            {
			new Step(getBundle(),"virtualNode.step1.name", 
					 new NewNodeFromVirtualPagePanel(new ServerModel(getService())))
            }
            ,new ServiceProcessor(getService(), getPath()) {
                public URL process() {
                    URL result = null;

                    try {
            			// The wizard's type-choice step is at index 0, so this type's own steps start at 1.
            			NewNodeFromVirtualPagePanel newNodePanel = (NewNodeFromVirtualPagePanel)getObjectType().getSteps()[1].getPanel();
            			
            			NewNode.Request request = new NewNode.Request();
            			request.setPath(getPath());
            			// Name and node type come from the values the user entered in the step
            			// panel.
            			request.setName(newNodePanel.getVirtualPageName());
            			request.setNodeType(newNodePanel.getNodeType());
            			
            			ServerModel model = new ServerModel(getService());
            			NewNode.Response response = (NewNode.Response)model.sendRequest(request);
              			
            			// Without a UUID in the response there is nothing to reference, so no edit
            			// URL is produced.
            			if (newNodePanel.doEdit() && response.getUuid() != null) {
            				// The URL refers to the new node by ref and to the chosen instance by
            				// vref, and sets edit=true and contentType=virtual.
            				String url = NewVirtualPageNodeConfigurator.this.getRepository().toString();            			
                			url = HttpUtils.addParameter(url, "ref", response.getUuid());
                			url = HttpUtils.addParameter(url, "vref", newNodePanel.getInstanceUuid());                			
                			// Yields the string "true".
                			url = HttpUtils.addParameter(url, "edit", Boolean.TRUE.toString().toLowerCase());
                			url = HttpUtils.addParameter(url, "contentType", "virtual");
                			result = new URL(url);
            			}            			
            			
                    } catch (
                        Exception e) {
                        // Any failure is printed and leaves result null, so the wizard gets no
                        // URL.
                        e.printStackTrace();
                    }

                    return result;
                }
            });
    }
}
