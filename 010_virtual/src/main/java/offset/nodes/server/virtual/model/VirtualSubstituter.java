/*
 * Replaces nodes:htmlDiv nodes that carry jcr:data with a node whose jcr:data has passed through
 * substituteHyperlinks; every other node comes back unchanged.
 */
package offset.nodes.server.virtual.model;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.html.model.HtmlSubstituter;
import offset.nodes.server.html.model.NodeSubstituter;

public class VirtualSubstituter extends HtmlSubstituter implements NodeSubstituter {
    Session session;
    String host;
    int port;
    
    public VirtualSubstituter(Session session) {
        super (session);
    }
    
    @Override
    public Node substitute(Node node, Node parent) throws RepositoryException {
        if (node.isNodeType("nodes:htmlDiv") &&
            node.hasProperty("jcr:data")) {
            SimpleNode result;
            // A node that already is a SimpleNode is updated and returned itself; any other node
            // is first wrapped in a new SimpleNode, which receives the changed data.
            if (node instanceof SimpleNode) {
                result = (SimpleNode)node;
            }
            else {
                result = new SimpleNode(node, 2, 2);
            }
            result.setProperty("jcr:data", substituteHyperlinks(result.getProperty("jcr:data").getString()));
            return result;                
        }
        else {
            return node;
        }
    }
}
