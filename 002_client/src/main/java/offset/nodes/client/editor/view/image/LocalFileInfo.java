package offset.nodes.client.editor.view.image;

/**
 * A local file chosen for upload: the name it gets in the repository, its path on the local file
 * system and its mime type. Values are set only by the constructor.
 */
public class LocalFileInfo {

    String name;
    String path;
    String mimeType;

    /**
     * No argument is checked or changed: name is the repository name, path the local file system
     * path, each stored as given.
     */
    public LocalFileInfo(String name, String path, String mimeType) {
        this.name = name;
        this.path = path;
        this.mimeType = mimeType;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getMimeType() {
        return mimeType;
    }
}
