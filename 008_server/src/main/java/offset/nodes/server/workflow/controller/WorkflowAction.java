/*
 * Struts action that drives a workflow for a repository node. process takes the node from the
 * dispatch attribute or the form's ref and branches on its type. For a workflow definition it
 * opens the first permitted creation state. For a workflow document it moves to a requested
 * transition, maps an editor ok or cancel result to a transition, or shows the current state. A
 * sub node of a document may only take a transition. Every branch ends in forwardToState, which
 * puts a WorkflowAttribute listing the permitted next states on the request and builds the forward
 * from the state's virtual page and relative path.
 */
package offset.nodes.server.workflow.controller;

import java.util.Iterator;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.controller.EditorAttribute;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.version.model.FrozenNode;
import offset.nodes.server.workflow.controller.dispatch.WorkflowDispatchAttribute;
import offset.nodes.server.workflow.model.State;
import offset.nodes.server.workflow.model.Workflow;
import offset.nodes.server.workflow.model.WorkflowDocument;
import offset.nodes.server.workflow.model.WorkflowExceptionId;
import offset.nodes.server.workflow.model.WorkflowModel;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class WorkflowAction extends AuthenticatingAction {

    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response)
            throws Exception {

        WorkflowForm workflowForm = (WorkflowForm) form;
        WorkflowModel model = new WorkflowModel(getRepositorySession(request));

        // When a workflow dispatch attribute is present, its reference replaces the form's ref.
        if (request.getAttribute("attributeWorkflowDispatch") != null) {
            workflowForm.setRef(((WorkflowDispatchAttribute) request.getAttribute("attributeWorkflowDispatch")).getRef());
        }

        Node node = null;
        // use node from dispatcher if available
        DispatchAttribute dispatchAttribute = (DispatchAttribute) request.getAttribute("attributeDispatch");
        // The dispatcher's node takes precedence; the form's ref is used only when the dispatcher
        // found no node.
        if (dispatchAttribute.getNode() != null) {
            node = dispatchAttribute.getNode();
        } else {
            node = model.getNodeByUuid(workflowForm.getRef());
        }

        ActionForward forward = null;

        if (node.isNodeType("nodes:workflow")) {
            // show first state
            Workflow workflow = model.getWorkflow(node);
            forward = forwardToCreationState(model, mapping, workflowForm, request, workflow);

        } else if (node.isNodeType("nodes:workflowDocument")) {
            WorkflowDocument workflowDocument = model.getWorkflowDocument(node, request);
            if (workflowForm.getTransition() != null) {
                // change state (may be current state: update only)
                forward = doTransition(model, mapping, workflowForm, request, workflowDocument);
            } else if (workflowForm.getResult() != null && isInEditorState(workflowDocument) && !(node instanceof FrozenNode)) {
                // The editor's result becomes a transition only for a direct-edit state with one
                // or two transitions, and only on a node that is not a FrozenNode.
                forward = doEditorTransition(model, mapping, workflowForm, request, workflowDocument);
            } else {
                // show current state
                forward = forwardToCurrentState(model, mapping, workflowForm, request, workflowDocument);
            }
        } else if (model.isWorkflowDocumentSubNode(node)) {
            Node workflowDocumentNode = model.getWorkflowDocumentNodeFromSubNode(node);
            WorkflowDocument workflowDocument = model.getWorkflowDocument(workflowDocumentNode, request);

            // A sub node without a requested transition leaves forward null, so it ends in the
            // NO_PERMISSION_FOR_CURRENT_STATE error.
            if (workflowForm.getTransition() != null) {
                // change state (may be current state: update only)
                forward = doTransition(model, mapping, workflowForm, request, workflowDocument);
            }
        }

        // Reached when the node is of none of the three kinds, or when a sub node got no
        // transition.
        if (forward == null) {
            throw new LoggedException(WorkflowExceptionId.NO_PERMISSION_FOR_CURRENT_STATE);
        }

        return forward;
    }
    
    /**
     * Picks the first state flagged as new that the user may enter, in the iteration order of the
     * workflow's state map. The WorkflowDocument built for it has no node yet, and forwardToState
     * handles that case as creation. Without such a state it throws NO_CREATION_STATE.
     */
    protected ActionForward forwardToCreationState(WorkflowModel model, ActionMapping mapping, WorkflowForm form,
            HttpServletRequest request, Workflow workflow) throws RepositoryException {
        
        State creationState = null;
        Iterator i = workflow.getStates().values().iterator();
        while (i.hasNext()) {
            State state = (State) i.next();
            if (state.isNewState() && model.isPermitted(state)) {
                creationState = state;
                break;
            }
        }
        if (creationState != null) {
            return forwardToState(model, mapping, form, request, creationState, new WorkflowDocument(null, workflow, creationState.getName()));
        } else {
            throw new LoggedException(WorkflowExceptionId.NO_CREATION_STATE);
        }
    }

    /**
     * True for a direct-edit state with exactly one or two transitions, the shapes
     * doEditorTransition can map: the first transition is ok and the second, if any, is cancel.
     */
    protected boolean isInEditorState(WorkflowDocument workflowDocument) {
        State currentState = (State) workflowDocument.getWorkflow().getStates().get(workflowDocument.getCurrentState());

        if ((currentState.getTransitionNames().size() == 1 || currentState.getTransitionNames().size() == 2) && currentState.isDirectEdit()) {
            return true;
        }

        return false;
    }

    protected ActionForward doEditorTransition(WorkflowModel model, ActionMapping mapping, WorkflowForm form,
            HttpServletRequest request, WorkflowDocument workflowDocument) throws RepositoryException {

        State currentState = (State) workflowDocument.getWorkflow().getStates().get(workflowDocument.getCurrentState());

        // ok takes the first transition, and cancel takes the second, or the first when there is
        // only one. Any other result leaves the form's transition unchanged before doTransition
        // runs.
        if (form.getResult().equals("ok")) {
            form.setTransition((String) currentState.getTransitionNames().get(0));
        } else if (form.getResult().equals("cancel")) {
            if (currentState.getTransitionNames().size() == 1) {
                form.setTransition((String) currentState.getTransitionNames().get(0));
            } else {
                form.setTransition((String) currentState.getTransitionNames().get(1));
            }
        }
        return doTransition(model, mapping, form, request, workflowDocument);
    }

    /**
     * The transition name is used as a key into the state map, so a transition names the state it
     * leads to. If the user may enter that state, the document is moved there unless the state
     * creates a sub document. If not, but the current state is permitted, the current state is
     * shown again. Otherwise NO_PERMISSION_FOR_STATE is thrown with the requested state's name.
     */
    protected ActionForward doTransition(WorkflowModel model, ActionMapping mapping, WorkflowForm form,
            HttpServletRequest request, WorkflowDocument workflowDocument) throws RepositoryException {

        State requestedTransitionState = (State) workflowDocument.getWorkflow().getStates().get(form.getTransition());
        State currentState = (State) workflowDocument.getWorkflow().getStates().get(workflowDocument.getCurrentState());

        if (model.isPermitted(requestedTransitionState)) {
            // when creating a sub document, the current workflowDocument is not updated
            if (!isCreateSubDocument(requestedTransitionState)) {
                model.updateState(workflowDocument, requestedTransitionState);
            }
            return forwardToState(model, mapping, form, request, requestedTransitionState, workflowDocument);
        } else if (model.isPermitted(currentState)) {
            return forwardToState(model, mapping, form, request, currentState, workflowDocument);
        } else {
            throw new LoggedException(WorkflowExceptionId.NO_PERMISSION_FOR_STATE, new Object[] { requestedTransitionState.getName() });
        }
    }

    /**
     * A state with both a virtual page instance and a relative path counts as creating a sub
     * document, so doTransition leaves the document's own state unchanged.
     */
    protected boolean isCreateSubDocument(State state) {
        return state.getVirtualPageInstanceUUID() != null && state.getRelativePath() != null;
    }

    protected ActionForward forwardToCurrentState(WorkflowModel model, ActionMapping mapping, WorkflowForm form,
            HttpServletRequest request, WorkflowDocument workflowDocument) throws RepositoryException {

        State currentState = (State) workflowDocument.getWorkflow().getStates().get(workflowDocument.getCurrentState());
        return forwardToState(model, mapping, form, request, currentState, workflowDocument);
    }

    /**
     * Publishes a WorkflowAttribute with the permitted follow-up states, then chooses the target.
     * With a virtual page instance it forwards to the virtual page for the document node, to the
     * tree action, or to a newly created placeholder node. With only a relative path it forwards
     * to that path below the document and records a return URL for the editor. With neither it
     * throws NO_PERMISSION_FOR_STATE.
     */
    protected ActionForward forwardToState(WorkflowModel model, ActionMapping mapping, WorkflowForm workflowForm,
            HttpServletRequest request, State state, WorkflowDocument workflowDocument) throws RepositoryException {

        WorkflowAttribute workflowAttribute = new WorkflowAttribute(workflowDocument);

        // create attribute
        for (String transitionName : (List<String>) state.getTransitionNames()) {
            State transition = (State) workflowDocument.getWorkflow().getStates().get(transitionName);

            // add only allowed transitions
            if (model.isPermitted(transition)) {
                workflowAttribute.getStates().add(transition);
            }
        }

        request.setAttribute(workflowAttribute.getId(), workflowAttribute);

        if (state.getVirtualPageInstanceUUID() != null) {
            ActionForward forward = null;
            // An existing document whose state has no relative path is shown directly through the
            // virtual page.
            if (workflowDocument.getNode() != null && state.getRelativePath() == null) {
                // target is a node to access via a vpi
                forward = createPageForward(workflowDocument.getNode().getUUID(), state, mapping, workflowDocument,
                        workflowForm, request);
            } else {
                if (state.isTree()) {
                    // forward to tree action for creating multiple nodes in tree
                    forward = createTreeForward(state, model, mapping, workflowForm, workflowDocument);
                    // A redirect starts a new request, so the attribute is also stored in the
                    // session to outlive this one.
                    forward.setRedirect(true);
                    request.getSession().setAttribute(workflowAttribute.getId(), workflowAttribute);
                } else {
                    // create a temporary page and forward to it
                    String nodeType = model.getNodeByUuid(state.getVirtualPageInstanceUUID()).getProperty(
                            "nodes:nodeType").getString();
                    // Without a document node, as in a creation state, the new node is created under
                    // the creation path from the virtual page.
                    String parentPath = workflowDocument.getNode() != null ? workflowDocument.getNode().getPath()
                            : model.getCreationPath(state.getVirtualPageInstanceUUID());
                    // The new node is named NEW and takes its type from the virtual page's
                    // nodes:nodeType property; the page then opens on that node's UUID.
                    Node newNode = model.newNode(parentPath, "NEW", nodeType);
                    forward = createPageForward(newNode.getUUID(), state, mapping, workflowDocument, workflowForm, request);
                }
            }
            return forward;
        } else if (state.getRelativePath() != null) {
            // For document path /docs/d1 and relative path report, the forward is the repository
            // path followed by /docs/d1/report, with the state's content type as a parameter.
            String path = mapping.findForward("path.repository").getPath()
                    + workflowDocument.getNode().getPath() + "/" + state.getRelativePath();
            ActionForward forward = new ActionForward(path);
            forward = addParameter(forward, "contentType", state.getContentType());

            EditorAttribute editorAttribute = new EditorAttribute();
            // The editor receives a redirect URL back to the repository that shows this document
            // with content type workflow, so it can return to the workflow view.
            ActionForward returnUrl = new ActionForward();
            returnUrl.setPath(getRepositoryUrl(request));
            returnUrl = addParameter(returnUrl, "ref", workflowDocument.getNode().getUUID());
            returnUrl = addParameter(returnUrl, "contentType", "workflow");
            returnUrl.setRedirect(true);
            editorAttribute.setReturnUrl(returnUrl.getPath());
            request.setAttribute(editorAttribute.getId(), editorAttribute);

            return forward;
        } else {
            throw new LoggedException(WorkflowExceptionId.NO_PERMISSION_FOR_STATE, new Object[] { state.getName() });
        }
    }

    /**
     * Builds a repository forward that shows node uuid through the state's virtual page instance
     * with content type virtual. For a direct-edit state it also adds an EditorAttribute, unless
     * the request already carried a vref.
     */
    protected ActionForward createPageForward(String uuid, State state, ActionMapping mapping,
            WorkflowDocument workflowDocument, WorkflowForm workflowForm, HttpServletRequest request) throws RepositoryException {
        ActionForward forward;
        forward = mapping.findForward("path.repository");
        forward = addParameter(forward, "ref", uuid);
        forward = addParameter(forward, "vref", state.getVirtualPageInstanceUUID());

        if (state.isDirectEdit() && workflowForm.getVref() == null) {
            request.setAttribute("attributeEditor", new EditorAttribute());
        }

        forward = addParameter(forward, "contentType", "virtual");
        return forward;
    }

    /**
     * Forwards to a NEW child under the virtual page's creation path. A relative path adds the
     * target directory below the document as dir, and a direct-edit state opens in edit mode
     * unless a vref was given.
     */
    protected ActionForward createTreeForward(State state, WorkflowModel model, ActionMapping mapping, WorkflowForm workflowForm, WorkflowDocument workflowDocument)
            throws RepositoryException {
        ActionForward forward;
        forward = new ActionForward();
        forward.setPath(mapping.findForward("path.repository").getPath()
                + model.getCreationPath(state.getVirtualPageInstanceUUID()) + "/NEW");
        if (state.getRelativePath() != null) {
            forward = addParameter(forward, "dir", workflowDocument.getNode().getPath() + "/" + state.getRelativePath());
        }
        if (state.isDirectEdit() && workflowForm.getVref()==null) {
            forward = addParameter(forward, "mode", "edit");
        }
        return forward;
    }

    /**
     * The URL of the repository, e.g. "http://host/nodes/registry", as DispatchAction, which
     * forwarded to this action, has set it.
     */
    protected String getRepositoryUrl(HttpServletRequest request) throws RepositoryException {
        return RepositoryUtils.getRepositoryURL();
    }
}
