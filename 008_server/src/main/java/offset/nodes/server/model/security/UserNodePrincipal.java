/*
 * Jackrabbit user principal named after a repository node, which it keeps so callers can get from
 * the principal back to the user's node.
 */
package offset.nodes.server.model.security;

import java.security.Principal;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import org.apache.jackrabbit.core.security.UserPrincipal;

public class UserNodePrincipal extends UserPrincipal implements Principal{

    Node user;
    public UserNodePrincipal(Node node) throws RepositoryException {
        // The principal name is the node's own name, not its path.
        super(node.getName());
        this.user = node;
    }

    public Node getUser() {
        return user;
    }

}
