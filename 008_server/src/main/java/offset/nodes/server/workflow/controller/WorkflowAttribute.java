/*
 * Request attribute for workflow views, registered by the constructor under the id
 * attributeWorkflow, that holds the workflow document and the states offered as next steps.
 */
package offset.nodes.server.workflow.controller;

import java.util.LinkedList;
import java.util.List;

import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.workflow.model.State;
import offset.nodes.server.workflow.model.WorkflowDocument;

public class WorkflowAttribute extends DispatchAttribute {

    WorkflowDocument workflowDocument;

    /**
     * Starts empty and is filled in place by WorkflowAction, since getStates returns this list
     * itself rather than a copy.
     */
    List<State> states = new LinkedList<State>();
    public static final String ATT_WORKFLOW = "attributeWorkflow";

    public WorkflowAttribute(WorkflowDocument workflowDocument) {
        this.workflowDocument = workflowDocument;
        setId(ATT_WORKFLOW);
    }

    public List<State> getStates() {
        return states;
    }

    public void setStates(List<State> states) {
        this.states = states;
    }

    public WorkflowDocument getWorkflowDocument() {
        return workflowDocument;
    }

    public void setWorkflowDocument(WorkflowDocument workflowDocument) {
        this.workflowDocument = workflowDocument;
    }
}
