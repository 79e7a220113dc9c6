/*
 * Starts a fresh Jackrabbit TransientRepository from the webapp's schema configuration and runs
 * the startup extension on a system session. It then checks that two path configurator finders
 * created afterwards for the same node type each receive only the files whose content mime type
 * their matcher accepts. The repository home is deleted and copied again before every test, so no
 * nodes carry over between runs. Teardown logs out and shuts the repository down.
 */
package offset.nodes.server.model;

import static org.junit.Assert.assertArrayEquals;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.Comparator;
import java.util.stream.Stream;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.apache.jackrabbit.core.TransientRepository;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Two path configurator finders observe one node type, as 009's CSS and JavaScript finders both
 * observe nodes:file, and each must learn of the files added after the start.
 */
public class NodeTypeStartupExtensionTest {

    /**
     * Resolved against basedir; the folder must hold the repository.xml that startRepository
     * passes to the TransientRepository.
     */
    static final String CONFIG = "../webapp/src/main/repository/schema-1.0";

    TransientRepository repository;
    Session systemSession;

    /**
     * A nodes:file whose content has the given mime type, like the CSS and JavaScript matchers.
     */
    class MimeTypeMatcher implements NodeMatcher {
        /**
         * Compared exactly with jcr:mimeType, so a value such as "text/css;charset=UTF-8" would
         * not match "text/css".
         */
        String mimeType;

        MimeTypeMatcher(String mimeType) {
            this.mimeType = mimeType;
        }

        public boolean matches(Node node) {
            // hasNode is checked first so a file without content yields false; a missing
            // jcr:mimeType makes getProperty throw PathNotFoundException, a RepositoryException,
            // which also ends in false.
            try {
                return node.hasNode("jcr:content")
                        && mimeType.equals(node.getProperty("jcr:content/jcr:mimeType").getString());
            } catch (RepositoryException e) {
                return false;
            }
        }
    }

    @Before
    public void startRepository() throws Exception {
        // Falls back to the working directory when the basedir property is unset, so the relative
        // paths then need the module folder as the working directory.
        String basedir = System.getProperty("basedir", ".");
        Path home = Paths.get(basedir, "target", "node-type-observer-repository");
        // Must come before copy: Files.copy without REPLACE_EXISTING fails on any file left by an
        // earlier run.
        delete(home);
        copy(Paths.get(basedir, CONFIG), home);
        repository = new TransientRepository(home.resolve("repository.xml").toString(), home.toString());
        systemSession = repository.login();
        // Runs before either finder exists, so both finders in the test register after startup,
        // which is the case under test.
        NodeTypeStartupExtension.getInstance().onStartup(systemSession);
    }

    @After
    public void stopRepository() {
        systemSession.logout();
        repository.shutdown();
    }

    @Test
    public void everyObserverOfANodeTypeLearnsOfNodesAddedLater() throws Exception {
        // Both finders observe nodes:file and differ only in their matcher, so each must filter
        // the same events on its own.
        HashMapPathConfiguratorFinder css = new HashMapPathConfiguratorFinder("nodes:file", new MimeTypeMatcher("text/css"));
        HashMapPathConfiguratorFinder javascript = new HashMapPathConfiguratorFinder("nodes:file", new MimeTypeMatcher("text/javascript"));

        // another session: the extension does not hear the changes of the system session itself
        Session session = repository.login();
        try {
            Node site = session.getRootNode().addNode("site");
            addFile(site, "style.css", "text/css");
            addFile(site, "script.js", "text/javascript");
            session.save();
        } finally {
            session.logout();
        }

        // events are delivered asynchronously
        long end = System.currentTimeMillis() + 10000;
        // Stops as soon as both finders report a file, or after 10 seconds; the assertions below
        // then show which finder got nothing.
        while ((names(css).length == 0 || names(javascript).length == 0) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new String[] {"style.css"}, names(css));
        assertArrayEquals(new String[] {"script.js"}, names(javascript));
    }

    String[] names(HashMapPathConfiguratorFinder finder) throws RepositoryException {
        // /site/page lies below /site, the folder the files were added to.
        Node[] configurators = finder.findPathConfigurators("/site/page");
        String[] names = new String[configurators.length];
        for (int i = 0; i < configurators.length; i++) {
            names[i] = configurators[i].getName();
        }
        return names;
    }

    void addFile(Node folder, String name, String mimeType) throws RepositoryException {
        // JCR's nt:resource requires jcr:mimeType, jcr:data and jcr:lastModified, so all three are
        // set or session.save fails.
        Node content = folder.addNode(name, "nodes:file").addNode("jcr:content", "nt:resource");
        content.setProperty("jcr:mimeType", mimeType);
        // Empty data is enough, because the matchers read only the mime type.
        content.setProperty("jcr:data", new ByteArrayInputStream(new byte[0]));
        content.setProperty("jcr:lastModified", Calendar.getInstance());
    }

    void copy(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            // Files.walk lists a directory before its entries, so each parent is created before
            // anything is copied into it; for from itself the relative path is empty and target is
            // the home folder.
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

    void delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            // In reverse order, children sort before their parents, so each directory is already
            // empty when it is deleted; failed deletes are ignored.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
