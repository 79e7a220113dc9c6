package offset.nodes.server.html.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form for HTML page requests. The request parameter "mode" selects the view: "applet"
 * (editor applet with the raw content), "print", or the default "user" (browser view).
 */
public class HtmlForm extends ActionForm {

    /**
     * The default mode. reset() sets it on every request.
     */
    public static final String MODE_USER = "user";

    private String mode;

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * Struts reuses form beans, so mode falls back to MODE_USER unless the request supplies
     * another.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        // Struts calls reset before filling the form from the request, so a "mode" parameter still
        // overrides this.
        this.setMode(MODE_USER);
    }
}
