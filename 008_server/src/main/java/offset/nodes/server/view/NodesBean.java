package offset.nodes.server.view;

/**
 * Application wide paths used by the pages: the URL of the dialog servlet the applets talk to,
 * the URL of the repository and the URL of the paging images.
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
        return FacesUtils.getContextPath() + FacesUtils.SEPARATOR + IMAGE_FOLDER;
    }
}
