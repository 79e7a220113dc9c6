/*
 * Declares a single operation that maps a node and a div node to a node.
 */
package offset.nodes.server.html.model;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

public interface NodeSubstituter {
    Node substitute (Node node, Node divNode) throws RepositoryException;
}
