package offset.nodes.server.controller.contentType;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.model.RepositoryModel;

/**
 * A ContentTypeMapper implementation which matches the first data node type matching the final
 * part of URL request URL.
 */
public class ChildNodeContentTypeMapper implements ContentTypeMapper {

    /**
     * Only handles requests with no existing node. The part of the path after the last existing
     * node is walked through the child node definitions of that node's type. The result is the
     * nodes:contentType default of the type reached, or else of its supertypes. Example: for
     * "/a/b/c" with only "/a" existing, "b" and then "c" must each be a named child definition.
     */
    public String getContentType(Node node, HttpServletRequest request) throws RepositoryException {
        if(node != null) {
            return null;
        }
        
        // get the content type from the final part of the URL
        Session session = (Session)request.getSession().getAttribute("repositorySession");
        RepositoryModel model = new RepositoryModel(session);
        // '+' in the path info stands for a space. The replacement keeps the length, so indices
        // found in path also apply to the raw path info used below.
        String path = request.getPathInfo().replaceAll("\\+", " ");
        Node lastExisting = model.findLastExistingNode(path);
        
        if(lastExisting == null) {
            return null;
        }
        
        // jump to the appropriate path
        int pathIndex = path.indexOf(lastExisting.getPath());
        if(pathIndex < 0) {
            return null;
        }
        
        // The +1 skips the '/' after the existing path. If nothing follows it, there is no
        // component left to resolve.
        if(pathIndex + lastExisting.getPath().length()+1 >= request.getPathInfo().length()) {
            // there is nothing more in the path, so nothing to do then
            return null;
        } else {
            String remainingPath = request.getPathInfo()
                .substring(pathIndex + lastExisting.getPath().length()+1);
            String[] remainingComponents = remainingPath.split("/");
            
            // get this node's type and define some variables
            NodeType type = lastExisting.getPrimaryNodeType();
            boolean found = false;
            String result;
            
            for(String component: remainingComponents) {
                // first cut off any context indicator - we assume
                // only one indicator for now
                found = false;
                // Strips a bracketed suffix, so "item[2]" becomes "item". The greedy pattern
                // removes everything from the first '[' to the last ']'.
                component = component.replaceAll("\\[.*\\]", "");
                
                // check all child nodes
                for(NodeDefinition childDefinition: type.getChildNodeDefinitions()) {
                    if(component.equals(childDefinition.getName())) {
                        // Follows the default primary type of the matching definition. A component
                        // with no matching named definition ends the search with null.
                        type = childDefinition.getDefaultPrimaryType();
                        found = true;
                        break;
                    }
                }
                
                // if we did not find anything, no content type was determined
                if(!found) {
                    return null;
                }
            }
            
            // we obtained the child node, see if it has a content type
            result = getContentType(type);
            if(result != null) {
                return result;                            
            }
            
            // otherwise see if the supertypes have one
            for(NodeType superType: type.getSupertypes()) {
                result = getContentType(superType);
                if(result != null) {
                    return result;
                }
            }
            
            return null;
        }
    }
    
    /**
     * Gets the default value of the "nodes:contentType" property defined by the node type.
     * @param type
     * @return The default content type, or null if none is defined
     */
    protected String getContentType(NodeType type) throws RepositoryException {
        // see if the node has a property "nodes:contentType" as default value
        for(PropertyDefinition propertyDefinition: type.getPropertyDefinitions()) {
            // Only the first default value counts; definitions without default values are skipped.
            if(propertyDefinition.getName().equals("nodes:contentType")
                    && propertyDefinition.getDefaultValues() != null
                    && propertyDefinition.getDefaultValues().length > 0) {
                return propertyDefinition.getDefaultValues()[0].getString();
            }
        }
        
        return null;
    }
}
