/*
 * Chooses which part of a frame layout to render from the "frame" request parameter. With no
 * parameter it forwards to the frameset. The values "toolbar", "actionBar" and "footer" forward to
 * the mapping of the same name.
 */
package offset.nodes.server.frame.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.AuthenticatingAction;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FrameAction extends AuthenticatingAction {

    public static final String PAR_FRAME = "frame";

    static Logger logger = LoggerFactory.getLogger(FrameAction.class);
    
    public FrameAction() {
    }

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form,
                                 HttpServletRequest request, HttpServletResponse response) throws Exception {
        String frame = request.getParameter(PAR_FRAME);
        // The outer frameset request carries no frame parameter; the frames it loads name
        // themselves.
        if (frame == null) {
           return mapping.findForward("frameset");
        }                
        if (frame.equals("toolbar")) {
           return mapping.findForward("toolbar");
        } 
        if (frame.equals("actionBar")) {
           return mapping.findForward("actionBar");
        }
        if (frame.equals("footer")) {
           return mapping.findForward("footer");
        }
        // Any other frame value yields a null forward.
        return null;
    }

}
