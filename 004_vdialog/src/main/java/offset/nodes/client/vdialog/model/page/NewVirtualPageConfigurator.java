/*
 * Defines a one-step wizard type that creates a new virtual page and can open its instance for
 * editing. The step panel gives the page name, node type and edit choice; the processor sends a
 * CreateNewVirtualPage request for the current path and, when editing was chosen and creation
 * succeeded, returns an edit URL. A null result means no page is opened.
 */
package offset.nodes.client.vdialog.model.page;

import java.net.URL;

import offset.nodes.client.dialog.newnode.model.AbstractNewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.newnode.model.ObjectType;
import offset.nodes.client.dialog.newnode.model.ServiceProcessor;
import offset.nodes.client.dialog.newnode.model.Step;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.vdialog.view.page.NewVirtualPagePanel;

public class NewVirtualPageConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {
    public ObjectType getObjectType() {
        return new ObjectType(
            getBundle(),
            "objectType.virtualPage.name",
            "objectType.virtualPage.description",
            new Step[]
            {
			new Step(getBundle(),"virtualPage.step1.name", 
					 new NewVirtualPagePanel(new ServerModel(getService())))
            }
            ,new ServiceProcessor(getService(), getPath()) {
                public URL process() {
                    URL result = null;

                    try {
                        // The wizard's type-choice step is at index 0, so this type's own steps start at 1.
                        NewVirtualPagePanel newPagePanel = (NewVirtualPagePanel)getObjectType().getSteps()[1].getPanel();
            			
                        CreateNewVirtualPage.Request request = new CreateNewVirtualPage.Request();
            			request.setPath(getPath());
            			request.setName(newPagePanel.getVirtualPageName());
            			// Path comes from the configurator, while name and node type come from the
            			// step panel.
            			request.setNodeType(newPagePanel.getNodeType());
            			            			
            			ServerModel model = new ServerModel(getService());
            			CreateNewVirtualPage.Response response = (CreateNewVirtualPage.Response)model.sendRequest(request);
            			
            			// result 1 means the page was created
            			if (newPagePanel.doEdit() && response.getResult() == 1) {
            				// With path "/a" and name "p", this appends "/a/p/nodes:instance" to
            				// the repository URL, pointing at the new page's instance node.
            				String url = NewVirtualPageConfigurator.this.getRepository().toString() + request.getPath() + "/" + request.getName() + "/" + "nodes:instance";
                			// Adds edit=true so the instance opens in edit mode.
                			url = HttpUtils.addParameter(url, "edit", Boolean.TRUE.toString().toLowerCase());
                			result = new URL(url);
            			}
                    } catch (
                        Exception e) {
                        // Any failure is printed and leaves result null, so no URL is returned.
                        e.printStackTrace();
                    }

                    return result;
                }
            });
    }
}
