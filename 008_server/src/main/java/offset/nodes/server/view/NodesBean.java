package offset.nodes.server.view;

import offset.nodes.server.config.NodesConfig;

/**
 * Application wide paths used by the pages: the URL of the dialog servlet the applets talk to,
 * the URL of the repository and the URL of the paging images; and the client configuration files
 * the applets read.
 */
public class NodesBean {

    public static final String IMAGE_FOLDER = "resources";

    public NodesBean() {
    }

    public String getDialogPath() {
        return FacesUtils.getDialogPath();
    }

    public String getRepositoryPath() {
        return FacesUtils.getRepositoryPath();
    }

    public String getImagePath() {
        // Built from the context path on every call.
        return FacesUtils.getContextPath() + FacesUtils.SEPARATOR + IMAGE_FOLDER;
    }

    /**
     * The client configuration files the modules register, comma separated, for the "configFiles"
     * parameter of the applets configured by Spring.
     */
    public String getClientConfigFiles() {
        // An empty list yields an empty string. Files a.xml and b.xml give "a.xml,b.xml".
        return String.join(",", NodesConfig.getInstance().getClientConfig().getClientConfigFiles());
    }
}
