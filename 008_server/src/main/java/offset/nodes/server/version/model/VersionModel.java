package offset.nodes.server.version.model;

import java.util.Calendar;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.version.VersionHistory;

/**
 * Access to the versions of versioned nodes
 */
public class VersionModel {

    Session session;

public VersionModel(Session session) {
    this.session= session;
}

    /**
     * Returns the frozen node of the child version that was current when the parent version was created
     */
    public Node getFrozenNode(Node versionedChild) throws RepositoryException {
        // The versioned child sits under the parent's frozen node, which sits under the parent
        // version, so two steps up reach that version.
        Node parentVersion = versionedChild.getParent().getParent();
        Calendar parentCreation = parentVersion.getProperty("jcr:created").getDate();
        // The child's version history is found through the UUID held in jcr:childVersionHistory.
        Node versionHistory = (VersionHistory) session.getNodeByUUID(versionedChild.getProperty("jcr:childVersionHistory").getString());
        Node version = versionHistory.getNode("jcr:rootVersion");
        Node previous = version;
        // Walks forward from the root version while versions are older than the parent version.
        while (version.getProperty("jcr:created").getDate().before(parentCreation)) {
            if (!version.hasProperty("jcr:successors")) {
                break;
            }
            // Stops where the history branches or merges, since only a single successor gives a
            // unique next step.
            if (version.getProperty("jcr:successors").getValues().length != 1) {
                break;
            }
            Node successor = session.getNodeByUUID(version.getProperty("jcr:successors").getValues()[0].getString());
            // Moves on only if the successor is also older than the parent version, so the walk
            // never goes past it.
            if (!successor.getProperty("jcr:created").getDate().before(parentCreation)) {
                break;
            }
            version = successor;
        }
        // version is the last one created before the parent version
        return version.getNode("jcr:frozenNode");
    }
}
