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

import offset.nodes.client.dialog.io.model.ExportBook;
import offset.nodes.client.dialog.io.model.ExportData;
import offset.nodes.client.dialog.io.model.GetDataSize;
import offset.nodes.client.dialog.io.view.ExportBookPanel;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;
import offset.nodes.client.view.ProgressDialog;

/**
 * An applet that opens a file export dialog to export a node as a book.
 * This class serves as example to implement your own applet for the offset4 export dialog.
 * 
 * <pre> 
 * {@code
 * <object type="application/x-java-applet" 
 *      codetype="application/java" 
 *      classid="java:offset.nodes.client.dialog.io.controller.ExportBookApplet.class" 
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

public class ExportBookApplet extends BaseApplet implements PropertyChangeListener{

	JFileChooser dialog = null;
	ServerModel model = null;
	String fromPath = null;
	ProgressDialog progress = null;
	/**
	 * Loaded at construction; a missing bundle fails construction.
	 */
	ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

	
	/**
	 * @see java.applet.Applet#start()
	 */
	public void startUI() {

		URL path = null;
		// Outside the try, so a chooser that failed in initUI throws here uncaught.
		int result = dialog.showDialog(new JFrame(), bundle.getString("book.title")); // $NON-NLS-1$

        try {
			if (result == JFileChooser.APPROVE_OPTION) {
	            File selected = dialog.getSelectedFile();
	            
	            //retrieve the parameters for the export
	            ExportBookPanel export = (ExportBookPanel)dialog.getAccessory();
	            ExportBook.Request exportBookRequest = new  ExportBook.Request();
	            // Type, depth and link following come from the ExportBookPanel set in initUI.
	            exportBookRequest.setType(export.getType());
	            exportBookRequest.setPath(fromPath);
	            exportBookRequest.setMaxRecursionLevel(export.getRecursionLevel());
	            exportBookRequest.setFollowLinks(export.isFollowLinks());
	            
	            //create a progress dialog
	            progress = new ProgressDialog(null, true);
				progress.getProgressBar().setIndeterminate(true);
				// Centres the progress dialog over the applet.
				progress.setLocationRelativeTo(this);
				setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
				
				//and perform the export in a SwingWorker
	            Task task = new Task(selected, exportBookRequest);
	            task.addPropertyChangeListener(this);
	            // Runs the export in the background; the modal progress dialog blocks until
	            // progress reaches 100.
	            task.execute();
	            // If the book export fails, progress never reaches 100 and the worker's done()
	            // hides this dialog.
	            progress.setVisible(true);

			}

			// Restores the default cursor after the progress dialog closes.
			setCursor(null);
			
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
		// Identity comparison relies on SwingWorker firing the literal "progress" name.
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
            // Reaching 100 hides the modal dialog and lets startUI continue.
            if (current == 100)
            	progress.setVisible(false);
        }
		
	}

	/**
	 * This class calls the {@link ExportBook} service in a {@link SwingWorker}
	 *
	 */
	class Task extends SwingWorker<Void, Void> {
        
		File selected;
		ExportBook.Request exportBookRequest;

		/**
		 * @param selected The file to export in.
		 * @param exportBookRequest The {@link ExportBook.Request}
		 */
		public Task(File selected, ExportBook.Request exportBookRequest) {
			this.selected = selected;
			this.exportBookRequest = exportBookRequest;
		}
		
        @Override
        protected Void doInBackground() throws Exception {
			// Runs off the event thread; exceptions stay inside the worker until done().
			ExportBook.Response exportNodeResponse = (ExportBook.Response)model.sendRequest(exportBookRequest);
			if (exportNodeResponse.getResult() == 1) {
				//issue the getDataSize service
				GetDataSize.Request getDataSizeRequest = new GetDataSize.Request();
				getDataSizeRequest.setDataId(exportNodeResponse.getExportId());
				GetDataSize.Response getDataSizeResponse = (GetDataSize.Response)model.sendRequest(getDataSizeRequest);
				
				// Zero first so the first fragment switches the bar to a percentage.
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
						out.write(exportDataResponse.getData());
						count += exportDataResponse.getData().length;
					}
					
					if (exportDataResponse.isLastFragment())
						goOn = false;
	                // Integer percent, e.g. 500 of 2000 bytes gives 25; the long constant avoids
	                // overflow and a zero size throws.
	                setProgress( (int) (100L * count / getDataSizeResponse.getSize()));
				} 
				while (goOn);
				// Not reached on an exception, so the stream is then left open.
				out.close();
			}

			
            return null;
        }

        /**
         * Hides the progress dialog also when the book export failed or was refused, and prints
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
			
            dialog.setDialogType(JFileChooser.SAVE_DIALOG);
            // Suggests the node's last segment with no extension; ExportBookPanel gets the
            // chooser, presumably to adjust it.
            dialog.setSelectedFile(new File(new File(fromPath).getName())); // $NON-NLS-1$
            

			dialog.setAccessory(new ExportBookPanel(dialog));
            
			dialog.setLocation(100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
