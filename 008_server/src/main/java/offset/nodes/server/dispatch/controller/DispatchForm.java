package offset.nodes.server.dispatch.controller;

import javax.servlet.http.HttpServletRequest;

import offset.nodes.Constants;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Struts form of the repository URLs. A node may be addressed by UUID through the parameter
 * "reference" or its short form "ref" (image sources, workflow and virtual page links); "mode=edit"
 * or "edit=true" opens it in the editor.
 */
public class DispatchForm extends ActionForm {

    /**
     * null means the request named no node by UUID.
     */
    String reference = null;
    String mode = null;

    public String getReference() {
        return reference;
    }

    public void setReference(String reference) {
        this.reference = reference;
    }

    /**
     * The short parameter "ref" addresses the same node as "reference".
     */
    public void setRef(String ref) {
        // Writes the same field as setReference, so either parameter fills it.
        this.reference = ref;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    /**
     * "edit=true", as the applets ask for the editor of a page (embedded components, new pages),
     * is the same as "mode=edit".
     */
    public void setEdit(boolean edit) {
        // false leaves mode alone, so "edit=false" does not undo "mode=edit".
        if (edit)
            this.mode = Constants.PARVALUE_EDIT;
    }

    public boolean isEdit() {
        // Compares against the constant, so a null mode yields false.
        return Constants.PARVALUE_EDIT.equals(mode);
    }

    /**
     * Cleared so a request without the parameters does not reuse earlier values.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        // Struts may reuse the form across requests, so both fields start empty.
        reference = null;
        mode = null;
    }
}
