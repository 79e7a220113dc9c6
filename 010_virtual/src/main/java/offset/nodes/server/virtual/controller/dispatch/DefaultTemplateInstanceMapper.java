/*
 * Maps a node to the "virtual" content type when its primary node type has a default virtual page
 * instance. It reads the repository session from the HTTP session attribute repositorySession and
 * asks VirtualModel for that instance's UUID. It then stores the UUID in the request as a
 * VirtualDispatchAttribute under that attribute's id. A null node, or a type without a default,
 * yields null.
 */
package offset.nodes.server.virtual.controller.dispatch;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.controller.contentType.ContentTypeMapper;
import offset.nodes.server.virtual.model.VirtualModel;

public class DefaultTemplateInstanceMapper implements ContentTypeMapper {

    public String getContentType(Node node, HttpServletRequest request) throws RepositoryException {
        if (node == null) {
            return null;
        }

        Session session = (Session)request.getSession().getAttribute("repositorySession");
        VirtualModel model = new VirtualModel(session);
        String defaultTemplateInstanceUuid = model.getDefaultTemplateUUID(node.getPrimaryNodeType().getName());

        if (defaultTemplateInstanceUuid != null) {
            VirtualDispatchAttribute att = new VirtualDispatchAttribute(defaultTemplateInstanceUuid);
            request.setAttribute(att.getId(), att);
            return "virtual";
        }
        else {
            return null;
        }
    }
}
