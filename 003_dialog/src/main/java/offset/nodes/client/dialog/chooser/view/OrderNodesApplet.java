package offset.nodes.client.dialog.chooser.view;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import offset.nodes.client.chooser.model.ReorderNodes;
import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

/**
 * An applet that opens a {@link NodeChooserDialog} to reorder the nodes of a folder in the repository.
 * This class serves as example to implement your own applet based on {@link NodeChooserDialog}.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.chooser.view.OrderNodesApplet.class" 
 *      codebase="/applets/dialog-chooser.jar" 
 *      id="z7l61z7m9z71z7q5z77z7hsz7v" 
 *      name="z7l61z7m9z71z7q5z77z7hsz7v">
 *  <param name="path" value="/offset-root/offset4-quickstart/documentation-html" />
 *  <param name="service" value="/bin/offset/service.json" />
 *  <param name="repository" value="/content/offset-root/offset4-quickstart.html" />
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
 *  <td>The location of the folder to be ordered (the folder also must be orderable to be displayed).</td>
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
 * reloading the page after the nodes have been reordered.
 */
public class OrderNodesApplet extends BaseApplet {

	/**
	 * fromPath is the folder whose children are reordered and also the dialog root.
	 */
	NodeChooserDialog dialog = null;
	ServerModel model = null;
	String fromPath = null;
	
		
	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;

		// Blocks until the modal dialog closes.
		dialog.setVisible(true);
		int result = dialog.getReturnStatus();
		try {
			String service = getParameter("service");
			// Overwritten below; a malformed service parameter still aborts before the request.
			path = new URL(service);
			
			// 1: the dialog has been confirmed
			if (result == 1) {
				ReorderNodes.Request reorderNodesRequest = new ReorderNodes.Request();
				// Sends whatever order the dialog reports; the response is not checked.
				reorderNodesRequest.setReorderedNodes(dialog.getReorderedNodes());
				ReorderNodes.Response reorderNodesResponse = (ReorderNodes.Response)model.sendRequest(reorderNodesRequest);
				
			} 
			// Confirmed or cancelled, the folder page is reloaded so a new order becomes visible.
			path = new URL(getParameter("repository") + "/" + fromPath);
			getAppletContext().showDocument(path);
			
		} catch (Exception e) {
			// Failures only print a trace and leave the page as it is.
			e.printStackTrace();
		}
	}

	/**
	 * @see java.applet.Applet#init()
	 */
	public void initUI() {
		try {
			fromPath = getParameter("path");
			String service = getParameter("service");
			
			// Unlike the other chooser applets there are no root or filter parameters; the folder
			// itself is the root and every node is accepted.
			model = new ServerModel(new URL(service));
			
			// 4: the dialog's ordering mode
			dialog = new NodeChooserDialog(new JFrame(), true, model, fromPath, "*", 4);
			dialog.setLocation(100, 100);
			// "order.title" must exist in the bundle.
			dialog.setTitle(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("order.title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
