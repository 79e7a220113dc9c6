package offset.nodes.client.dialog.io.controller;

import java.awt.Cursor;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.SwingWorker;

import offset.nodes.client.dialog.io.model.ExportData;
import offset.nodes.client.dialog.io.model.ExportNode;
import offset.nodes.client.dialog.io.model.GetDataSize;
import offset.nodes.client.dialog.io.view.ExportPanel;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.ProgressDialog;

/**
 * An applet that opens a file export dialog to export a single node.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.io.controller.ExportApplet.class" 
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

public class ExportApplet extends BaseApplet implements PropertyChangeListener{

	JFileChooser dialog = null;
	ServerModel model = null;
	String fromPath = null;
	ProgressDialog progress = null;
	/**
	 * Loaded when the applet is constructed, so a missing bundle fails construction.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

	
	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;
		// Shown before the try, so a dialog that initUI failed to build throws here uncaught.
		int result = dialog.showDialog(new JFrame(), bundle.getString("export.title")); // $NON-NLS-1$

        try {
			if (result == JFileChooser.APPROVE_OPTION) {
	            File selected = dialog.getSelectedFile();
	            
	            //retrieve the parameters for the export
	            ExportPanel export = (ExportPanel)dialog.getAccessory();
	            // Export options come from the ExportPanel accessory set in initUI; the cast
	            // depends on that.
	            ExportNode.Request exportNodeRequest = new  ExportNode.Request();
	            exportNodeRequest.setIgnoreBinary(export.skipBinary());
	            exportNodeRequest.setRecursive(export.recurseIntoSubfolders());
	            exportNodeRequest.setPath(fromPath);
	            
	            //create a progress dialog
	            progress = new ProgressDialog(null, true);
				// Indeterminate until the worker reports its first progress, when propertyChange
				// switches to a percentage bar.
				progress.getProgressBar().setIndeterminate(true);
				progress.setLocationByPlatform(true);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				//and perform the export in a SwingWorker
	            Task task = new Task(selected, exportNodeRequest);
	            task.addPropertyChangeListener(this);
	            // The worker runs in the background; the modal progress dialog below blocks here
	            // until propertyChange hides it at 100.
	            task.execute();
	            // If the export fails or returns a result other than 1, the worker's done() hides
	            // this dialog.
	            progress.setVisible(true);

			}
			
			// The page is reloaded on cancel as well as after an export.
			path = new URL(getParameter("repository") + "/" + fromPath); // $NON-NLS-1$
			
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		
		// Outside the try; reached only when the URL could be built.
		getAppletContext().showDocument(path);		
		
	}

	@Override
	public void propertyChange(PropertyChangeEvent evt) {
		// Compares by identity, which works because SwingWorker fires the literal "progress" name.
		if ("progress" == evt.getPropertyName()) { // $NON-NLS-1$
            int current = (Integer) evt.getNewValue();
            if (progress.getProgressBar().isIndeterminate()) {
            	progress.getProgressLabel().setText(bundle.getString("data.fetchingData")); // $NON-NLS-1$
            	progress.getProgressBar().setMaximum(100);
            	progress.getProgressBar().setValue(current);
            	progress.getProgressBar().setIndeterminate(false);
            } else {
            	progress.getProgressBar().setValue(current);
            }
            // 100 closes the modal progress dialog and releases startUI.
            if (current == 100)
            	progress.setVisible(false);
        }
		
	}

	/**
	 * This class calls the {@link ExportNode} service in a {@link SwingWorker}
	 *
	 */
	class Task extends SwingWorker<Void, Void> {
        
		File selected;
		ExportNode.Request exportNodeRequest;

		/**
		 * @param selected The file to export in.
		 * @param exportNodeRequest The {@link ExportNode.Request}
		 */
		public Task(File selected, ExportNode.Request exportNodeRequest) {
			this.selected = selected;
			this.exportNodeRequest = exportNodeRequest;
		}
		
        @Override
        protected Void doInBackground() throws Exception {
			// Runs off the event thread; an exception here is kept by the worker until done().
			ExportNode.Response exportNodeResponse = (ExportNode.Response)model.sendRequest(exportNodeRequest);
			if (exportNodeResponse.getResult() == 1) {
				//issue the getDataSize service
				GetDataSize.Request getDataSizeRequest = new GetDataSize.Request();
				getDataSizeRequest.setDataId(exportNodeResponse.getExportId());
				GetDataSize.Response getDataSizeResponse = (GetDataSize.Response)model.sendRequest(getDataSizeRequest);
				
				// Resets before the download so the first fragment switches the bar to
				// determinate.
				setProgress(0);
				OutputStream out = new FileOutputStream(selected);
	            
				ExportData.Request exportDataRequest = new ExportData.Request();
				boolean goOn = true;
				int count = 0;
				
				//and then write the data to disk fragment per fragment
				do {
					// call the export data service
					exportDataRequest.setDataId(exportNodeResponse.getExportId());
					ExportData.Response exportDataResponse = (ExportData.Response)model.sendRequest(exportDataRequest);
					if (exportDataResponse.getResult() == 1) {
						// Fragments whose result is not 1 are skipped but still count toward the
						// loop end.
						out.write(exportDataResponse.getData());
						count += exportDataResponse.getData().length;
					}
					
					if (exportDataResponse.isLastFragment())
						goOn = false;
	                // Percentage from bytes so far, e.g. 300 of 1200 bytes gives 25. 100L keeps
	                // the multiplication in long; a size of zero throws.
	                setProgress( (int) (100L * count / getDataSizeResponse.getSize()));
				} 
				while (goOn);
				// Only closed on normal completion; an exception in the loop leaves the file open.
				out.close();
			}

			
            return null;
        }

        /**
         * Hides the progress dialog also when the export failed or was refused, and prints
         * the failure; the server's own errors have been shown by the server model.
         */
        @Override
        protected void done() {
            progress.setVisible(false);
            try {
                get();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
	}
	
	/**
	 * @see java.applet.Applet#init()
	 */
	public void initUI() {
		try {
			fromPath = getParameter("path");
			String service = getParameter("service");

			model = new ServerModel(new URL(service));

			dialog = new JFileChooser();
			dialog.setAccessory(new ExportPanel());
            dialog.setDialogType(JFileChooser.SAVE_DIALOG);
            // Suggests the node's last path segment plus ".xml" as the file name.
            dialog.setSelectedFile(new File(new File(fromPath).getName() + ".xml")); // $NON-NLS-1$

			dialog.setLocation(100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
