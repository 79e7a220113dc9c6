package offset.nodes.server.workflow.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Parameters of a workflow request: the document (ref) and virtual page instance (vref) UUIDs, the
 * state to change to (transition) and the editor's result ("ok" or "cancel").
 */
public class WorkflowForm extends ActionForm {

    /**
     * Null means the parameter was absent from the request.
     */
    String ref = null;
    String vref = null;
    String transition = null;
    String result = null;

    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getVref() {
        return vref;
    }

    public void setVref(String vref) {
        this.vref = vref;
    }

    public String getTransition() {
        return transition;
    }

    public void setTransition(String transition) {
        this.transition = transition;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    /**
     * Cleared so a request without the parameters does not reuse earlier values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        // Struts calls reset before it fills in the parameters. A form reused across requests
        // would otherwise keep the previous values.
        super.reset(mapping, request);
        ref = null;
        vref = null;
        transition = null;
        result = null;
    }
}
