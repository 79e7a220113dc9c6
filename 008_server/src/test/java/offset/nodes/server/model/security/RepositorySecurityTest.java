/*
 * Builds a Jackrabbit TransientRepository under target/ from the web application's repository
 * configuration. It fills the repository with a user guest, a role guests whose member is guest, a
 * password node, and the nodes /public and /secret, then logs in as guest to see what the access
 * control entries let guest read. startRepository runs before each test and stopRepository after,
 * so each test starts from a fresh copy holding one read deny on /secret for guests. Each test
 * adds entries through entry and saves them in the setup session before the guest login, then
 * checks visibility with itemExists.
 */
package offset.nodes.server.model.security;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.jcr.LoginException;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.Value;

import org.apache.jackrabbit.core.TransientRepository;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Starts a repository from the webapp's repository configuration and node types, and logs in
 * through PasswordLoginModule, with PathAccessManager deciding what the user may read.
 */
public class RepositorySecurityTest {

    /**
     * The directory with repository.xml and the rest of the configuration, copied whole into the
     * test's repository home.
     */
    static final String CONFIG = "../webapp/src/main/repository/schema-1.0";

    /**
     * Created new for each test and shut down after it.
     */
    TransientRepository repository;
    /**
     * Anonymous session that builds the content and adds entries; it stays open until
     * stopRepository.
     */
    Session setupSession;

    /**
     * Copies the repository configuration into target/ and starts the repository with users
     * "guest" (role "guests", denied read on /secret) the way the default content defines them.
     */
    @Before
    public void startRepository() throws Exception {
        // Maven sets basedir; without it the paths are resolved from the working directory.
        String basedir = System.getProperty("basedir", ".");
        Path home = Paths.get(basedir, "target", "security-test-repository");
        // The earlier run's copy is removed first, because Files.copy without options throws if a
        // target file already exists.
        delete(home);
        copy(Paths.get(basedir, CONFIG), home);
        repository = new TransientRepository(home.resolve("repository.xml").toString(), home.toString());

        // like RepositoryPlugIn, which builds the default content in an anonymous session
        setupSession = repository.login();
        Node root = setupSession.getRootNode();
        // Users, roles and passwords each get their own folder under /jcr:system/nodes; the tests
        // look them up by these paths.
        Node nodes = root.getNode("jcr:system").addNode("nodes");
        Node guest = nodes.addNode("users").addNode("guest", "nodes:user");
        Node guests = nodes.addNode("roles").addNode("guests", "nodes:role");
        Node password = nodes.addNode("passwords").addNode("guest", "nodes:password");
        root.addNode("public");
        Node secret = root.addNode("secret");
        // The first save persists the new nodes; the references to them are set and saved in a
        // second step.
        setupSession.save();

        // The password node refers to its user and holds the password that the guest logins below
        // pass.
        password.setProperty("nodes:user", guest);
        password.setProperty("nodes:password", "guest");
        // The role's members are a multi-valued reference property, here with guest as the only
        // member.
        guests.setProperty("nodes:user", new Value[] {setupSession.getValueFactory().createValue(guest)});
        // The baseline every test starts from: members of guests are denied read on /secret.
        entry(secret, "guests", "nodes:acRole", guests, "denied");
        setupSession.save();
    }

    @After
    public void stopRepository() {
        setupSession.logout();
        repository.shutdown();
    }

    /**
     * An entry of the user's own grants and denies for the user: its grant, after the entry of its
     * role that denies, opens /secret.
     */
    @Test
    public void usersOwnEntryGrantsAndDeniesForTheUser() throws Exception {
        Node root = setupSession.getRootNode();
        Node user = root.getNode("jcr:system/nodes/users/guest");
        // The user's own grant sits on /secret next to the role's deny there; /public, which had
        // no entry, gets a user deny.
        entry(root.getNode("secret"), "guest", "nodes:acUser", user, "granted");
        entry(root.getNode("public"), "guest", "nodes:acUser", user, "denied");
        setupSession.save();

        Session guest = repository.login(new SimpleCredentials("guest", "guest".toCharArray()));
        try {
            // Expected: /secret becomes readable for guest and /public unreadable.
            assertTrue(guest.itemExists("/secret"));
            assertFalse(guest.itemExists("/public"));
        } finally {
            guest.logout();
        }
    }

    @Test
    public void accessControlOnTheRootNodeIsApplied() throws Exception {
        Node root = setupSession.getRootNode();
        // /public has no entries of its own, so it is readable only if the grant on the root
        // reaches it.
        entry(root, "guests", "nodes:acRole", root.getNode("jcr:system/nodes/roles/guests"), "granted");
        setupSession.save();

        Session guest = repository.login(new SimpleCredentials("guest", "guest".toCharArray()));
        try {
            assertTrue(guest.itemExists("/public"));
        } finally {
            guest.logout();
        }
    }

    @Test
    public void deniesOnTwoPathsWithACommonPrefixAreBothApplied() throws Exception {
        Node root = setupSession.getRootNode();
        Node guests = root.getNode("jcr:system/nodes/roles/guests");
        Node publicNode = root.getNode("public");
        // The two denied nodes /public/x/y and /public/z share the prefix /public; x itself gets
        // no entry.
        Node y = publicNode.addNode("x").addNode("y");
        Node z = publicNode.addNode("z");
        // The new nodes are saved before their entries are added, as in startRepository.
        setupSession.save();
        entry(y, "guests", "nodes:acRole", guests, "denied");
        entry(z, "guests", "nodes:acRole", guests, "denied");
        setupSession.save();

        Session guest = repository.login(new SimpleCredentials("guest", "guest".toCharArray()));
        try {
            // x lies above the denied y and has no entry, so it must stay readable while both
            // denies hold.
            assertTrue(guest.itemExists("/public/x"));
            assertFalse(guest.itemExists("/public/x/y"));
            assertFalse(guest.itemExists("/public/z"));
        } finally {
            guest.logout();
        }
    }

    @Test
    public void grantBelowADeniedNodeIsApplied() throws Exception {
        Node root = setupSession.getRootNode();
        Node open = root.getNode("secret").addNode("open");
        setupSession.save();
        // /secret/open lies below the role's deny on /secret; its own grant must open it while
        // /secret stays closed.
        entry(open, "guests", "nodes:acRole", root.getNode("jcr:system/nodes/roles/guests"), "granted");
        setupSession.save();

        Session guest = repository.login(new SimpleCredentials("guest", "guest".toCharArray()));
        try {
            assertFalse(guest.itemExists("/secret"));
            assertTrue(guest.itemExists("/secret/open"));
        } finally {
            guest.logout();
        }
    }

    /** A session of another user can't act for guest without guest's password. */
    @Test(expected = LoginException.class)
    public void impersonatingAnotherUserIsRefused() throws Exception {
        // The anonymous setup session offers no password, so impersonate must throw
        // LoginException; logout runs only if it does not throw.
        setupSession.impersonate(new SimpleCredentials("guest", new char[0])).logout();
    }

    /** Adds an entry of read for the principal to the node's access control. */
    protected void entry(Node controlled, String name, String type, Node principal, String presence) throws Exception {
        // The mixin and the nodes:accessControl child are added only for a node's first entry, so
        // later entries go into the same list.
        if (!controlled.hasNode("nodes:accessControl")) {
            controlled.addMixin("nodes:accessController");
            controlled.addNode("nodes:accessControl");
        }
        Node entry = controlled.getNode("nodes:accessControl").addNode("nodes:accessControlEntry");
        // The principal child is named after the user or role, typed nodes:acUser or nodes:acRole,
        // and references that principal's node.
        entry.addNode(name, type).setProperty("nodes:reference", principal);
        // Only the read privilege is written, with presence granted or denied.
        entry.addNode("nodes:privileges").addNode("read", "nodes:privilege").setProperty("nodes:presence", presence);
    }

    protected void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each walked path keeps its place relative to from; Files.walk yields a directory
                // before its contents, so the directory exists before files are copied into it.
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
            // is deleted; File.delete reports failure only by returning false, which is ignored.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
