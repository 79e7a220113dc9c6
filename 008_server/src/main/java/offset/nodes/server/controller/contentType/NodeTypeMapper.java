/*
 * Reads the content type stored in an existing node's own "nodes:contentType" property; a null
 * result lets the dispatcher try the next configured mapper.
 */
package offset.nodes.server.controller.contentType;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

/**
 * A ContentTypeMapper implementation which maps node types to content handlers.
 */
public class NodeTypeMapper implements ContentTypeMapper {
    public String getContentType(Node node, HttpServletRequest request) throws RepositoryException {
        // Requests without a node are left to the path-based mappers.
        if (node == null) {
            return null;
        }
        if (node.hasProperty("nodes:contentType")) {
            return node.getProperty("nodes:contentType").getString();
        } else {
            return null;
        }
    }
}
