package offset.nodes.server.controller.contentType;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.model.RepositoryModel;

/**
 * A ContentTypeMapper implementation which searches for property "nodes:defaultContentType" and
 * maps that to the corresponding content handler. This works for node paths only.
 */
public class DefaultContentTypeMapper implements ContentTypeMapper {
    public String getContentType(Node node, HttpServletRequest request) throws RepositoryException {
        // Only applies when no node exists. The property is looked up along the path info, using
        // the session stored as "repositorySession".
        if(node != null) {
            return null;
        }
        
        Session session = (Session)request.getSession().getAttribute("repositorySession");

        RepositoryModel model = new RepositoryModel(session);
        String defaultContentType = model.getPropertyInPath(request.getPathInfo(),
            "nodes:defaultContentType");
        
        if (defaultContentType != null) {
            return defaultContentType;
        }
        
        return null;
    }
}
