package offset.nodes.server.controller.contentType;

import java.util.Iterator;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.config.NodesConfig;

/**
 * The ContentTypeDispatcher is resposible for calling the ContentTypeMapper implementations
 * configured as per getContentType().
 */
public class ContentTypeDispatcher {
    /**
     * A single shared instance, which holds no state of its own.
     */
    static ContentTypeDispatcher dispatcher = new ContentTypeDispatcher();

    public static ContentTypeDispatcher getInstance() {
        return dispatcher;
    }

    /**
     * Cycles through all of the content type mappers
     * @see offset.nodes.server.config.ContentTypeMapperConfig
     * @param request
     * @return The corresponding content type, if found.
     * @throws RepositoryException
     */
    public String getContentType(Node node, HttpServletRequest request) throws RepositoryException {
        // Mappers are asked in their configured order and the first non-null answer wins, so a
        // catch-all such as DefaultMapper only makes sense last. Returns null when every mapper
        // declines.
        Iterator<ContentTypeMapper> i = NodesConfig.getInstance().getContentTypeMapperConfig()
            .getContentTypeMappers().iterator();
        while (i.hasNext()) {
            ContentTypeMapper mapper = i.next();
            String contentType = mapper.getContentType(node, request);
            if (contentType != null) {
                return contentType;
            }
        }

        return null;
    }
}
