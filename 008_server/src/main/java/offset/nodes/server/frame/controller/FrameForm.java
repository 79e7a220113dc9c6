/*
 * Struts form holding the requested frame name, along with constants naming the recognized frames
 * and the frameset.
 */
package offset.nodes.server.frame.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

public class FrameForm extends ActionForm {

    String frame;
 
    public final static String FRAME_TOOLBAR = "toolbar";
    public final static String FRAME_ACTIONBAR = "actionBar";
    public final static String FRAME_FOOTER = "footer";
    public final static String FRAMESET = "frameset";
    
    
    public FrameForm() {
    }

    public String getFrame() {
        return frame;
    }
 
    public void setFrame(String frame) {
        this.frame = frame;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before filling the form, so a request without a frame leaves it null
        // instead of keeping an earlier value.
        frame = null;
    }
}
