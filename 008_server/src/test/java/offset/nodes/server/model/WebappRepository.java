package offset.nodes.server.model;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.servlet.ServletContext;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import offset.nodes.server.controller.RepositoryPlugIn;

import org.apache.struts.action.ActionServlet;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * The repository of the web application, started for a test as the web application starts it the
 * first time: RepositoryPlugIn with the WAR's repository.zip and repositoryContent.zip (made here
 * from webapp/src/main), and the startup extensions core-context.xml registers in NodesConfig. Also
 * makes the requests the Struts actions are given.
 */
public class WebappRepository {

    /**
     * Resolved against basedir, so the tests find the webapp module beside the server module.
     */
    static final String WEBAPP = "../webapp/src/main";

    /** NodesConfig is one per process: core-context.xml is read once. */
    static boolean configured = false;
    static int rmiPort;

    RepositoryPlugIn plugIn = new RepositoryPlugIn();

    /**
     * Starts a new repository below target/name.
     */
    public WebappRepository(String name) throws Exception {
        // Surefire sets basedir to the module folder; without it the working directory is taken.
        String basedir = System.getProperty("basedir", ".");
        if (!configured) {
            // Reading the context registers the startup extensions in NodesConfig; the context
            // object itself is not kept.
            new FileSystemXmlApplicationContext("file:" + basedir + "/" + WEBAPP + "/webapp/WEB-INF/core-context.xml");
            // Port 0 asks the system for a free port. The socket is closed again so the repository
            // can bind the port itself.
            try (ServerSocket socket = new ServerSocket(0)) {
                rmiPort = socket.getLocalPort();
            }
            // The port is chosen only once, so every repository of the process gets the same RMI
            // port.
            configured = true;
        }
        Path home = Paths.get(basedir, "target", name);
        // Clears what a former run left, so the repository is built again from the zips.
        delete(home);
        // Both properties are set before plugIn.init below starts the repository.
        System.setProperty("NODES_REPOSITORY_HOME", home.toString());
        System.setProperty("nodes.rmi.port", String.valueOf(rmiPort));

        final Map<String, byte[]> resources = new HashMap<String, byte[]>();
        // repository.zip entries have no prefix; repositoryContent.zip entries lie below content/.
        resources.put("/repository.zip", zip(Paths.get(basedir, WEBAPP, "repository"), ""));
        resources.put("/repositoryContent.zip", zip(Paths.get(basedir, WEBAPP, "content"), "content/"));
        final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // Only getResourceAsStream is answered. A path missing from resources makes
                // ByteArrayInputStream throw a NullPointerException. Other calls return null, and
                // a null for a primitive return type also throws.
                if (method.getName().equals("getResourceAsStream")) {
                    return new ByteArrayInputStream(resources.get(args[0]));
                }
                return null;
            }
        });
        // every test starts its own repository, and with it the extensions
        RepositoryExtensionsManager.started = false;
        // The servlet only supplies the context; the module config is null.
        plugIn.init(new ActionServlet() {
            public ServletContext getServletContext() {
                return context;
            }
        }, null);
    }

    /**
     * Logs in a user of the default content; the passwords are the user names.
     */
    public Session login(String user) throws Exception {
        return RepositoryPlugIn.getRepository().login(new SimpleCredentials(user, user.toCharArray()));
    }

    public void stop() {
        // Jackrabbit 1.5 deadlocks when it shuts down while the startup extensions' listeners
        // still take events of the last save: let those be delivered first.
        try {
            Thread.sleep(1000);
        } catch (InterruptedException e) {
            // Keeps the interrupt flag set for the caller; destroy runs anyway.
            Thread.currentThread().interrupt();
        }
        plugIn.destroy();
    }

    /**
     * An HTTP session whose repository session is that of the user, as LoginAction leaves it.
     */
    public static HttpSession session(Session repositorySession) {
        // The attribute under which LoginAction leaves the repository session.
        final Map<String, Object> attributes = new HashMap<String, Object>();
        attributes.put("repositorySession", repositorySession);
        return (HttpSession) proxy(HttpSession.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return attributes(attributes, method, args);
            }
        });
    }

    /**
     * A request for http://localhost/nodes/registry + pathInfo with the given parameters
     * (name, value, ...).
     */
    public static HttpServletRequest request(final HttpSession session, final String pathInfo, String... parameters) {
        final Map<String, Object> attributes = new HashMap<String, Object>();
        final Map<String, String> parameterMap = new HashMap<String, String>();
        // Parameters come as name, value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException, and a repeated name keeps its last value.
        for (int i = 0; i < parameters.length; i += 2) {
            parameterMap.put(parameters[i], parameters[i + 1]);
        }
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                switch (method.getName()) {
                case "getSession":
                    return session;
                case "getParameter":
                    return parameterMap.get(args[0]);
                case "getPathInfo":
                    return pathInfo;
                case "getRequestURL":
                    // A new buffer is made on each call, so callers may append to it. A null
                    // pathInfo gives the servlet URL alone.
                    return new StringBuffer("http://localhost/nodes/registry" + (pathInfo == null ? "" : pathInfo));
                case "getContextPath":
                    return "/nodes";
                case "getServletPath":
                    return "/registry";
                default:
                    // All other calls go to the request's own attributes, which is where
                    // SearchAction leaves the query.
                    return attributes(attributes, method, args);
                }
            }
        });
    }

    /**
     * Shared by the session and request proxies. setAttribute and removeAttribute return the
     * previous value, which the void interface methods drop. Any other method gives null.
     */
    static Object attributes(Map<String, Object> attributes, Method method, Object[] args) {
        switch (method.getName()) {
        case "getAttribute":
            return attributes.get(args[0]);
        case "setAttribute":
            return attributes.put((String) args[0], args[1]);
        case "removeAttribute":
            return attributes.remove(args[0]);
        default:
            return null;
        }
    }

    static Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(WebappRepository.class.getClassLoader(), new Class[] { type }, handler);
    }

    /**
     * The folder as the WAR build zips it: entries in name order below prefix, folders first.
     */
    static byte[] zip(Path folder, String prefix) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes); Stream<Path> files = Files.walk(folder)) {
            // Sorting by path string puts a folder before its contents, because its path is a
            // prefix of theirs: "a" sorts before "a/b".
            List<Path> paths = files.sorted(Comparator.comparing(Path::toString)).collect(Collectors.toList());
            for (Iterator<Path> i = paths.iterator(); i.hasNext();) {
                Path path = i.next();
                String name = prefix + folder.relativize(path).toString().replace(File.separatorChar, '/');
                if (Files.isDirectory(path)) {
                    // The first path of the walk is the folder itself, and its relative name is
                    // empty. It gets an entry only when a prefix is given: "" plus "content/"
                    // gives "content/".
                    if (!name.isEmpty()) {
                        // A name ending in "/" marks a directory entry.
                        zip.putNextEntry(new ZipEntry(name.endsWith("/") ? name : name + "/"));
                    }
                } else {
                    zip.putNextEntry(new ZipEntry(name));
                    zip.write(Files.readAllBytes(path));
                }
                // Does nothing when no entry was opened, as for the skipped root.
                zip.closeEntry();
            }
        }
        // Read after the try has closed the ZipOutputStream, which writes the central directory.
        // Before that, the bytes are no complete zip.
        return bytes.toByteArray();
    }

    static void delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse order deletes children before their folder, so each folder is empty when
            // deleted. File.delete reports failure only by returning false.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
