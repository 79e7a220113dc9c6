/*
 * Chooses how to create a node by type name, using per-type NodeFactory instances registered with
 * add. A later add for the same type replaces the earlier factory, and an unknown type gives null.
 */
package offset.nodes.client.virtual.model.jcr;

import java.util.HashMap;

import javax.jcr.Node;

public class HashNodeFactory implements NodePerTypeFactory {

    HashMap map = new HashMap();

    public void add(String nodeType, NodeFactory factory) {
        map.put(nodeType, factory);
    }

    public Node newNode(String nodeType) {
        NodeFactory factory = (NodeFactory) map.get(nodeType);
        if (factory == null) {
            return null;
        }
        return factory.newNode();
    }
}
