/*
 * Serves editor requests against a JCR repository: getServiceMappings ties each client request
 * type's id to a handler that casts the request and calls the matching method here. Page uploads
 * go through findNode, which creates any missing part of the path, then storePage and
 * storeReferences write the HTML, its plain text, timestamps and link targets, and only then is
 * the session saved. The nodes:modificationTime written by storePage is what later uploads compare
 * against to refuse a stale page. The other handlers read workflow transitions, node UUIDs and
 * file content, or discard unsaved session changes.
 */
package offset.nodes.server.html.model.applet;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.Calendar;
import java.util.LinkedList;
import java.util.List;
import java.util.StringTokenizer;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.ServletException;

import offset.nodes.client.dialog.newnode.model.NewHtmlFile;
import offset.nodes.client.editor.model.messages.CancelChanges;
import offset.nodes.client.editor.model.messages.GetUUIDForPath;
import offset.nodes.client.editor.model.messages.GetWorkflowTransitions;
import offset.nodes.client.editor.model.messages.UploadPage;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.ServerNamespaceRegistry;
import offset.nodes.server.servlet.AbstractRepositoryService;
import offset.nodes.server.servlet.Service;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.servlet.ServiceMapping;
import offset.nodes.server.workflow.model.State;
import offset.nodes.server.workflow.model.Workflow;
import offset.nodes.server.workflow.model.WorkflowModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EditorServices extends AbstractRepositoryService implements ServiceContainer {
    static Logger logger = LoggerFactory.getLogger(EditorServices.class);

    ServerNamespaceRegistry namespaces = new ServerNamespaceRegistry();

    /**
     * Each anonymous Service only casts the incoming request to the class whose id it is
     * registered under, so the id and the cast must always name the same request class or the
     * handler fails with a ClassCastException.
     */
    public ServiceMapping[] getServiceMappings() {
        return new ServiceMapping[]{
                new ServiceMapping(new GetWorkflowTransitions.Request().getId(), new Service() {
                    public Serializable service(ServerRequest request) throws Exception {
                        return getWorkflowTransitions((GetWorkflowTransitions.Request)request);
                    }
                }, this),
                new ServiceMapping(new GetUUIDForPath.Request().getId(), new Service() {
                    public Serializable service(ServerRequest request) throws Exception {
                        return getUUIDForPath((GetUUIDForPath.Request)request);
                    }
                }, this),
                new ServiceMapping(new CancelChanges.Request().getId(), new Service() {
                    public Serializable service(ServerRequest request) throws Exception {
                        return cancelChanges((CancelChanges.Request)request);
                    }
                }, this),
                new ServiceMapping(new UploadPage.Request().getId(), new Service() {
                    public Serializable service(ServerRequest request) throws Exception {
                        return uploadPage((UploadPage.Request)request);
                    }
                }, this),
                new ServiceMapping(new NewHtmlFile.Request().getId(), new Service() {
                    public Serializable service(ServerRequest request) throws Exception {
                        return newHtmlFile((NewHtmlFile.Request)request);
                    }
                }, this)
            };
    }

    public GetWorkflowTransitions.Response getWorkflowTransitions(GetWorkflowTransitions.Request request) throws RepositoryException {
        GetWorkflowTransitions.Response response = new GetWorkflowTransitions.Response(1);

        Session session = getSession(request);
        Node root = session.getRootNode();

        String templatePath = request.getTemplateNodePath();
        // Only one leading slash is stripped, because Node.getNode takes a path relative to the
        // root node.
        if (templatePath.startsWith("/"))
            templatePath = templatePath.substring(1);

        Node template = root.getNode(templatePath);

        // walk up towards the root to find the enclosing state and workflow
        Node workflowNode = null;
        Node stateNode = null;
        Node node = template;
        // The walk starts at the template itself and stops at the root, which is not examined, or
        // once both are found, so the nearest state and workflow ancestors win; for /wf/s1/page
        // both are found two steps up.
        while (!node.isSame(root) && (workflowNode == null || stateNode == null)) {
            if (node.isNodeType("nodes:state"))
                stateNode = node;
            else if (node.isNodeType("nodes:workflow"))
                workflowNode = node;

            node = node.getParent();
        }

        // When either ancestor is missing, the response goes back with no transitions set.
        if (workflowNode != null && stateNode != null) {
            WorkflowModel model = new WorkflowModel(session);
            Workflow workflow = model.getWorkflow(workflowNode);

            // The state is looked up in the workflow's state map by the name of the state node.
            State state = (State)workflow.getStates().get(stateNode.getName());

            // The transition names are copied in the order their collection iterates them.
            String[] transitions = new String[state.getTransitionNames().size()];
            int i = 0;
            for(String transitionName:state.getTransitionNames())
                transitions[i++] = transitionName;

            response.setTransitions(transitions);
        }

        return response;
    }

    public CancelChanges.Response cancelChanges(CancelChanges.Request request) throws RepositoryException {
        Session session = getSession(request);
        // refresh(false) throws away every unsaved change in this session; the check skips the
        // call when there is nothing pending.
        if (session.hasPendingChanges())
            session.refresh(false);

        return new CancelChanges.Response(1);
    }

    public UploadPage.Response uploadPage(UploadPage.Request request) throws ServletException, IOException {
        try {
            UploadPage.Response response = new UploadPage.Response(1);
            // Any failure, including repository errors, reaches the caller as a ServletException.
            int result = uploadPage(getSession(request), request.getPath(), request.getLastModified(), request.getText(), request.getHtml(), request.getUserName(), request.getComment());
            response.setResult(result);

            return response;
        } catch(Exception e) {
            throw new ServletException(e);
        }
    }

    /**
     * Returns 2 and writes nothing when the stored page was modified after lastModified, the time
     * the editor's copy dates from; otherwise it stores text, HTML, creator, comment and links,
     * saves the session and returns 1.
     */
    public int uploadPage(Session session, String path, Calendar lastModified, String text, String html, String userName, String comment) throws ServletException, IOException {
        try {
            Node node = findNode(session.getRootNode(), path, "nodes:htmlDiv");
            // An existing node of another type is removed and replaced by an empty nodes:htmlDiv
            // with the same name under the same parent, losing its old properties and children;
            // the removal is persisted by the later save.
            if (!node.isNodeType("nodes:htmlDiv")) {
                Node parent = node.getParent();
                String name = node.getName();
                node.remove();
                node = parent.addNode(name, "nodes:htmlDiv");
            }

            // A node without nodes:modificationTime, such as one findNode just created, skips the
            // staleness check.
            if (node.hasProperty("nodes:modificationTime")) {
                Calendar nodeLastModified = node.getProperty("nodes:modificationTime").getDate();
                Calendar pageLastModified = lastModified;
                // the stored node is newer than the uploaded page
                if (pageLastModified.before(nodeLastModified)) {
                    return 2;
                }
            }

            // The session's user id takes precedence; the userName from the request is used only
            // when it is null.
            String creator = session.getUserID() != null ? session.getUserID() : userName;
            storePage(node, text, creator, html);
            node.setProperty("nodes:creator", creator);
            node.setProperty("nodes:comment", comment);

            // Link references are set before save so the page and its links are committed
            // together.
            storeReferences(node, html);
            session.save();

            return 1;

        } catch(Exception e) {
            throw new ServletException(e);
        }

    }

    /**
     * The new page's only content is its name, in an h1 and in the plain text; passing the current
     * time as lastModified lets the upload overwrite any node already at that path whose stored
     * time is earlier.
     */
    public NewHtmlFile.Response newHtmlFile(NewHtmlFile.Request request) throws RepositoryException, ServletException, IOException {
        NewHtmlFile.Response response = new NewHtmlFile.Response(1);

        String html = "\r\n" +
                "  <h1>\n" +
                "   " + request.getName() + "\n" +
                "    </h1>\n" +
                " ";

        String text = "     \n" + request.getName() + "\n";

        // If getPath already ends with "/", the doubled slash does no harm because findNode's
        // tokenizer skips empty segments.
        int result = uploadPage(getSession(request), request.getPath() + "/" + request.getName(), Calendar.getInstance(), text, html, request.getUserName(), "");

        response.setResult(result);

        return response;
    }

    public GetUUIDForPath.Response getUUIDForPath(GetUUIDForPath.Request request) throws RepositoryException {
        GetUUIDForPath.Response response = new GetUUIDForPath.Response(1);

        Session session = getSession(request);
        Node node = getNode(session.getRootNode(), request.getPath());
        // A node without a jcr:uuid property gets an empty string instead of an error.
        if (node.hasProperty("jcr:uuid"))
            response.setUuid(node.getProperty("jcr:uuid").getString());
        else
            response.setUuid("");

        return response;
    }

    protected Node getNode(Node root, String path) throws RepositoryException {
        // A new RepositoryModel is built on every call, bound to the session that owns root.
        RepositoryModel repositoryModel = new RepositoryModel(root.getSession());

        return repositoryModel.getNode(root, path);
    }

    protected InputStream getFile(Session session, String path) throws RepositoryException {
        // All leading slashes are stripped, unlike getWorkflowTransitions which strips one,
        // because root.getNode needs a relative path.
        while(path.startsWith("/"))
            path = path.substring(1);

        Node root = session.getRootNode();

        Node pageNode = root.getNode(path + "/" + "jcr:content");
        if (pageNode == null)
            return null;

        // The returned stream reads the binary jcr:data of the jcr:content child; the caller has
        // to close it.
        InputStream input = pageNode.getProperty("jcr:data").getValue().getStream();

        return input;
    }

    protected void storePage(Node node, String text, String userName, String content) throws RepositoryException {
        // A checked-in node must be checked out before its properties can be set.
        if (!node.isCheckedOut())
            node.checkout();

        node.setProperty("nodes:text", text);
        node.setProperty("jcr:mimeType", "text/html");
        node.setProperty("jcr:lastModified", Calendar.getInstance());
        // what uploadPage compares with the time the editor loaded the page
        node.setProperty("nodes:modificationTime", Calendar.getInstance());
        node.setProperty("jcr:data", new ByteArrayInputStream(content.getBytes()));
    }

    /**
     * Walks the path segment by segment from root, creating only what is missing: a missing last
     * segment gets primaryNodeType with any [n] index removed, missing inner segments get the
     * default type. Example: "a/b/c" with only "a" present adds b, then c as nodes:htmlDiv. Empty
     * segments from leading or doubled slashes are skipped, and an empty path returns root itself.
     */
    protected Node findNode(Node root, String path, String primaryNodeType) throws RepositoryException {
        StringTokenizer st = new StringTokenizer(path, "/");

        Node node = root;
        while(st.hasMoreTokens()) {
            String component = st.nextToken();

            Node componentNode = null;
            if (node.hasNode(component))
                componentNode = node.getNode(component);
            else {
                if (!st.hasMoreTokens())
                    componentNode = node.addNode(discardSubscription(component), primaryNodeType);
                else
                    componentNode = node.addNode(component);
            }

            node = componentNode;
        }

        return node;
    }

    // removes a same-name-sibling index such as "[2]"
    protected String discardSubscription(String path) {
        // The match is greedy from the first "[" to the last "]": "page[2]" becomes "page".
        return path.replaceAll("\\[.*\\]", "");
    }

    protected void storeReferences(Node node, String content) throws RepositoryException {
        // Each piece after an "<a href=" is cut at its "</a>", and the text after "reference=" up
        // to the first &, quote or > becomes one entry; e.g. "\"x?reference=abc&y=1\">Link</a>"
        // yields "abc". Pieces without "</a>" or "reference=" are ignored, and a target linked
        // twice is stored twice.
        String[] parts = content.split("<a href=");
        List references = new LinkedList();

        for(String part:parts) {
            int end = part.indexOf("</a>");
            if (part.indexOf("</a>") >= 0) {
                part = part.substring(0, end);
                int referenceIndex = part.indexOf("reference=");
                if (referenceIndex >= 0) {
                    // "reference".length() + 1 skips the whole "reference=" marker.
                    String reference = part.substring(referenceIndex + "reference".length() + 1);
                    String[] referenceParts = reference.split("&|\"|>");
                    references.add(referenceParts[0]);
                }
            }
        }

        // With no links found, the old nodes:hyperlink property is removed so it keeps no outdated
        // targets.
        if (references.size() > 0) {
            String[] referencesArray = (String[])references.toArray(new String[references.size()]);
            node.setProperty("nodes:hyperlink", referencesArray);
        } else if (node.hasProperty("nodes:hyperlink"))
            node.getProperty("nodes:hyperlink").remove();
    }
}
