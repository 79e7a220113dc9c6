/*
 * Locates JavaScript file nodes for a path. A lazily created shared instance wraps a
 * HashMapPathConfiguratorFinder built for the node type nodes:file. Its matcher accepts a file
 * node whose jcr:content child has the MIME type text/javascript, and findPathConfigurators hands
 * the path to that finder.
 */
package offset.nodes.server.html.model;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.model.HashMapPathConfiguratorFinder;
import offset.nodes.server.model.NodeMatcher;
import offset.nodes.server.model.PathConfiguratorFinder;

public class JavascriptFinder implements PathConfiguratorFinder {

    HashMapPathConfiguratorFinder finder;

    class JavascriptMatcher implements NodeMatcher {

        /**
         * Any RepositoryException during the checks is logged at SEVERE and counts as no match.
         */
        public boolean matches(Node node) {
            try {
                if (!node.isNodeType("nodes:file")) {
                    return false;
                }
                if (!node.hasNode("jcr:content")) {
                    return false;
                }
                // the mime type of the content decides whether this is a javascript file
                Node content = node.getNode("jcr:content");

                if (!content.hasProperty("jcr:mimeType")) {
                    return false;
                }
                // Compared exactly, so a MIME type such as application/javascript does not match.
                if ("text/javascript".equals(content.getProperty("jcr:mimeType").getString())) {
                    return true;
                }
                return false;
            } catch (RepositoryException ex) {
                Logger.getLogger(JavascriptFinder.class.getName()).log(Level.SEVERE, null, ex);
            }
            return false;
        }
    }

    public JavascriptFinder() throws RepositoryException {
        finder = new HashMapPathConfiguratorFinder ("nodes:file", new JavascriptMatcher());
    }
    static JavascriptFinder instance;

    /**
     * Synchronized on the class, so concurrent first calls create only one instance.
     */
    public static synchronized JavascriptFinder getInstance() throws RepositoryException {
        if (instance == null) {
            instance = new JavascriptFinder();
        }
        return instance;
    }

    public Node[] findPathConfigurators(String path) {
        return finder.findPathConfigurators(path);
    }

}
