/*
 * Creates one new node; HashNodeFactory keeps one of these per node type.
 */
package offset.nodes.client.virtual.model.jcr;

import javax.jcr.Node;

public interface NodeFactory  {
    public Node newNode();
}
