/*
 * Presents one version for display: its name, its creation time, and the creator, comment and path
 * read from its frozen node. Each frozen-node getter returns an empty string when the version has
 * no frozen node. The creator and comment getters also return an empty string when their property
 * is missing.
 */
package offset.nodes.server.version.view;

import java.util.Date;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.version.Version;

public class VersionWrapper {

    Version version;

    public VersionWrapper(Version version) {
        this.version= version;
    }

    public String getName() throws RepositoryException {
        return version.getName();
    }

    public Date getDate() throws RepositoryException {
        // Converts the version's creation Calendar to a Date for display.
        return version.getCreated().getTime();
    }

    public String getUser() throws RepositoryException {
        if (!version.hasNode("jcr:frozenNode")) {
            return "";
        }
        Node frozenNode = version.getNode("jcr:frozenNode");
        if (!frozenNode.hasProperty("nodes:creator")) {
            return "";
        }
        return frozenNode.getProperty("nodes:creator").getString();
    }

    public String getComment() throws RepositoryException {
        if (!version.hasNode("jcr:frozenNode")) {
            return "";
        }
        Node frozenNode = version.getNode("jcr:frozenNode");
        if (!frozenNode.hasProperty("nodes:comment")) {
            return "";
        }
        return frozenNode.getProperty("nodes:comment").getString();
    }

    public String getFrozenNodePath() throws RepositoryException {
        if (!version.hasNode("jcr:frozenNode")) {
            return "";
        }
        Node frozenNode = version.getNode("jcr:frozenNode");
        // This is the path of the frozen node itself, not of the versioned node.
        return frozenNode.getPath();
    }
}
