/*
 * Builds the wizard entry for creating a folder node: one step with a FolderPanel given four
 * content types, and a processor that sends the folder name and the chosen default content type to
 * the service.
 */
package offset.nodes.client.dialog.newnode.model;

import java.net.URL;

import offset.nodes.client.chooser.model.NewFolder;
import offset.nodes.client.dialog.newnode.view.FolderPanel;
import offset.nodes.client.model.ServerModel;

public class FolderNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {
    
	/* (non-Javadoc)
	 * @see offset.nodes.client.dialog.newnode.model.NewNodeConfigurator#getObjectType()
	 */
	public ObjectType getObjectType() {
    	ContentType[] folderContentTypes = { 
        		new ContentType("", "none", "application/octet-stream", getBundle()),
        		new ContentType("binary", "binary", "application/octet-stream", getBundle()),
        		new ContentType("css", "css", "text/css", getBundle()),
        		new ContentType("html", "html", "text/html", getBundle()) };
        // service and path are captured at this call, so init must have run first.
        return new ObjectType(bundle,
        		"folder.name","folder.description",new Step[] { 
        			new Step(bundle,"folder.step1.name",new FolderPanel(folderContentTypes))
        		},new ServiceProcessor(service,path) {
        			public URL process() {
        				NewFolder.Request request = new NewFolder.Request();
        				// The wizard's type-choice step is at index 0, so this type's own steps start at 1.
        				FolderPanel panel = (FolderPanel)getObjectType().getSteps()[1].getPanel();
        				// Unlike the file case, the parent path and the new name go as separate
        				// fields rather than being joined.
        				request.setPath(getPath());
        				request.setName(panel.getFolderName());
        				request.setDefaultContentType(panel.getDefaultContentType());
        				try {

        				    // Failures are only printed; process() returns null whether or not the
        				    // request succeeded.
        				    ServerModel model = new ServerModel(getService());
        				    model.sendRequest(request);
        				} 
        				catch (Exception e) { e.printStackTrace(); }
        				return null;
        			}
        		});
    }
}
