/*
 * Exposes the workflow document and its state transitions to views, taken from a workflow
 * attribute found on the request or, failing that, on the session. Every getter except the
 * content-type one calls init first, so whichever getter runs first loads the fields. Later
 * getters reuse those fields when no attribute remains.
 */
package offset.nodes.server.workflow.view;

import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.RepositoryException;

import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.workflow.controller.WorkflowAttribute;
import offset.nodes.server.workflow.model.State;
import offset.nodes.server.workflow.model.WorkflowDocument;

public class WorkflowBean {

    List<State> transitions = null;
    WorkflowDocument workflowDocument = null;

    protected void init() {

        WorkflowAttribute att = (WorkflowAttribute) FacesUtils.getRequest().getAttribute("attributeWorkflow");
        if (att == null) {
            // Fall back to the session; the attribute is consumed once read from there
            att = (WorkflowAttribute) FacesUtils.getRequest().getSession().getAttribute("attributeWorkflow");
            if (att == null) {
                // Returning here keeps the fields from any earlier load, so values read once from
                // the session persist for later getters.
                return;
            } else {

                FacesUtils.getRequest().getSession().removeAttribute("attributeWorkflow");
            }
        }

        workflowDocument = att.getWorkflowDocument();
        // A null state list leaves any earlier transitions in place rather than clearing them.
        if (att.getStates() != null)
            transitions = att.getStates();
    }

    public List<State> getTransitions() {
        init();
        return transitions;
    }

    public boolean isWorkflow() {
        init();
        return (workflowDocument != null && workflowDocument.getNode() != null);
    }

    public boolean isNoWorkflow() {

        return !isWorkflow();
    }


    public String getWorkflowDocumentUUID() {
        init();

        try {
            // No document or node yields an empty string, as does a repository failure below.
            if (workflowDocument == null || workflowDocument.getNode() == null)
                return "";
            return workflowDocument.getNode().getUUID();
        } catch (RepositoryException ex) {
            Logger.getLogger(WorkflowBean.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    public String getWorkflowDocumentPath() {
        init();

        try {
            if (workflowDocument == null || workflowDocument.getNode() == null)
                return "";
            return workflowDocument.getNode().getPath();
        } catch (RepositoryException ex) {
            Logger.getLogger(WorkflowBean.class.getName()).log(Level.SEVERE, null, ex);
            return "";
        }
    }

    public String getWorkflowType() {
        // Constant query fragment; needs no attribute, so init is not called.
        return "contentType=workflow";
    }

}
