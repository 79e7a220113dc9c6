/*
 * Runs the "review" workflow end to end against a WebappRepository. Setup adds a workflow document
 * under /sample and polls until its nodes:workflowState appears. The open helper sends a request
 * through DispatchAction, checks that it forwards to the workflow action, and hands the same
 * request to WorkflowAction with the action's URL. returnFromEditor builds the request that an
 * editor's return URL makes, and offered reads the transitions the action put on the request.
 * Tests assert on forward paths and on the state read back from the document.
 */
package offset.nodes.server.workflow;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

import offset.nodes.server.controller.EditorAttribute;
import offset.nodes.server.dispatch.controller.DispatchAction;
import offset.nodes.server.dispatch.controller.DispatchForm;
import offset.nodes.server.model.WebappRepository;
import offset.nodes.server.workflow.controller.WorkflowAction;
import offset.nodes.server.workflow.controller.WorkflowAttribute;
import offset.nodes.server.workflow.controller.WorkflowForm;
import offset.nodes.server.workflow.model.State;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The workflow "review" of the default content: a new page with the mixin nodes:workflowDocument is
 * in state draft, which opens the HTML editor; its "ok" publishes the page, which opens in the data
 * view. From there administrators, and only they, may take it back to draft.
 */
public class WorkflowTest {

    /**
     * The UUID the default content gives the review workflow; a new workflow document must name it
     * in nodes:workflow.
     */
    static final String REVIEW = "30000000-0000-0000-0000-000000000001";

    WebappRepository repository;
    Session admin;
    Node document;
    /**
     * One mapping is shared by both actions. start adds its "path.repository" forward, and every
     * forward path asserted below begins with that "/registry".
     */
    ActionMapping mapping = new ActionMapping();

    /**
     * On the first start of the web application, the page is created by a user.
     */
    @Before
    public void start() throws Exception {
        repository = new WebappRepository("workflow-test-repository");
        admin = repository.login("admin");
        // The third argument is redirect = false, so the forward is taken as a path inside the
        // application.
        mapping.addForwardConfig(new ActionForward("path.repository", "/registry", false));

        document = admin.getRootNode().getNode("sample").addNode("document", "nodes:htmlDiv");
        document.addMixin("nodes:workflowDocument");
        // The page body goes into jcr:data as a stream of the HTML bytes.
        document.setProperty("jcr:data", new ByteArrayInputStream("<h1>Document</h1>".getBytes()));
        admin.save();
        // Polls up to 100 times, 50 ms apart (about 5 seconds). refresh(true) reloads saved state
        // while keeping pending changes, so a state set elsewhere becomes visible. If it never
        // appears, the loop just ends and the assertions of the test fail.
        for (int i = 0; i < 100 && !document.hasProperty("nodes:workflowState"); i++) {
            Thread.sleep(50);
            document.refresh(true);
        }
    }

    @After
    public void stop() {
        admin.logout();
        repository.stop();
    }

    /**
     * Requests the document as the browser does: DispatchAction forwards to WorkflowAction, whose
     * request then has the URL of the action.
     */
    protected ActionForward open(HttpServletRequest request, DispatchForm dispatchForm, WorkflowForm workflowForm) throws Exception {
        // Drops the query string, so only the action path is compared.
        final String action = new DispatchAction().process(mapping, dispatchForm, request, null).getPath().replaceAll("\\?.*", "");
        assertEquals("/struts/workflow.do", action);
        // The wrapper changes only getRequestURL and hands every other call to the original
        // request. Attributes DispatchAction set on it therefore stay visible to WorkflowAction.
        HttpServletRequest forwarded = new HttpServletRequestWrapper(request) {
            public StringBuffer getRequestURL() {
                return new StringBuffer("http://localhost/nodes" + action);
            }
        };
        // No response is passed; the test reads only the returned forward and the request
        // attributes.
        return new WorkflowAction().process(mapping, workflowForm, forwarded, null);
    }

    /**
     * The return URL of an editor, "…/registry?ref=<uuid>&contentType=workflow", with its result.
     */
    protected ActionForward returnFromEditor(HttpSession session, String result) throws Exception {
        DispatchForm dispatchForm = new DispatchForm();
        // Both forms name the document by UUID. The request built below has a null path, so ref is
        // the only way to find the node.
        dispatchForm.setRef(document.getUUID());
        WorkflowForm workflowForm = new WorkflowForm();
        workflowForm.setRef(document.getUUID());
        workflowForm.setResult(result);
        // Builds the request with contentType=workflow, the parameter of an editor's return URL.
        return open(WebappRepository.request(session, null, "contentType", "workflow"), dispatchForm, workflowForm);
    }

    /**
     * The transitions the page offers with the forward of a request.
     */
    protected List<String> offered(HttpServletRequest request) {
        List<String> names = new ArrayList<String>();
        for (State state : ((WorkflowAttribute) request.getAttribute(WorkflowAttribute.ATT_WORKFLOW)).getStates()) {
            names.add(state.getName());
        }
        return names;
    }

    @Test
    public void newDocumentIsWrittenInTheEditorAndPublishedByItsOk() throws Exception {
        assertEquals(REVIEW, document.getProperty("nodes:workflow").getString());
        assertEquals("draft", document.getProperty("nodes:workflowState").getString());

        HttpSession session = WebappRepository.session(admin);
        HttpServletRequest request = WebappRepository.request(session, "/sample/document");
        // In state draft the action forwards to the HTML editor, with contentType=html on the
        // document's path.
        ActionForward editor = open(request, new DispatchForm(), new WorkflowForm());
        assertEquals("/registry/sample/document/.?contentType=html", editor.getPath());
        // The EditorAttribute the action puts on the request carries the return URL;
        // returnFromEditor imitates exactly that URL.
        String returnUrl = ((EditorAttribute) request.getAttribute(EditorAttribute.ATT_EDITOR)).getReturnUrl();
        assertEquals("http://localhost/nodes/registry?ref=" + document.getUUID() + "&contentType=workflow", returnUrl);

        // The result "ok" moves draft to published, and the forward opens the data view.
        assertEquals("/registry/sample/document/.?contentType=data", returnFromEditor(session, "ok").getPath());
        // refresh(false) drops pending changes on the node, so the property read shows the saved
        // state.
        document.refresh(false);
        assertEquals("published", document.getProperty("nodes:workflowState").getString());
    }

    @Test
    public void onlyTransitionsToStatesOfTheUsersRolesAreOfferedAndTaken() throws Exception {
        // Publishes the document first, so the transitions below are the ones leaving published.
        returnFromEditor(WebappRepository.session(admin), "ok");

        HttpServletRequest request = WebappRepository.request(WebappRepository.session(admin), "/sample/document");
        open(request, new DispatchForm(), new WorkflowForm());
        // The administrator is offered only the way back to draft.
        assertEquals("[draft]", offered(request).toString());

        Session guest = repository.login("guest");
        try {
            HttpSession session = WebappRepository.session(guest);
            request = WebappRepository.request(session, "/sample/document");
            // A guest still gets the data view of the published page, but no transitions.
            assertEquals("/registry/sample/document/.?contentType=data", open(request, new DispatchForm(), new WorkflowForm()).getPath());
            assertEquals("[]", offered(request).toString());

            // Asking for the draft transition directly as guest leaves the state published, so
            // roles are checked when a transition is taken, not only when it is offered.
            WorkflowForm back = new WorkflowForm();
            back.setTransition("draft");
            open(WebappRepository.request(session, "/sample/document"), new DispatchForm(), back);
            document.refresh(false);
            assertEquals("published", document.getProperty("nodes:workflowState").getString());
        } finally {
            guest.logout();
        }
    }
}
