package offset.nodes.server.controller.contentType;

import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;

/**
 * A ContentTypeMapper implementation which matches on the request parameter "contentType".
 */
public class RequestParameterMapper implements ContentTypeMapper {
    public String getContentType(Node node, HttpServletRequest request) {
        // The parameter applies whether or not a node exists; an empty value is returned as it is
        // and still counts as an answer.
        String contentType = request.getParameter("contentType");

        if (contentType != null) {
            return contentType;
        }

        return null;
    }
}
