package offset.nodes.client.dialog.chooser.view;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.dialog.chooser.model.CopyNode;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

/**
 * An applet that opens a {@link NodeChooserDialog} to copy a node in the repository.
 * This class serves as example to implement your own applet based on {@link NodeChooserDialog}.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.chooser.view.CopyNodeApplet.class" 
 *      codebase="/applets/dialog-chooser.jar" 
 *      id="z7l61z7m9z71z7q5z77z7hsz7v" 
 *      name="z7l61z7m9z71z7q5z77z7hsz7v">
 *  <param name="path" value="/offset-root/offset4-quickstart/documentation-html" />
 *  <param name="service" value="/bin/offset/service.json" />
 *  <param name="repository" value="/content/offset-root/offset4-quickstart.html" />
 *  <param name="root" value="/offset-root/offset4-quickstart/documentation-html" />
 *  <param name="filter" value="*" />
 *      
 *  <param name="java_arguments" value="-Xms256m -Xmx768m" />
 *  <param name="separate_jvm" value="true" />
 *  <param name="classloader_cache" value="false" />
 *  </object>
 * }
 * </pre>
 * 
 * <table border='1' cellpadding='5' cellspacing='0'>
 * <thead style=\"background: #f2f2ea;\">
 * <tr>
 *  <th>Parameter</th>
 *  <th>Description</th>
 *  <th>Default value</th>
 * </tr>
 * </thead>
 * <tbody>
 * <tr>
 *  <td><code>path</code></td>
 *  <td>The path of the node to be copied.</td>
 *  <td>-</td>
 * </tr>
 * <tr>
 *  <td><code>service</code></td>
 *  <td>The location of your application's json service.</td>
 *  <td>-</td>
 * </tr>
 * <tr>
 *  <td><code>repository</code></td>
 *  <td>The location of your application's repository.</td>
 *  <td>-</td>
 * </tr>
 * <tr>
 *  <td><code>root</code></td>
 *  <td>The repository root (should be a subfolder within your application, which shall not be changed from within the chooser dialog).</td>
 *  <td>-</td>
 * </tr>
 * <tr>
 *  <td><code>filter</code></td>
 *  <td>The filter to only choose certain nodes.</td>
 *  <td>-</td>
 * </tr>
 * <tr>
 *  <td><code>run_in_thread</code></td>
 *  <td> &lt;true|false&gt;: makes more sence for your AWTListener, to run in a thread.</td>
 *  <td>true</td>
 * </tr>
 * <tr>
 *  <td><code>debug</code></td>
 *  <td>&lt;true|false&gt;: set debug = true for debugging output.</td>
 *  <td>false</td>
 * </tr>
 * </tbody>
 * </table>
 * <p>
 * The attribute <code>id</code> might be a hash of the requested node's path and user ('nobody' if user is not logged in), in order to force
 * reloading the page after the chosen node has been copied.
 */

public class CopyNodeApplet extends BaseApplet {

	/**
	 * Built in initUI; null until then, so startUI relies on initUI having run without an
	 * exception.
	 */
	NodeChooserDialog dialog = null;
	ServerModel model = null;
	String fromPath = null;
	

	//Parameter for Applet

	/**
	 * The parameter to define the location of the node to be copied (required).
	 */
	public static final String PAR_PATH = "path";
	
	/**
	 * The parameter to define the location of your application's json service (required).
	 */
	public static final String PAR_SERVICE = "service";
	
	/**
	 * The parameter to define the location of your application's repository (required).
	 */
	public static final String PAR_REPOSITORY = "repository";
	
	/**
	 * The repository root (should be a subfolder within your application and not be changed from within the dialog)). 
	 */
	public static final String PAR_ROOT = "root";
	
	/**
	 * The filter to only choose certain nodes
	 */
	public static final String PAR_FILTER = "filter";
	

	/**
	 * Returns the part after the last slash, e.g. "/a/b/c" gives "c"; a path without a slash comes
	 * back unchanged, and a trailing slash gives an empty string.
	 */
	protected String getLastPathComponent(String path) {
		int index = path.lastIndexOf("/");
		if (index < 0 )
			return path;
		return path.substring(index+1);
	}

	/**
	 * Asks the server for the node at path; a response without a node means it does not exist.
	 * Network or server errors propagate to the caller.
	 */
	protected boolean nodeExists(String path) throws Exception{
		GetNodeByPath.Request getRequest = new GetNodeByPath.Request();
		getRequest.setPath(path);
		GetNodeByPath.Response getResponse = (GetNodeByPath.Response)model.sendRequest(getRequest);
		return getResponse.getNode() != null;
	}
		
	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;

		// The dialog is modal, so this call blocks until the user closes it and the return status
		// is only read afterwards.
		dialog.setVisible(true);
		int result = dialog.getReturnStatus();
		try {
			String service = getParameter(PAR_SERVICE);
			// This URL is overwritten on every path that reaches showDocument; a malformed service
			// parameter still aborts here before any copy is sent.
			path = new URL(service);
			
			// 1: the dialog has been confirmed
			if (result == 1) {
				CopyNode.Request copyNodeRequest = new CopyNode.Request();
				copyNodeRequest.setFromPath(fromPath);
				// The chosen path is sent as is; where the copy ends up is taken from the server's
				// response, not from this value.
				copyNodeRequest.setToPath(dialog.getPath());
				CopyNode.Response copyNodeResponse = (CopyNode.Response)model.sendRequest(copyNodeRequest);
				if (dialog.useNewTab()) {
					// Opens the copy in a new window and returns, so the current page is not
					// reloaded.
					getAppletContext().showDocument(new URL(getParameter(PAR_REPOSITORY) + "/" + copyNodeResponse.getResultNodePath()), "_blank");
					return;
				} else {
					path = new URL(getParameter(PAR_REPOSITORY) + "/" + copyNodeResponse.getResultNodePath());
				}
				
			} else {
				// On cancel the page goes back to the source node.
				path = new URL(getParameter(PAR_REPOSITORY) + "/" + fromPath);
			}
			getAppletContext().showDocument(path);
			
		} catch (Exception e) {
			// Any failure, including a failed copy, only prints a trace and leaves the page
			// unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * @see java.applet.Applet#init()
	 */
	public void initUI() {
		try {
			fromPath = getParameter(PAR_PATH);
			String service = getParameter(PAR_SERVICE);
			String root = getParameter(PAR_ROOT);
			String filter = getParameter(PAR_FILTER);

			model = new ServerModel(new URL(service));
			// Modal dialog limited to root and filter; a null parameter is passed through
			// unchecked.
			dialog = new NodeChooserDialog(new JFrame(), true, model, root, filter);
			dialog.setLocation(100, 100);
			// The title key "copy.title" must exist in the bundle, or getString throws and the
			// dialog keeps its default title.
			dialog.setTitle(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("copy.title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
