package offset.nodes.server.data.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Acts as interface for the browsing process of the jcr repository. The goal for
 * this actions is to dispatch an incoming browser request to the appropriate
 * view classes.
 *
 */


public class DataAction extends AuthenticatingAction {

   /**
    * Requires a DispatchAttribute in the request under "attributeDispatch"; without it this throws
    * a NullPointerException. A missing node raises a logged invalid-path error.
    */
   public ActionForward process(ActionMapping mapping,ActionForm form,HttpServletRequest request,HttpServletResponse response) throws Exception {
      DispatchAttribute dispatchInfo=(DispatchAttribute)request.getAttribute("attributeDispatch");
      if (dispatchInfo.getNode() == null) throw new LoggedException(ExceptionId.GENERAL_PATH_INVALID,new Object[]{dispatchInfo.getPath()});
      // The editor forward is chosen only for virtual page instances when an editor attribute is
      // also present; every other case goes to the browser.
      if (dispatchInfo.getNode().isNodeType("nodes:virtualPageInstance") && (request.getAttribute("attributeEditor") != null)) return mapping.findForward("virtualPageEditor");
      return mapping.findForward("browser");
   }


}
