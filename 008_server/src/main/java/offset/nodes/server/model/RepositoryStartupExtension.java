/*
 * Callback that receives a repository session when the server starts.
 */
package offset.nodes.server.model;

import javax.jcr.RepositoryException;
import javax.jcr.Session;

public interface RepositoryStartupExtension {
	public void onStartup(Session session) throws RepositoryException;
}
