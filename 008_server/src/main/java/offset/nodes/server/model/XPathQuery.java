/*
 * Runs an XPath query on the session's workspace and returns the matched nodes. Unlike
 * RepositoryModel.executeQuery, it adds no /jcr:root prefix, so callers must pass a complete
 * query.
 */
package offset.nodes.server.model;

import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Workspace;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

public class XPathQuery {

	Session session;
	
	public XPathQuery(Session session) {
		this.session = session;
	}

	public NodeIterator executeQuery(String queryString) throws RepositoryException {
		Workspace workspace = session.getWorkspace();
		QueryManager manager = workspace.getQueryManager();
		Query query = manager.createQuery(queryString, "xpath");
		QueryResult result = query.execute();
		return result.getNodes();
	}

	
}
