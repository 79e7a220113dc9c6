/*
 * Creates a node for a given node type name; HashNodeFactory returns null for types it does not
 * know.
 */
package offset.nodes.client.virtual.model.jcr;

import javax.jcr.Node;

public interface NodePerTypeFactory  {
    public Node newNode(String nodeType);
}
