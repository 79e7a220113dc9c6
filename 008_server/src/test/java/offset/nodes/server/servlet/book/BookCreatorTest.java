/*
 * Builds a Jackrabbit repository from the webapp schema, imports the system nodes and the sample
 * content, and exports /sample/book as an EPUB book. PageProvider reaches pages through a servlet
 * whose context returns a dispatcher for any path, and the dispatcher renders the node with
 * render, straight from the repository, with no web server. The book is unzipped into a map of
 * entry names to text. The test then checks the exact set of entries and that links and image
 * sources were rewritten to names relative to the book.
 */
package offset.nodes.server.servlet.book;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.Locale;
import java.util.TreeSet;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.client.dialog.io.model.BookType;
import offset.nodes.server.servlet.book.provider.NodeProvider;
import offset.nodes.server.servlet.book.provider.PageProvider;

import org.apache.jackrabbit.core.TransientRepository;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The page book of the webapp's default content is exported as an EPUB book with its chapter, the
 * title page, the style sheet of their folder and the chapter's image, and the chapter's link back
 * to the book leads to the book's own page.
 */
public class BookCreatorTest {

    /**
     * Ends with a slash because the subpaths are concatenated onto it directly.
     */
    static final String WEBAPP = "../webapp/src/main/";

    TransientRepository repository;
    Session session;

    @Before
    public void startRepository() throws Exception {
        String basedir = System.getProperty("basedir", ".");
        Path home = Paths.get(basedir, "target", "book-creator-repository");
        delete(home);
        // Only the repository configuration is copied; the content is imported below. The delete
        // comes first because Files.copy refuses existing targets.
        copy(Paths.get(basedir, WEBAPP + "repository/schema-1.0"), home);
        repository = new TransientRepository(home.resolve("repository.xml").toString(), home.toString());
        session = repository.login();
        // The system nodes go under /jcr:system; the title page of the book,
        // jcr:system/nodes/resources/titlepage, comes from this import.
        importContent("/jcr:system", "jcr#system/nodes.xml");
        importContent("/", "sample.xml");
    }

    @After
    public void stopRepository() {
        session.logout();
        repository.shutdown();
    }

    protected void importContent(String parentPath, String file) throws Exception {
        String basedir = System.getProperty("basedir", ".");
        try (InputStream in = Files.newInputStream(Paths.get(basedir, WEBAPP + "content/" + file))) {
            // Workspace.importXML writes to the workspace directly, so no save is needed; UUIDs
            // are kept from the XML, which lets the chapter's reference
            // 50000000-0000-0000-0000-000000000002 resolve.
            session.getWorkspace().importXML(parentPath, in, ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
        }
    }

    protected Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, handler);
    }

    /**
     * Renders the node of a /registry path or reference as the web app does: a page as its print
     * view, inside the element "content" with the style sheet of its folder, the URLs of files
     * made absolute and the internal links pointing at their node, a file as it is.
     */
    protected void render(String path, ServletResponse response) throws Exception {
        Node node;
        // Only two path forms are handled: "/registry?reference=<uuid>" is looked up by UUID, and
        // "/registry/sample/book" becomes getNode("sample/book") below the root.
        if (path.startsWith("/registry?reference=")) {
            node = session.getNodeByUUID(path.substring("/registry?reference=".length()));
        } else {
            node = session.getRootNode().getNode(path.substring("/registry/".length()));
        }
        // nodes:htmlDiv pages are rendered as HTML; any other node is treated as a file with a
        // jcr:content child.
        if (node.isNodeType("nodes:htmlDiv")) {
            response.getWriter().write("<html><head><title>" + node.getName() + "</title>"
                    + "<link rel=\"stylesheet\" type=\"text/css\" href=\"http://server/nodes/registry/sample/style.css\"/>"
                    + "</head><body><div id=\"content\"><div>"
                    + node.getProperty("jcr:data").getString().replace("\"/nodes/registry/", "\"http://server/nodes/registry/")
                            .replace("&propertyName=NAME", "")
                    + "</div></div></body></html>");
        } else {
            // Files keep their mime type and bytes, so the creator can store the image and style
            // sheet as resources.
            response.setContentType(node.getProperty("jcr:content/jcr:mimeType").getString());
            response.getOutputStream().write(node.getProperty("jcr:content/jcr:data").getStream().readAllBytes());
        }
    }

    protected HttpServlet servlet() {
        // The handler ignores which method was called: any call returns a dispatcher for its first
        // argument, which for getRequestDispatcher is the path.
        final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, final Object[] args) {
                return new RequestDispatcher() {
                    public void forward(ServletRequest request, ServletResponse response) throws IOException {
                        try {
                            render((String) args[0], response);
                        } catch (Exception e) {
                            // forward may only throw IOException or ServletException, so other
                            // failures of render are wrapped.
                            throw new IOException(e);
                        }
                    }

                    // include writes nothing; only forward produces page content.
                    public void include(ServletRequest request, ServletResponse response) {
                    }
                };
            }
        });
        // Overriding getServletContext lets the servlet be used without init.
        return new HttpServlet() {
            @Override
            public ServletContext getServletContext() {
                return context;
            }
        };
    }

    protected HttpServletRequest request() {
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only the locale and an empty list of attribute names are answered; every other
                // call returns null.
                if (method.getName().equals("getLocale")) {
                    return Locale.ENGLISH;
                } else if (method.getName().equals("getAttributeNames")) {
                    return Collections.emptyEnumeration();
                }
                return null;
            }
        });
    }

    @Test
    public void pageWithChapterIsExportedAsEpubWithTitlePageStyleSheetAndImage() throws Exception {
        // Every call on this response returns null; the test reads the book only from what
        // book.write produces.
        HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        PageProvider pageProvider = new PageProvider(servlet(), request(), response);
        // The node provider is rooted at the same path the book is created from.
        Book book = new BookCreator(pageProvider, new NodeProvider(session, "/sample/book"))
                .createBook(BookType.epub, "/sample/book", 1, false);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        book.write(out);

        HashMap<String, String> files = new HashMap<String, String>();
        ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(out.toByteArray()));
        // Every entry is decoded as UTF-8, the binary logo too; only its name is checked.
        for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry()) {
            files.put(entry.getName(), new String(zip.readAllBytes(), "UTF-8"));
        }
        // Expected entry names come from the page paths, with slashes, colons, "?" and "=" turned
        // into dashes: "/sample/book" becomes sample-book.html, and "/registry?reference=<uuid>"
        // becomes this chapter name.
        String chapter = "content/nodes-registry-reference-50000000-0000-0000-0000-000000000002.html";
        // The set must match exactly, so any extra or missing entry fails; files live under
        // content/, and their resources under content/resource/.
        assertEquals(new TreeSet<String>(Arrays.asList("mimetype", "META-INF/container.xml",
                "content/jcr-system-nodes-resources-titlepage.html", "content/sample-book.html", chapter,
                "content/resource/style.css", "content/resource/logo.png", "content.opf", "toc.ncx")),
                new TreeSet<String>(files.keySet()));
        // The page's content is the failure message, so a failing run shows the HTML as written.
        assertTrue(files.get("content/sample-book.html"),
                files.get("content/sample-book.html").contains("<a href=\"nodes-registry-reference-50000000-0000-0000-0000-000000000002.html\">"));
        // The chapter's link to the book page now names the book's own file in the EPUB.
        assertTrue(files.get(chapter), files.get(chapter).contains("<a href=\"sample-book.html\">"));
        // The image source, an absolute registry URL after render, now points at the copy under
        // resource/.
        assertTrue(files.get(chapter), files.get(chapter).contains("<img src=\"resource/logo.png\""));
    }

    /**
     * Directories come before their entries in Files.walk, so each parent exists before a file is
     * copied into it.
     */
    protected void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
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
        // Reverse order deletes entries before their directories, so each directory is empty when
        // it is deleted.
        try (Stream<Path> files = Files.walk(path)) {
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
