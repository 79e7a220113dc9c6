/*
 * Starts the editor from the page's parameters: the page to load, where to upload, an optional
 * return URL and the parent path are read and stored in the editor's properties, together with a
 * path derived from the page URL. Then the mode is set and the page is loaded into the browser
 * pane. Any failure is printed and rethrown unchecked.
 */
package offset.nodes.client.editor;

import java.net.URL;
import java.util.Calendar;
import java.util.StringTokenizer;

/**
 * The main class for starting the editor in the browser.
 */
public class EditorApplet extends Editor {

	public static final String PAR_DOWNLOAD_FROM = "downloadFrom";

	public static final String PAR_UPLOAD_TO = "uploadTo";

	public static final String PAR_RETURN_URL = "returnUrl";

	public static final String PAR_MODE = "mode";

	public static final String PAR_PARENT_PATH = "parentPath";

	@Override
	public void startUI() {
		try {
			super.startUI();
			String downloadFrom = getParameter(PAR_DOWNLOAD_FROM);
			String uploadTo = getParameter(PAR_UPLOAD_TO);
			String returnUrl = getParameter(PAR_RETURN_URL);
			String parentPath = getParameter(PAR_PARENT_PATH);
			// Only the loading URL gets its spaces encoded. The raw value is kept for the
			// documentUrl property and for the path. A missing downloadFrom fails here and ends in
			// the RuntimeException below.
			String download = downloadFrom.replaceAll(" ", "%20");
			URL downloadURL = new URL(download);
			URL documentURL = new URL(downloadFrom);
			String downloadPath = documentURL.getPath();
			StringBuffer documentPath = new StringBuffer();
			// skip the first two path components
			StringTokenizer parser = new StringTokenizer(downloadPath, "/");
			int i = 0;
			while (parser.hasMoreTokens()) {
				String pathComponent = parser.nextToken();
				// Example: the path /nodes/repository/docs/intro.html yields /docs/intro.html.
				if (i >= 2)
					documentPath.append("/" + pathComponent);
				i++;
			}

			getProperties().put("documentPath", documentPath.toString());
			getProperties().put("documentUrl", downloadFrom);
			getProperties().put("uploadTo", uploadTo);
			getProperties().put("parentPath", parentPath);
			if (returnUrl != null && returnUrl.length() > 0)
				getProperties().put("returnUrl", returnUrl);
			String modeString = getParameter(PAR_MODE);
			// Mode 1 stays when the parameter is absent, empty or not a number.
			int mode = 1;
			if (modeString != null && modeString.length() > 0) {
				try {
					mode = Integer.parseInt(modeString);
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
			setMode(mode);
			// A save is refused as a concurrent change when the page was stored after this time.
			getProperties().put("lastModified", Calendar.getInstance());
			// load the page via get request
			getBrowserPane().setPage(downloadURL);
			setupPane();
			getBrowserPane().requestFocusInWindow();
			setVisible(true);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException(e);
		}
	}

}
