package offset.nodes.server.controller.contentType;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

/**
 * A ContentTypeMapper implementation which always returns "data", which is the data handler.
 */
public class DefaultMapper implements ContentTypeMapper {

    /**
     * Never returns null, so no mapper configured after this one is ever asked.
     */
    public String getContentType(Node node, HttpServletRequest request) throws RepositoryException {
        // fall back to the data handler
        return "data";
    }

}
