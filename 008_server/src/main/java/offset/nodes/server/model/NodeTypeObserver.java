/*
 * Receives added nodes and absolute removed paths for a node type from NodeTypeStartupExtension.
 */
package offset.nodes.server.model;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public interface NodeTypeObserver {
    public void nodeAdded(Node node) throws RepositoryException;
    public void nodeRemoved(String path) throws RepositoryException;
}
