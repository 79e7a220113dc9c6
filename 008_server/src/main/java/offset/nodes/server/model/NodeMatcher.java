/*
 * Decides whether a node is accepted, for example when added configurators are filtered.
 */
package offset.nodes.server.model;

import javax.jcr.Node;

public interface NodeMatcher {
    public boolean matches(Node node);
}
