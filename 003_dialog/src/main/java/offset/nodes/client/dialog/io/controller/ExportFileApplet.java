package offset.nodes.client.dialog.io.controller;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;

import offset.nodes.client.dialog.io.model.ExportData;
import offset.nodes.client.dialog.io.model.ExportFile;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

/**
 * An applet that exports a single repository file.
 * This class serves as example to implement your own applet based on the ExportFile service.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.io.controller.ExportFileApplet.class" 
 *      codebase="/applets/dialog-io.jar" 
 *      id="z7l61z7m9z71z7q5z77z7hsz7v" 
 *      name="z7l61z7m9z71z7q5z77z7hsz7v">
 *  <param name="path" value="/offset-root/offset4-quickstart/documentation-html" />
 *  <param name="service" value="/bin/offset/service.json" />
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
 *  <td>The path of the node to be exported.</td>
 *  <td>-</td>
 * </tr>
 * <tr>
 *  <td><code>service</code></td>
 *  <td>The location of your application's json service.</td>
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
 * 
 */

public class ExportFileApplet extends BaseApplet {

	JFileChooser dialog = null;
	ServerModel model = null;
	String fromPath = null;
	ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;
		// Shown before the try; a chooser that failed to build throws here.
		int result = dialog.showDialog(new JFrame(), bundle.getString("export.title")); // $NON-NLS-1$

        try {
			if (result == JFileChooser.APPROVE_OPTION) {
	            File selected = dialog.getSelectedFile();
	            
	            ExportFile.Request exportFileRequest = new  ExportFile.Request();
	            exportFileRequest.setPath(fromPath);

				// Runs on the calling thread with no progress display, so the UI waits until the
				// whole file is written.
				ExportFile.Response exportFileResponse = (ExportFile.Response)model.sendRequest(exportFileRequest);
				// Only result 1 writes a file; otherwise nothing is written and the page is
				// reloaded.
				if (exportFileResponse.getResult() == 1) {
					OutputStream out = new FileOutputStream(selected);
		            
					ExportData.Request exportDataRequest = new ExportData.Request();
					boolean goOn = true;
					
					//write the file to disk fragment per fragment
					do {
						exportDataRequest.setDataId(exportFileResponse.getExportId());
						ExportData.Response exportDataResponse = (ExportData.Response)model.sendRequest(exportDataRequest);
						// Failed fragments are skipped, so the file may be incomplete without any
						// error.
						if (exportDataResponse.getResult() == 1) {
							out.write(exportDataResponse.getData());
						}
						
						// The loop ends only when the server flags the last fragment.
						if (exportDataResponse.isLastFragment())
							goOn = false;
					} 
					while (goOn);
					// Skipped if a write or request throws, which leaves the stream open.
					out.close();
				}

				
			}
			
			path = new URL(getParameter("repository") + "/" + fromPath); // $NON-NLS-1$
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Outside the try; reached only when the export and the URL succeeded.
		getAppletContext().showDocument(path);		
		
	}

	public void initUI() {
		try {
			fromPath = getParameter("path");
			String service = getParameter("service");

			model = new ServerModel(new URL(service));

			dialog = new JFileChooser();
            dialog.setDialogType(JFileChooser.SAVE_DIALOG);
            // Suggests the node's last path segment as the file name.
            dialog.setSelectedFile(new File(new File(fromPath).getName())); // $NON-NLS-1$
            
			dialog.setLocation(100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
