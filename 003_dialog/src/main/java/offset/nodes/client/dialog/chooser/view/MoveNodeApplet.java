package offset.nodes.client.dialog.chooser.view;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.dialog.chooser.model.MoveNode;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

/**
 * An applet that opens a {@link NodeChooserDialog} to move a node in the repository.
 * This class serves as example to implement your own applet based on {@link NodeChooserDialog}.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.chooser.view.MoveNodeApplet.class" 
 *      codebase="/applets/dialog-chooser.jar" 
 *      id="z7l61z7m9z71z7q5z77z7hsz7v" 
 *      name="z7l61z7m9z71z7q5z77z7hsz7v">
 *  <param name="path" value="/offset-root/offset4-quickstart/documentation-html" />
 *  <param name="service" value="/bin/offset/service.json" />
 *  <param name="repository" value="/content/offset-root/offset4-quickstart.html" />
 *  <param name="root" value="/offset-root/offset4-quickstart/documentation-html" />
 *  <param name="filter" value="*" />
 *  <param name="onlyFolders" value="true|false"/>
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
 *  <td>The path of the node to be moved.</td>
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
 * reloading the page after the chosen node has been moved.
 */

public class MoveNodeApplet extends BaseApplet {

	NodeChooserDialog dialog = null;
	ServerModel model = null;
	String fromPath = null;
	

	//Parameter for Applet

	/**
	 * The parameter to define the location of the node to be moved (required).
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
	 * The repository root (should be a subfolder within your application and not be changed from within the dialog). 
	 */
	public static final String PAR_ROOT = "root";
	
	/**
	 * The filter to only choose certain nodes
	 */
	public static final String PAR_FILTER = "filter";
	
	/**
	 * An optional flag to determine if only folders can be chosen.
	 */
	public static final String PAR_ONLY_FOLDERS = "onlyFolders";
	

	/**
	 * Last path segment, e.g. "/a/b/c" gives "c"; without a slash the whole path is returned.
	 */
	protected String getLastPathComponent(String path) {
		int index = path.lastIndexOf("/");
		if (index < 0 )
			return path;
		return path.substring(index+1);
	}

	/**
	 * True only if the server returns a node for the path; request failures are thrown.
	 */
	protected boolean nodeExists(String path) throws Exception{
		GetNodeByPath.Request getRequest = new GetNodeByPath.Request();
		getRequest.setPath(path);
		GetNodeByPath.Response getResponse = (GetNodeByPath.Response)model.sendRequest(getRequest);
		return getResponse.getNode() != null;
	}
		
	/**
	 * Parent by cutting at the last slash, e.g. "/a/b" gives "/a". A slash only at index 0, like
	 * "/a", or none at all returns the path unchanged.
	 */
	protected String getParentPath(String path) {
		if (path.lastIndexOf("/") > 0 )
			return path.substring(0, path.lastIndexOf("/"));
		return path;
	}

	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;

		// Blocks until the modal dialog closes.
		dialog.setVisible(true);
		int result = dialog.getReturnStatus();
		try {
			String service = getParameter(PAR_SERVICE);
			path = new URL(service);
			
			// 1: the dialog has been confirmed
			if (result == 1) {
				MoveNode.Request moveNodeRequest = new MoveNode.Request();
				// fromPath is used unchanged both as source and to derive the target name.
				moveNodeRequest.setFromPath(fromPath);
				// an existing target node is used as the new parent
				if (nodeExists(dialog.getPath()))
					moveNodeRequest.setToPath(dialog.getPath() + "/" + getLastPathComponent(fromPath));
				else
					moveNodeRequest.setToPath(dialog.getPath());
				// The response is not inspected; the pages shown afterwards are derived from the
				// request's target path.
				MoveNode.Response moveNodeResponse = (MoveNode.Response)model.sendRequest(moveNodeRequest);
				if (dialog.useNewTab()) {
					// The moved node opens in a new window while the current page goes to the
					// source's parent, since the source path no longer exists after the move.
					getAppletContext().showDocument(new URL(getParameter(PAR_REPOSITORY) + "/" + moveNodeRequest.getToPath()), "_blank");
					path = new URL(getParameter(PAR_REPOSITORY) + "/" + getParentPath(fromPath));
				} else {
					// Without a new tab the current page follows the node to its new location.
					path = new URL(getParameter(PAR_REPOSITORY) + "/" + moveNodeRequest.getToPath());
				}
				
			} else {
				// On cancel nothing moved, so the source page is shown again.
				path = new URL(getParameter(PAR_REPOSITORY) + "/" + fromPath);
			}
			getAppletContext().showDocument(path);
			
		} catch (Exception e) {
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
			// Only the exact string "true" enables the flag; absent or any other value means
			// false.
			String parOnlyFolders = getParameter(PAR_ONLY_FOLDERS);
			boolean onlyFolders = parOnlyFolders != null && parOnlyFolders.equals("true");
			
			model = new ServerModel(new URL(service));
			// onlyFolders is computed but not passed to the dialog here.
			dialog = new NodeChooserDialog(new JFrame(), true, model, root, filter);
			dialog.setLocation(100, 100);
			// "move.title" must exist in the bundle.
			dialog.setTitle(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("move.title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
