/*
 * Starts a Jackrabbit TransientRepository from a fresh copy of the webapp's repository
 * configuration under target. It imports the sample content, runs the node type startup extension,
 * and then calls HtmlAction in print mode for /sample/book. Proxies stand in for the request and
 * HTTP session. The request proxy keeps attributes in a map, so the HtmlAttribute the action sets
 * can be read back and its download input decoded as UTF-8. A second check lists the style sheets
 * PageModel finds along the page's path.
 */
package offset.nodes.server.html.controller;

import static org.junit.Assert.assertEquals;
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
import java.util.stream.Stream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.html.model.PageModel;
import offset.nodes.server.model.NodeTypeStartupExtension;
import offset.nodes.server.model.RepositoryUtils;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page book of the webapp's default content is shown for printing with its internal link
 * naming the chapter it points to, and the style sheet of its folder is found for its path.
 */
public class HtmlActionTest {

    /**
     * Relative to basedir, pointing into the sibling webapp module's main sources for the
     * repository configuration and the content XML.
     */
    static final String WEBAPP = "../webapp/src/main/";

    TransientRepository repository;
    Session session;

    /**
     * Starts a repository from the webapp's configuration and imports the sample folder.
     */
    @Before
    public void startRepository() throws Exception {
        // Uses the "basedir" system property when it is set, otherwise the working directory. The
        // relative WEBAPP path then resolves only when that is this module's directory.
        String basedir = System.getProperty("basedir", ".");
        Path home = Paths.get(basedir, "target", "html-action-repository");
        // Removing the old copy comes first: Files.copy throws FileAlreadyExistsException for an
        // existing target, so leftovers from an earlier run would break the copy.
        delete(home);
        copy(Paths.get(basedir, WEBAPP + "repository/schema-1.0"), home);
        // The repository starts on the first login below; shutdown in stopRepository stops it
        // after each test.
        repository = new TransientRepository(home.resolve("repository.xml").toString(), home.toString());
        session = repository.login();
        try (InputStream in = Files.newInputStream(Paths.get(basedir, WEBAPP + "content/sample.xml"))) {
            // IMPORT_UUID_COLLISION_THROW fails on a UUID that already exists. The freshly copied
            // repository has none from sample.xml, so the content keeps its UUIDs, which the
            // expected link below relies on.
            session.getWorkspace().importXML("/", in, ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
        }
        NodeTypeStartupExtension.getInstance().onStartup(session);
    }

    @After
    public void stopRepository() {
        session.logout();
        // Logout comes before shutdown, so the session is closed while the repository is still
        // running.
        repository.shutdown();
    }

    /**
     * A request for http://server:9090/nodes/registry/sample/book in a HTTP session holding the
     * repository session.
     */
    protected HttpServletRequest request() {
        // The session proxy answers getAttribute("repositorySession") with the JCR session. Any
        // other call that has a first argument gets null.
        final HttpSession httpSession = (HttpSession) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpSession.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return "repositorySession".equals(args[0]) ? session : null;
                    }
                });
        final HashMap<String, Object> attributes = new HashMap<String, Object>();
        // The request proxy answers the URL parts, the session and attribute access from a local
        // map; every other method returns null.
        return (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[] { HttpServletRequest.class }, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String name = method.getName();
                        if (name.equals("getRequestURL")) {
                            // Matches the context path "/nodes" and servlet path "/registry"
                            // answered below, so every part of the request tells the same address.
                            return new StringBuffer("http://server:9090/nodes/registry/sample/book");
                        } else if (name.equals("getContextPath")) {
                            return "/nodes";
                        } else if (name.equals("getServletPath")) {
                            return "/registry";
                        } else if (name.equals("getSession")) {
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

    @Test
    public void pageIsPrintedWithItsLinkRewrittenAndItsFolderStyleSheetFound() throws Exception {
        HttpServletRequest request = request();
        // Set before the action runs; the expected link starts with the context and servlet paths
        // this request gives.
        RepositoryUtils.setRepositoryURL(request);
        DispatchAttribute dispatch = new DispatchAttribute();
        dispatch.setPath("/sample/book");
        dispatch.setNode(session.getRootNode().getNode("sample/book"));
        // Stored under the id the DispatchAttribute reports, the key the action reads the node
        // from.
        request.setAttribute(dispatch.getId(), dispatch);
        HtmlForm form = new HtmlForm();
        form.setMode("print");
        // Resolves every forward name to "/<name>.jsp", so the name of the returned forward shows
        // which view the action chose.
        ActionMapping mapping = new ActionMapping() {
            @Override
            public ActionForward findForward(String name) {
                return new ActionForward(name, "/" + name + ".jsp", false);
            }
        };

        ActionForward forward = new HtmlAction().process(mapping, form, request, null);

        assertEquals("print", forward.getName());
        HtmlAttribute html = (HtmlAttribute) request.getAttribute(HtmlAttribute.ATT_HTML);
        // The printed page is read in full from the download input and decoded as UTF-8.
        String page = new String(html.getDownloadAttribute().getInput().readAllBytes(), "UTF-8");
        // The page is the assertion message, so a failure shows the whole output.
        assertTrue(page, page.contains(
                "<a href=\"/nodes/registry?reference=50000000-0000-0000-0000-000000000002\">chapter</a>"));
        // Only the style sheet of the page's folder, /sample, is expected along the path.
        assertEquals(Arrays.asList("/sample/style.css"), new PageModel(session).getCSSInPath("/sample/book"));
    }

    /**
     * Files.walk yields a directory before its contents, so each directory exists before files are
     * copied into it. Resolving the relative path as a string lets the source and target lie on
     * different file systems.
     */
    protected void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // The method reference is cast to Iterable so the stream can drive a for loop. The
            // IOException of Files.copy then propagates, which a lambda passed to forEach could
            // not throw.
            for (Path file : (Iterable<Path>) files::iterator) {
                Path target = to.resolve(from.relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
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
            // Reverse order puts children before their parents, so each directory is empty when it
            // is deleted.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
