/*
 * Runs the onStartup hook of each startup extension once, in the order NodesConfig lists them,
 * handing over the given system session.
 */
package offset.nodes.server.model;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

import offset.nodes.server.config.NodesConfig;

/**
 * Controls all repository start up extensions.
 * 
 */
public class RepositoryExtensionsManager {

    static boolean started = false;

    public static synchronized void startUp(Session systemSession) {
        try {
            // The flag is set only after every extension has run. If a RepositoryException is
            // thrown, it is logged, the flag stays false, and a later call runs every extension
            // again.
            if (started) {
                return;
            }
            RepositoryExtensionsManager instance = new RepositoryExtensionsManager();
            instance.startExtensions(systemSession);
            started = true;
        } catch (RepositoryException ex) {
            Logger.getLogger(RepositoryExtensionsManager.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    public void startExtensions(Session session) throws RepositoryException {
        for (RepositoryStartupExtension extension : NodesConfig.getInstance().getStartupExtensionConfig().getStartupExtensions()) {
            extension.onStartup(session);
        }
    }
}
