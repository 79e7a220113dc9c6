package offset.nodes.client.chooser.model;

import java.io.Serializable;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

/**
 * A repository node as shown by the node choosers: path, UUID, primary type and whether it has
 * children. It is sent from the server, so it keeps no reference to the JCR node.
 */
public class FolderNode implements Serializable {

    String path;
    boolean hasChildren;
    /**
     * Stays null when built from a node that is not referenceable, so callers must allow a null
     * UUID.
     */
    String uuid;
    String type;

    public FolderNode(String path, boolean hasChildren, String uuid, String type) {
        this.path = path;
        this.hasChildren = hasChildren;
        this.uuid = uuid;
        this.type = type;
    }

    /**
     * Copies the data of a repository node. The UUID is taken only from referenceable nodes.
     */
    public FolderNode(Node node) throws RepositoryException {
        this.path = node.getPath();
        // Read once here; children added or removed in the repository later are not reflected.
        this.hasChildren = node.hasNodes();
        if (node.isNodeType("mix:referenceable")) {
            this.uuid = node.getUUID();
        }
        this.type = node.getPrimaryNodeType().getName();
    }

    public String getPath() {
        return path;
    }

    public String getUuid() {
        return uuid;
    }

    public String getType() {
        return type;
    }

    public boolean hasChildren() {
        return hasChildren;
    }

    /**
     * The last path segment, e.g. "b" for "/a/b", and "" for the root "/".
     */
    public String getName() {
        // A path without "/" is returned whole, as lastIndexOf then gives -1 and the substring
        // starts at 0.
        return path.substring(path.lastIndexOf("/") + 1);
    }

    /**
     * The name, because the choosers rebuild paths from the string form of the tree nodes.
     */
    public String toString() {
        return getName();
    }
}
