package offset.nodes.client.dialog.common.view;

import java.util.ResourceBundle;

import javax.swing.JDialog;

import offset.nodes.client.view.BaseApplet;

/**
 * A class to hold common methods between applets.
 */
public abstract class DialogApplet extends BaseApplet {

	/**
	 * The x position of the dialog.
	 */
	public final static int DIALOG_X = 100;
	/**
	 * The y position of the dialog.
	 */
	public final static int DIALOG_Y = 100;

	/**
	 * The base path for the resource bundle.
	 */
	public final static String DIALOG_BUNDLE_PATH = "offset/nodes/client/dialog/view/DialogBundle";

	/**
	 * Loaded lazily by getBundle and then reused.
	 */
	ResourceBundle bundle = null;

	/**
	 * Sets the default location of a given {@link JDialog}.
	 * @param dialog The dialog.
	 */
	public void setDialogLocation(JDialog dialog) {
		// Every dialog opens at the same fixed screen position.
		dialog.setLocation(DIALOG_X, DIALOG_Y);
	}

	/**
	 * @return The right {@link ResourceBundle}.
	 */
	public ResourceBundle getBundle() {
		// Loads the bundle once on first use; a missing bundle throws from this call.
		if (bundle == null)
			bundle = ResourceBundle.getBundle(DIALOG_BUNDLE_PATH);
		return bundle;
	}
}
