/*
 * Builds the wizard entry for creating a file node: one step with a FilePanel offered a fixed list
 * of content types, plus a processor that runs when the wizard finishes. The processor reads the
 * chosen local file and sends it, with the target path and content type, to the service URL.
 */
package offset.nodes.client.dialog.newnode.model;

import java.io.File;
import java.io.FileInputStream;
import java.net.URL;

import offset.nodes.client.dialog.newnode.view.FilePanel;
import offset.nodes.client.model.ServerModel;

public class FileNewNodeConfigurator extends AbstractNewNodeConfigurator implements NewNodeConfigurator {
    
	/* (non-Javadoc)
	 * @see offset.nodes.client.dialog.newnode.model.NewNodeConfigurator#getObjectType()
	 */
	public ObjectType getObjectType() {
    	
    	ContentType[] fileContentTypes = { 
        		new ContentType("", "none", "application/octet-stream", getBundle()),
        		new ContentType("binary", "binary", "application/octet-stream", getBundle()),
        		new ContentType("css", "css", "text/css", getBundle()),
        		new ContentType("js", "js", "text/javascript", getBundle()),
        		new ContentType("html", "html", "text/html", getBundle()),
        		new ContentType("png", "png", "image/png", getBundle()),
        		new ContentType("gif", "gif", "image/gif", getBundle()),
        		new ContentType("tif", "tiff", "image/tiff", getBundle()),
        		new ContentType("jpg", "jpeg", "image/jpeg", getBundle())};
    	final FilePanel filePanel = new FilePanel();
    	filePanel.init(fileContentTypes,null);
        // service and path are read when getObjectType runs, so init must come first; the
        // ObjectType constructor links itself to this processor, which lets process() reach the
        // panel.
        return new ObjectType(bundle,
        		"file.name","file.description",new Step[] { 
        			new Step(bundle,"file.step1.name",filePanel)
        		},new ServiceProcessor(service,path) {
        			public URL process() {
        				
        				NewFile.Request request = new NewFile.Request();
        				// The wizard's type-choice step is at index 0, so this type's own steps start at 1.
        				FilePanel panel = (FilePanel)getObjectType().getSteps()[1].getPanel();
        				// Example: path /docs and file name a.css give /docs/a.css.
        				request.setPath(getPath() + "/" + panel.getFileName());
        				request.setContentType(panel.getContentType());
        				File contentFile = new File(panel.getFilePath());
        				// A missing local file ends processing before any request is built; every
        				// return in process() yields null.
        				if (!contentFile.exists())
        					return null;
        				byte[] buf = null;
        				buf = new byte[(int)contentFile.length()];
        				try {
	        				FileInputStream in = new FileInputStream(contentFile);
	        				in.read(buf);
	        				in.close();
	        				request.setContent(buf);
	        				
	        			    // Read or send failures are only printed, so the caller gets null just
	        			    // as on success.
	        			    ServerModel model = new ServerModel(getService());
	        			    model.sendRequest(request);}
	        			catch (Exception e) { e.printStackTrace(); }
        				return null;
        			}
        		});
    }
}
