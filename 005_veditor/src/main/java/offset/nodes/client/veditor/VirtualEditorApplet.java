package offset.nodes.client.veditor;

import java.net.URL;
import java.util.StringTokenizer;

/**
 *
 * Applet for editor. <br>
 * Allowed parameters: <br>
 * <i>uploadTo </i>-> the URL to upload the content to. <br>
 * <i>downloadFrom </i>-> the URL to read the content from. <br>
 */
public class VirtualEditorApplet extends VirtualEditor
{

    /**
     * Name of parameter with information for document content location.
     */
    public static final String PAR_DOWNLOAD_FROM = "downloadFrom";

    /**
     * Name of parameter with information for document content target.
     */
    public static final String PAR_UPLOAD_TO = "uploadTo";

    /**
     * Name of parameter with information for applet return url.
     */
    public static final String PAR_RETURN_URL = "returnUrl";

    /**
     * Name of parameter with information for applet mode.
     */
    public static final String PAR_MODE = "mode";

    /**
     * Name of parameter with information for instance path of last save.
     */
    public static final String PAR_INSTANCE_PATH = "instancePath";

    /**
     * Name of parameter with information for parent path of last save.
     */
    public static final String PAR_PARENT_PATH = "parentPath";


    /**
     * Initialize UI.
     * @see offset.nodes.client.editor.Editor#startUI()
     */
    public void startUI()
    {
        try
        {
            super.startUI();
            String downloadFrom = getParameter(PAR_DOWNLOAD_FROM);
            String uploadTo     = getParameter(PAR_UPLOAD_TO);
            String instancePath = getParameter(PAR_INSTANCE_PATH);
            String returnUrl    = getParameter(PAR_RETURN_URL);
            String parentPath   = getParameter(PAR_PARENT_PATH);
            // Spaces are encoded only in the URL used to load the page; the raw parameter is still
            // used below to build the path and is stored as "documentUrl".
            String download = downloadFrom.replaceAll(" ", "%20");
            URL downloadURL =  new URL(download);
            // the document path skips the first two components of the URL path
            URL documentURL = new URL(downloadFrom);
            String downloadPath = documentURL.getPath();
            StringBuffer documentPath = new StringBuffer();
            StringTokenizer parser = new StringTokenizer(downloadPath, "/");
            int i = 0;
            while(parser.hasMoreTokens())
            {
                String pathComponent = parser.nextToken();
                if (i >= 2)
                {
                    documentPath.append("/"+pathComponent);
                }
                i++;
            }
            // The "documentPath" value must stay the same until destroy, which uses it as the key.
            getProperties().put("documentPath",documentPath.toString());
            getProperties().put("documentUrl", downloadFrom);
            getProperties().put("uploadTo", uploadTo);
            getProperties().put("instancePath", instancePath);
            getProperties().put("parentPath", parentPath);
            if (returnUrl != null && returnUrl.length()> 0)
                getProperties().put("returnUrl", returnUrl);

            String modeString = getParameter(PAR_MODE);
            // Without a mode parameter no mode is set and no page is loaded, so the editor opens
            // empty.
            if (modeString != null && modeString.length() > 0)
            {
                int mode = Integer.parseInt(modeString);
                setMode(mode);
                setPage(downloadURL);
                setupPane();
            }
            getBrowserPane().requestFocusInWindow();
            setVisible(true);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Any failure, including a missing downloadFrom parameter or a mode that is not a
            // number, stops startup with an unchecked exception.
            throw new RuntimeException(e);
        }
    }

}
