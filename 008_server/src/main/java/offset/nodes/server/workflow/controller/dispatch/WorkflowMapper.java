/*
 * Maps a repository node to the "workflow" content type when the node is of type
 * nodes:workflowDocument. Any other node, or a null node, gets null.
 */
package offset.nodes.server.workflow.controller.dispatch;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.controller.contentType.ContentTypeMapper;

public class WorkflowMapper implements ContentTypeMapper 
{
  public WorkflowMapper()
  {    
  }
  
  public String getContentType(Node node,HttpServletRequest request) throws RepositoryException 
  {
    if (node==null) return null;
    if (node.isNodeType("nodes:workflowDocument")) 
    {
      // The document's UUID is put on the request under the attribute's fixed ID, so later
      // handling knows which workflow document is being dispatched.
      WorkflowDispatchAttribute att=new WorkflowDispatchAttribute(node.getUUID());
      request.setAttribute(att.getId(),att);
      return "workflow";
    }
    return null;
  }
}
