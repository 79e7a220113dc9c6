package offset.nodes.maven.bundle;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.rmi.Remote;
import java.rmi.registry.LocateRegistry;
import java.rmi.registry.Registry;
import java.rmi.server.UnicastRemoteObject;
import java.util.Comparator;
import java.util.Properties;
import java.util.stream.Stream;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.jackrabbit.rmi.server.ServerAdapterFactory;
import org.apache.maven.model.Model;
import org.apache.maven.model.Resource;
import org.apache.maven.project.MavenProject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Runs the bundle goal against a repository started from the webapp's repository configuration
 * and node types, bound as "nodes" in an RMI registry of this JVM. The server's login and access
 * classes (008_server) are swapped for Jackrabbit's simple ones, which let every user write.
 */
public class BundleMojoTest {

    /**
     * This path is relative to the module's base directory. The tree is copied into target, so the
     * repository never writes into the source tree.
     */
    static final String CONFIG = "../webapp/src/main/repository/schema-1.0";

    Path target;
    TransientRepository repository;
    Session session;
    Registry registry;
    Remote remote;
    int port;

    @Before
    public void startRepository() throws Exception {
        // Falls back to the working directory when basedir is not set.
        target = Paths.get(System.getProperty("basedir", "."), "target", "bundle-test");
        // Removes the previous run's tree, since Files.copy fails on files that already exist.
        delete(target);
        Path home = target.resolve("repository");
        copy(Paths.get(System.getProperty("basedir", "."), CONFIG), home);
        Path config = home.resolve("repository.xml");
        // The names are rewritten before the first login, because TransientRepository reads the
        // configuration when it starts.
        Files.write(config, new String(Files.readAllBytes(config), StandardCharsets.UTF_8)
                .replace("offset.nodes.server.model.security.PathAccessManager", "org.apache.jackrabbit.core.security.simple.SimpleAccessManager")
                .replace("offset.nodes.server.model.security.PasswordLoginModule", "org.apache.jackrabbit.core.security.simple.SimpleLoginModule")
                .getBytes(StandardCharsets.UTF_8));
        repository = new TransientRepository(config.toString(), home.toString());
        // This session stays open for the whole test. It keeps the transient repository running
        // between the mojo's own logins.
        session = repository.login(new SimpleCredentials("admin", "admin".toCharArray()));

        // Port 0 makes the system choose a free port. The socket is closed only to release that
        // port for the registry.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        // The registry lives in this JVM, so the mojo's RMI lookup needs no external server.
        registry = LocateRegistry.createRegistry(port);
        remote = new ServerAdapterFactory().getRemoteRepository(repository);
        // The name must match the last segment of the rmiUrl set in execute.
        registry.rebind("nodes", remote);
    }

    @After
    public void stopRepository() throws Exception {
        // Both exports are undone so the next test can export a fresh registry and repository in
        // the same JVM.
        UnicastRemoteObject.unexportObject(remote, true);
        UnicastRemoteObject.unexportObject(registry, true);
        // Logging out before shutdown lets the repository close with no session still open.
        session.logout();
        repository.shutdown();
    }

    /**
     * The repository holds entries b and d of bundle Msg, the resource folder Msg.properties with
     * a, b, c, d and Msg_de.properties: a and c are added in name order, b keeps the repository's
     * text, the translations land on their own entries, and the generated bundles hold the
     * repository's values.
     */
    @Test
    public void goalAddsMissingKeysAndTranslationsAndWritesTheRepositoryValues() throws Exception {
        // Module "g.a" matches the groupId g and artifactId a that execute passes to the mojo.
        // Package path p.q maps to the folder p/q.
        Node bundle = session.getRootNode().addNode("bundles").addNode("Msg", BundleConstants.TYPENAME_BUNDLE);
        bundle.setProperty(BundleConstants.PROP_MODULE, "g.a");
        bundle.setProperty(BundleConstants.PROP_PACKAGE_PATH, "p.q");
        bundle.addNode("b").setProperty(BundleConstants.PROP_DEFAULT_LANGUAGE, "B repository");
        bundle.addNode("d").setProperty(BundleConstants.PROP_DEFAULT_LANGUAGE, "D");
        session.save();

        Path resources = target.resolve("resources");
        Files.createDirectories(resources.resolve("p/q"));
        // ISO 8859-1 is the encoding Properties.load(InputStream) reads.
        Files.write(resources.resolve("p/q/Msg.properties"), "a=A\nb=B file\nc=C\nd=D\n".getBytes(StandardCharsets.ISO_8859_1));
        Files.write(resources.resolve("p/q/Msg_de.properties"), "a=A de\nb=B de\nd=D de\n".getBytes(StandardCharsets.ISO_8859_1));
        Resource resource = new Resource();
        resource.setDirectory(resources.toString());
        MavenProject project = execute(resource);

        // Entries are listed in node order, so the expected string also checks where a and c were
        // inserted.
        StringBuilder entries = new StringBuilder();
        for (NodeIterator i = bundle.getNodes(); i.hasNext();) {
            Node entry = i.nextNode();
            entries.append(entry.getName()).append('=').append(entry.getProperty("nodes:default").getString())
                    .append('/').append(entry.hasProperty("nodes:de") ? entry.getProperty("nodes:de").getString() : "").append(' ');
        }
        // c has no nodes:de value because Msg_de.properties lacks c.
        assertEquals("a=A/A de b=B repository/B de c=C/ d=D/D de ", entries.toString());

        Path generated = target.resolve("generated-resources/p/q");
        assertEquals("B repository", load(generated.resolve("Msg.properties")).getProperty("b"));
        assertEquals("D de", load(generated.resolve("Msg_de.properties")).getProperty("d"));
        // No bundle is written for fr, since no entry has a French text.
        assertFalse(Files.exists(generated.resolve("Msg_fr.properties")));
        // The generated folder is added after the original resource.
        assertEquals(2, project.getResources().size());
        assertEquals(target.resolve("generated-resources").toString(), ((Resource) project.getResources().get(1)).getDirectory());
        // The original resource receives two exclude patterns.
        assertEquals(2, resource.getExcludes().size());
    }

    /**
     * Two bundles Msg of the module in packages p.q and r.s, each with its own Msg.properties:
     * each bundle gets the keys of its own file, including the key a both files share.
     */
    @Test
    public void bundlesWithTheSameNameInDifferentPackagesGetTheirOwnKeys() throws Exception {
        Node bundles = session.getRootNode().addNode("bundles");
        // The two Msg nodes sit under separate parents, so only their package paths tell them
        // apart.
        Node first = bundles.addNode("pq").addNode("Msg", BundleConstants.TYPENAME_BUNDLE);
        first.setProperty(BundleConstants.PROP_MODULE, "g.a");
        first.setProperty(BundleConstants.PROP_PACKAGE_PATH, "p.q");
        Node second = bundles.addNode("rs").addNode("Msg", BundleConstants.TYPENAME_BUNDLE);
        second.setProperty(BundleConstants.PROP_MODULE, "g.a");
        second.setProperty(BundleConstants.PROP_PACKAGE_PATH, "r.s");
        session.save();

        Path resources = target.resolve("resources");
        Files.createDirectories(resources.resolve("p/q"));
        Files.createDirectories(resources.resolve("r/s"));
        Files.write(resources.resolve("p/q/Msg.properties"), "a=A pq\n".getBytes(StandardCharsets.ISO_8859_1));
        Files.write(resources.resolve("r/s/Msg.properties"), "a=A rs\nb=B rs\n".getBytes(StandardCharsets.ISO_8859_1));
        Resource resource = new Resource();
        resource.setDirectory(resources.toString());
        execute(resource);

        for (Node bundle : new Node[] {first, second}) {
            StringBuilder entries = new StringBuilder();
            for (NodeIterator i = bundle.getNodes(); i.hasNext();) {
                Node entry = i.nextNode();
                entries.append(entry.getName()).append('=').append(entry.getProperty("nodes:default").getString()).append(' ');
            }
            // Key a, present in both files, keeps each file's own value.
            assertEquals(bundle == first ? "a=A pq " : "a=A rs b=B rs ", entries.toString());
        }
    }

    /**
     * After inserts in front of existing entries each name still finds its own node.
     */
    @Test
    public void insertKeepsTheNameIndexInStep() throws Exception {
        Node bundle = session.getRootNode().addNode("Msg", BundleConstants.TYPENAME_BUNDLE);
        // BundleEntries is an inner class, so it needs an enclosing BundleMojo.
        BundleMojo.BundleEntries entries = new BundleMojo().new BundleEntries();
        entries.add(bundle.addNode("b"));
        entries.add(bundle.addNode("d"));
        // insert places the entry in front of existing ones, unlike add.
        entries.insert(bundle.addNode("c"));
        entries.insert(bundle.addNode("a"));

        // Every name must still find its own node after the list positions shifted.
        for (String name : new String[] {"a", "b", "c", "d"})
            assertEquals(name, entries.get(name).getName());
        // a, inserted last, heads the list.
        assertSame(entries.get("a"), entries.getList().get(0));
    }

    /** Runs the goal of module g:a with the resource directory against the test's repository. */
    protected MavenProject execute(Resource resource) throws Exception {
        MavenProject project = new MavenProject(new Model());
        project.addResource(resource);

        BundleMojo mojo = new BundleMojo();
        // project is reachable from this package; the private fields are set by reflection. The
        // rmiUrl path "/nodes" must match the name bound in the registry.
        mojo.project = project;
        set(mojo, "outputDirectory", target.toFile());
        set(mojo, "groupId", "g");
        set(mojo, "artifactId", "a");
        set(mojo, "userName", "admin");
        set(mojo, "password", "admin");
        set(mojo, "rmiUrl", "//localhost:" + port + "/nodes");
        mojo.execute();

        // Discards this session's unsaved state so the reads see what the mojo saved.
        session.refresh(false);
        return project;
    }

    protected void set(BundleMojo mojo, String field, Object value) throws Exception {
        java.lang.reflect.Field declared = BundleMojo.class.getDeclaredField(field);
        // Needed because the fields are private.
        declared.setAccessible(true);
        declared.set(mojo, value);
    }

    protected Properties load(Path file) throws IOException {
        Properties properties = new Properties();
        try (FileInputStream in = new FileInputStream(file.toFile())) {
            // Reads the file as ISO 8859-1.
            properties.load(in);
        }
        return properties;
    }

    protected void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Files.walk yields the start directory first, with an empty relative path, so it
                // maps to the target itself. Directories also come before their files.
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
            // Reverse order deletes children before their parent, so each directory is empty when
            // it is deleted.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
