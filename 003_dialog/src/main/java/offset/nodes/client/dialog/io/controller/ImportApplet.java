package offset.nodes.client.dialog.io.controller;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.Arrays;
import java.util.ResourceBundle;

import javax.jcr.ImportUUIDBehavior;
import javax.swing.JFileChooser;
import javax.swing.JFrame;

import offset.nodes.client.dialog.io.model.ImportData;
import offset.nodes.client.dialog.io.model.ImportNode;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.BaseApplet;

/**
 * An applet that opens a file dialog and imports the chosen system or document view XML file
 * (e.g. one written by {@link ExportApplet}) below the node of parameter "path". The imported
 * nodes get new uuids. Then the node's page is shown again.
 * <p>
 * Parameters: <code>path</code>, <code>service</code>, <code>repository</code>.
 */
public class ImportApplet extends BaseApplet {

	/**
	 * Size of the fragments the file is sent in.
	 */
	public static final int FRAGMENT_LENGTH = 64 * 1024;

	JFileChooser dialog = null;
	ServerModel model = null;
	String toPath = null;
	ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

	public void startUI() {

		URL path = null;
		// Blocks until the dialog closes. The JFrame serves only as the dialog's owner and is
		// never shown.
		int result = dialog.showDialog(new JFrame(), bundle.getString("import.title")); // $NON-NLS-1$

		try {
			if (result == JFileChooser.APPROVE_OPTION) {
				File selected = dialog.getSelectedFile();

				ImportNode.Request importNodeRequest = new ImportNode.Request();
				importNodeRequest.setPath(toPath);
				// New uuids let a file be imported even where nodes with its uuids already exist.
				importNodeRequest.setUuidBehaviour(ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW);
				ImportNode.Response importNodeResponse = (ImportNode.Response)model.sendRequest(importNodeRequest);
				// Data is sent only when the server accepts the import. The import id ties the
				// fragments to it.
				if (importNodeResponse.getResult() == 1) {
					// The last fragment, possibly empty, starts the import on the server.
					InputStream in = new FileInputStream(selected);
					ImportData.Request importDataRequest = new ImportData.Request();
					importDataRequest.setDataId(importNodeResponse.getImportId());
					byte[] buf = new byte[FRAGMENT_LENGTH];
					int count;
					do {
						// readNBytes fills the buffer unless the stream ends, so only the final
						// fragment is short. Example: a 150 KB file goes as 64, 64 and 22 KB. A
						// file of exactly 128 KB goes as 64, 64 and then an empty last fragment.
						count = Math.max(in.readNBytes(buf, 0, buf.length), 0);
						// The buffer and the request are reused on every pass, so each fragment
						// gets its own copy of the bytes.
						importDataRequest.setData(Arrays.copyOf(buf, count));
						importDataRequest.setLastFragment(count < buf.length);
						model.sendRequest(importDataRequest);
					}
					while (count == buf.length);
					in.close();
				}
			}

			// The node's page is shown again even when the dialog was cancelled or the server
			// refused the import.
			path = new URL(getParameter("repository") + "/" + toPath); // $NON-NLS-1$

		} catch (Exception e) {
			e.printStackTrace();
			// After an exception nothing is shown.
			return;
		}

		getAppletContext().showDocument(path);
	}

	public void initUI() {
		try {
			toPath = getParameter("path");
			String service = getParameter("service");

			model = new ServerModel(new URL(service));

			dialog = new JFileChooser();
			dialog.setDialogType(JFileChooser.OPEN_DIALOG);
			dialog.setLocation(100, 100);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
