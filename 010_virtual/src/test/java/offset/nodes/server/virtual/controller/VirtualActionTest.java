/*
 * Runs VirtualAction against a Jackrabbit TransientRepository whose home is rebuilt for each test
 * from the webapp's repository configuration, with the default content imported into it. The
 * repository, session and request fields are set fresh by startRepository before every test and
 * released by stopRepository after it. dispatch stores a DispatchAttribute in the request and
 * calls the action. content and folderNames then read attributes the action has left in that same
 * request, so they are only meaningful after a dispatch.
 */
package offset.nodes.server.virtual.controller;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.TreeSet;
import java.util.stream.Stream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.virtual.controller.dispatch.DefaultTemplateInstanceMapper;
import offset.nodes.server.virtual.model.VirtualModel;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The notes of the webapp's default content are shown through the template instance notebook by
 * their URL path, and through the default virtual page of their type by the node itself.
 */
public class VirtualActionTest {

    /**
     * Joined to the following path segments by string concatenation, so it must keep its trailing
     * slash.
     */
    static final String WEBAPP = "../webapp/src/main/";

    TransientRepository repository;
    Session session;
    HttpServletRequest request;

    /**
     * Starts a repository from the webapp's configuration with the default content the virtual
     * pages read: the template of data:note below jcr:system, the notes and the notebook.
     */
    @Before
    public void startRepository() throws Exception {
        // Falls back to the working directory when no basedir property is set, so the relative
        // webapp path then depends on where the test is started.
        String basedir = System.getProperty("basedir", ".");
        Path home = Paths.get(basedir, "target", "virtual-action-repository");
        // Content from an earlier run would still hold the same UUIDs, and the imports below use
        // IMPORT_UUID_COLLISION_THROW, so the home is removed first.
        delete(home);
        copy(Paths.get(basedir, WEBAPP + "repository/schema-1.0"), home);
        // The repository starts from the copied repository.xml, with the copied directory as its
        // home.
        repository = new TransientRepository(home.resolve("repository.xml").toString(), home.toString());
        session = repository.login();
        // The template below jcr:system is imported first, then the notes, then the notebook.
        importContent("/jcr:system", "jcr#system/nodes.xml");
        importContent("/", "notes.xml");
        importContent("/", "notebook.xml");
        request = request();
    }

    @After
    public void stopRepository() {
        // The session is logged out before the repository is shut down.
        session.logout();
        repository.shutdown();
    }

    protected void importContent(String parentPath, String file) throws Exception {
        String basedir = System.getProperty("basedir", ".");
        try (InputStream in = Files.newInputStream(Paths.get(basedir, WEBAPP + "content/" + file))) {
            // A workspace import writes straight to the persistent workspace, so no save is
            // needed. It throws if a UUID in the file already exists.
            session.getWorkspace().importXML(parentPath, in, ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
        }
    }

    /**
     * A request with its attributes in a map, in a HTTP session holding the repository session.
     */
    protected HttpServletRequest request() {
        // Every call is answered by looking only at its first argument: "repositorySession" yields
        // the current session field and any other name yields null.
        final HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpSession.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "repositorySession".equals(args[0]) ? session : null;
                    }
                });
        // Shared by all dispatches in one test, so each later setAttribute under an existing name
        // replaces the earlier value.
        final HashMap<String, Object> attributes = new HashMap<String, Object>();
        // Only getSession, getAttributeNames, getAttribute and setAttribute are backed; any other
        // request method returns null.
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getSession")) {
                            return httpSession;
                        } else if (name.equals("getAttributeNames")) {
                            return Collections.enumeration(attributes.keySet());
                        } else if (name.equals("getAttribute")) {
                            return attributes.get(args[0]);
                        } else if (name.equals("setAttribute")) {
                            attributes.put((String) args[0], args[1]);
                        }
                        return null;
                    }
                });
    }

    /**
     * Dispatches the path, with the node found there if any, to the virtual action in user mode.
     */
    protected ActionForward dispatch(String path) throws Exception {
        DispatchAttribute dispatch = new DispatchAttribute();
        dispatch.setPath(path);
        // A node is set only for an existing item; for a path such as "/notebook/third" the
        // attribute carries the path alone.
        if (session.itemExists(path)) {
            dispatch.setNode((Node) session.getItem(path));
        }
        // The attribute is stored under its own id, replacing the one from any earlier dispatch in
        // this test.
        request.setAttribute(dispatch.getId(), dispatch);
        VirtualForm form = new VirtualForm();
        form.setMode(VirtualForm.MODE_USER);
        // Any forward name becomes a non-redirect forward to "/name.jsp", for example "browser"
        // gives "/browser.jsp", so tests check only the name.
        ActionMapping mapping = new ActionMapping() {
            @Override
            public ActionForward findForward(String name) {
                return new ActionForward(name, "/" + name + ".jsp", false);
            }
        };
        // The response is passed as null.
        return new VirtualAction().process(mapping, form, request, null);
    }

    protected String content() {
        // Throws NullPointerException if the last dispatch left no VirtualAttribute in the
        // request.
        return ((VirtualAttribute) request.getAttribute(VirtualAttribute.ATT_VIRTUAL)).getContent();
    }

    /** The names of the children of the folder dispatched last. */
    protected TreeSet<String> folderNames() throws Exception {
        // A sorted set makes the comparison independent of the order in which the repository
        // returns the children.
        TreeSet<String> names = new TreeSet<String>();
        // Reads the dispatch attribute under "attributeDispatch" and lists the children of its
        // node.
        for (NodeIterator i = ((DispatchAttribute) request.getAttribute("attributeDispatch")).getNode().getNodes(); i.hasNext();) {
            names.add(i.nextNode().getName());
        }
        return names;
    }

    @Test
    public void pathBelowTemplateInstanceShowsTheNoteOfThatNameWithTheTitlesOfAllNotes() throws Exception {
        // The note named "first" is shown with its UUID and heading, and the page also lists the
        // titles of both notes.
        assertEquals("browser", dispatch("/notebook/first").getName());

        String page = content();
        assertTrue(page, page.contains("n-id=\"60000000-0000-0000-0000-000000000011\""));
        assertTrue(page, page.contains(">First note</h1>"));
        assertTrue(page, page.contains("@data:title\" n-id=\"\">First note</p>") && page.contains("@data:title\" n-id=\"\">Second note</p>"));
    }

    @Test
    public void templateInstanceListsTheNotesAndAnUnknownNameGivesTheCreationPage() throws Exception {
        // Both forms of the path, with and without a trailing slash, must give the folder forward.
        assertEquals("folder", dispatch("/notebook/").getName());
        assertEquals("folder", dispatch("/notebook").getName());
        assertEquals(new TreeSet<String>(Arrays.asList("first", "second")), folderNames());

        // A name with no matching note still forwards to the browser, and the page shows that name
        // in a paragraph.
        assertEquals("browser", dispatch("/notebook/third").getName());
        assertTrue(content(), content().contains(">third</p>"));
    }

    @Test
    public void noteIsShownThroughTheDefaultVirtualPageOfItsType() throws Exception {
        Node note = session.getRootNode().getNode("notes/second");
        // The mapper must select the "virtual" content type for a note.
        assertEquals("virtual", new DefaultTemplateInstanceMapper().getContentType(note, request));

        assertEquals("browser", dispatch("/notes/second").getName());
        assertTrue(content(), content().contains(">Second note</h1>"));
        // The reference joins the note's UUID as ref, the virtual page's UUID as vref, and the
        // content type.
        assertEquals("?ref=60000000-0000-0000-0000-000000000012&vref=60000000-0000-0000-0000-000000000003"
                + "&contentType=virtual",
                ((VirtualAttribute) request.getAttribute(VirtualAttribute.ATT_VIRTUAL)).getVirtualReference());
    }

    @Test
    public void repeatedNameIsMatchedByItsIndexAndPinsTheQueryToThatNode() throws Exception {
        // Three notes share the title "Same", so names derived from data:title repeat.
        Node folder = session.getRootNode().addNode("shelf");
        folder.addNode("a", "data:note").setProperty("data:title", "Same");
        folder.addNode("b", "data:note").setProperty("data:title", "Same");
        folder.addNode("c", "data:note").setProperty("data:title", "Same");
        // The virtual child names its children by data:title and selects every data:note below
        // /shelf.
        Node instance = session.getRootNode().addNode("titles", "nodes:templateInstance");
        Node child = instance.addNode("nodes:virtualChild", "nodes:virtualPageInstance");
        child.setProperty("nodes:nameProperty", "data:title");
        child.setProperty("nodes:nodeType", "data:note");
        child.setProperty("nodes:primaryQuery", "/shelf//element(*,data:note)");
        // Saved so that the repository queries can find the new nodes.
        session.save();

        VirtualAction action = new VirtualAction();
        // PathNodes is an inner class, so each instance is created through the action.
        VirtualAction.PathNodes first = action.new PathNodes();
        VirtualAction.PathNodes second = action.new PathNodes();
        // "Same" and "Same[2]" both resolve to the virtual child, but each records a different
        // note in its PathNodes.
        assertTrue(child.isSame(action.findMatchingNode(new VirtualModel(session), instance, "Same", first)));
        assertTrue(child.isSame(action.findMatchingNode(new VirtualModel(session), instance, "Same[2]", second)));
        Node matched = second.findAncestorOfType("data:note");
        assertFalse(matched.isSame(first.findAncestorOfType("data:note")));
        // For the second match, the expanded query is the matched note's own path with "[1]"
        // appended, instead of the original query.
        assertEquals(matched.getPath() + "[1]", action.expandQuery(second, "/shelf//element(*,data:note)").getQuery());
        VirtualAction.PathNodes third = action.new PathNodes();
        // "Same[3]" records a third note, distinct from the one matched by "Same[2]".
        assertTrue(child.isSame(action.findMatchingNode(new VirtualModel(session), instance, "Same[3]", third)));
        assertFalse(third.findAncestorOfType("data:note").isSame(matched));
        // A query of this form is returned unchanged even after a match is recorded.
        assertEquals("/shelf/data:book[ancestor]", action.expandQuery(third, "/shelf/data:book[ancestor]").getQuery());

        assertEquals("folder", dispatch("/titles").getName());
        // In the folder listing, repeated names get an index from the second one on: "Same",
        // "Same[2]", "Same[3]".
        assertEquals(new TreeSet<String>(Arrays.asList("Same", "Same[2]", "Same[3]")), folderNames());
        // A name that matches no note forwards to the browser.
        assertEquals("browser", dispatch("/titles/Other").getName());
    }

    protected void copy(Path from, Path to) throws IOException {
        // The walk visits each directory before its contents, so the target directory exists
        // before any file is copied into it.
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    // Without a replace option the copy fails on an existing target, which the
                    // earlier delete of the home prevents.
                    Files.copy(file, target);
                }
            }
        }
    }

    protected void delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse order puts children before their parents, so each directory is already empty
            // when it is deleted. The boolean result of delete is ignored.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
