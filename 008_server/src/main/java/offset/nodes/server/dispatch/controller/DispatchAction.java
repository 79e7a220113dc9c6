/*
 * Resolves the repository node named by a request and forwards to the view configured for its
 * content type. The node is looked up by UUID when the form carries a reference, and otherwise by
 * the decoded URL path info. Version-storage nodes are wrapped in FrozenNode before dispatch. The
 * node and path go into a request attribute, and the path is also passed as a forward parameter.
 * Any repository failure is logged and sends the request to the "error" forward.
 */
package offset.nodes.server.dispatch.controller;

import java.io.UnsupportedEncodingException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.config.NodesConfig;
import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.controller.EditorAttribute;
import offset.nodes.server.controller.contentType.ContentTypeDispatcher;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.version.model.FrozenNode;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class DispatchAction extends AuthenticatingAction {

    public static final String PARAMETER_PATH = "path";
   
    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) {
        DispatchForm dispatchForm = (DispatchForm) form;
        String contentType = "data";
        Node node = null;
        String path = null;
        try {
            RepositoryUtils.setRepositoryURL(request);
            RepositoryModel model = new RepositoryModel(getRepositorySession(request));
            // Path info is the URL part after the servlet mapping, so "/docs/my+file" becomes
            // "/docs/my file" before lookup.
            path = urlDecode(request.getPathInfo());
            // A UUID reference takes precedence over the URL path; the path is then rebuilt from
            // the found node.
            if (dispatchForm.getReference() != null) {
                node = model.getNodeByUuid(dispatchForm.getReference());
                if (node == null) {
                    // An unknown reference yields a null forward instead of the error page, and no
                    // dispatch attribute is set.
                    return null;
                }
                path = node.getPath();
            } else {
                node = (Node)model.getNode(path);
            }            
            if (node != null) {
              // Frozen nodes keep the path taken from the URL or reference; all other found nodes
              // get their canonical repository path.
              if (node.isNodeType("nt:frozenNode")) {
                 //wrap in frozen node for special handling
                  node = new FrozenNode(node);
              } else {
                  path = node.getPath();  
              }
            }    
            // The node may still be null here when the path matched nothing, and the dispatcher
            // receives it as is.
            contentType = ContentTypeDispatcher.getInstance().getContentType(node, request);
        } catch (Exception ex) {
            // Every checked or runtime failure above ends here, before any request attribute is
            // written.
            Logger.getLogger(DispatchAction.class.getName()).log(Level.SEVERE, null, ex);
            return mapping.findForward("error");
        }
        DispatchAttribute dispatch = new DispatchAttribute();
        dispatch.setNode(node);
        dispatch.setPath(path);
        request.setAttribute("attributeDispatch", dispatch);
        // Edit mode only adds an empty EditorAttribute; the forward target does not change.
        if (dispatchForm.isEdit()) {
            EditorAttribute editor = new EditorAttribute();
            request.setAttribute("attributeEditor", editor);    
        }        
        // The target comes from the navigation configuration, keyed by this class name and the
        // resolved content type, with the path appended as "path".
        ActionForward forward = NodesConfig.getInstance().getNavigationConfig().getActionForward(this.getClass().getName(),contentType);         
        return addParameter(forward,PARAMETER_PATH,path);
    }
    
    // Only '+' is decoded, to a space
    protected String urlDecode(String url) throws UnsupportedEncodingException { 
      // A request without path info passes null on to the repository lookup.
      if (url == null) {
          return null;
      }
      return url.replaceAll("\\+", " ");
    }
    
}
