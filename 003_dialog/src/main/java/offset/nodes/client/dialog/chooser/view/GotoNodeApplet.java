package offset.nodes.client.dialog.chooser.view;

import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFrame;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

/**
 * An applet that opens a {@link NodeChooserDialog} to jump directly to a node in the repository.
 * This class serves as example to implement your own applet based on {@link NodeChooserDialog}.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.chooser.view.GotoNodeApplet.class" 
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
 *  <td>The path of the node's origin.</td>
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
 */

public class GotoNodeApplet extends BaseApplet {

	/**
	 * Assigned in initUI; startUI fails with a NullPointerException if initUI threw first.
	 */
	NodeChooserDialog dialog = null;
	ServerModel model = null;
	String fromPath = null;
	

	//Parameter for Applet

	/**
	 * The parameter to define the location of the node's origin (required).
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
	 * The filter to only choose certain nodes.
	 */
	public static final String PAR_FILTER = "filter";
	

	
	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;

		// Modal, so this blocks until the user confirms or cancels.
		dialog.setVisible(true);
		int result = dialog.getReturnStatus();
		try {
			// "_self" replaces the current page; only a confirmed choice with the new tab option
			// switches to "_blank".
			String showWindow = "_self";
			
			// 1: the dialog has been confirmed
			if (result == 1) {
				if (dialog.useNewTab())
					showWindow = "_blank";
				
				// No server call is made; the chosen path is just appended to the repository URL.
				path = new URL(getParameter(PAR_REPOSITORY) + "/" + dialog.getPath());
				
			} else {
				// On cancel the browser is sent back to the origin node.
				path = new URL(getParameter(PAR_REPOSITORY) + "/" + fromPath);
			}
			// Both branches end here with the same window target rule.
			getAppletContext().showDocument(path, showWindow);
			
		} catch (Exception e) {
			// A malformed repository or path only prints a trace; nothing is shown.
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
			// Modal chooser limited to root and filter.
			dialog = new NodeChooserDialog(new JFrame(), true, model, root, filter);
			dialog.setLocation(100, 100);
			// "goto.title" must exist in the bundle or initialization stops here after the dialog
			// was built.
			dialog.setTitle(ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle").getString("goto.title"));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
