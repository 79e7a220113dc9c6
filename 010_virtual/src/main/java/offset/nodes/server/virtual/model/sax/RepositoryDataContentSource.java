package offset.nodes.server.virtual.model.sax;

import java.io.FileInputStream;
import java.io.InputStream;
import java.util.HashSet;
import java.util.Properties;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NodeType;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;

import offset.nodes.client.editor.model.PrintHandler;
import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.html.model.NodeSubstituter;

import org.apache.jackrabbit.core.TransientRepository;
import org.apache.jackrabbit.util.ISO9075;
import org.xml.sax.SAXException;

/**
 * XML content source for repository data
 * 
 */
public class RepositoryDataContentSource extends AbstractContentSource
		implements UpdatableSAXContentSource {

	String queryString;
	String nodeType = null;

	class NodeSet {

		HashSet<String> nodeIds = new HashSet<String>();

		public void add(Node node) throws RepositoryException {
			// Nodes that are not referenceable have no UUID, so they are never recorded and are
			// never filtered as duplicates.
			if (!node.isNodeType("mix:referenceable"))
				return;
			nodeIds.add(node.getUUID());
		}

		public boolean contains(Node node) throws RepositoryException {
			if (!node.isNodeType("mix:referenceable"))
				return false;
			return (nodeIds.contains(node.getUUID()));
		}
	}

	/**
	 * Create node XML reader from a query
	 * 
	 * @param queryString
	 *            query for node iteration
	 * @param root
	 *            initial path position
	 */
	public RepositoryDataContentSource(Session session, String queryString,
			String root) {
		super(session);
		this.queryString = queryString;
		setPath(root);
	}

	/**
	 * {@inheritDoc}
	 */
	public String getQueryString() {
		return queryString;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setQueryString(String queryString) {
		this.queryString = queryString;
	}

	public String getNodeTypeFromQuery() {

		if (nodeType != null) {
			return nodeType;
		}
		int start = getQueryString().indexOf("element(");
		if (start < 0) {
			return null;
		}
		// indexOf returns -1 when there is no comma, so start becomes 0 and never fails this
		// check.
		start = getQueryString().indexOf(",", start) + 1;
		if (start < 0) {
			return null;
		}
		int end = getQueryString().indexOf(")", start);
		if (end < 0) {
			return null;
		}
		// The type is cached after the first parse; a later setQueryString does not reset it.
		nodeType = getQueryString().substring(start, end);
		return nodeType;
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeContent() throws RepositoryException, SAXException {
		
		if (handler == null) {
			return;
		}

		handler.startDocument();

		Workspace workspace = session.getWorkspace();
		QueryManager manager = workspace.getQueryManager();

		// An absolute query is prefixed with "/jcr:root", as JCR XPath requires, once.
		if (queryString.startsWith("/") && !queryString.startsWith("/jcr:root")) {
			// queryString is overwritten with the prefix, so getQueryString returns it after
			// writeContent.
			queryString = "/jcr:root" + queryString;
		}
		Query query = manager.createQuery(iso9075(queryString), Query.XPATH);
		QueryResult result = query.execute();
		NodeSet resultNodes = new NodeSet();
		NodeIterator it = result.getNodes();
		while (it.hasNext()) {
			Node node = it.nextNode();
			// A node returned more than once by the query is written only once.
			if (!resultNodes.contains(node)) {
				resultNodes.add(node);
				writeNode(node);
			}
		}

		terminatePath();
		handler.endDocument();
	}

	/**
	 * Apply ISO9075 encoding to the path part of the query string,
	 * i.e. the part before the first "//"
	 * 
	 * @param query string containing both a path and an attribute part
	 * @return query with encoded path
	 */
	protected String iso9075(String query) {
		int end = query.indexOf("//");
		if (end < 0) {
			return query;
		}
		String path = query.substring(0, end);
		path = ISO9075.encodePath(path);
		return path + query.substring(end);
	}

	/**
	 * Node substituter injecting all query node types into the hierarchy of the result nodes,
	 * that may not be derived from them.
	 */
	class SecondaryQueryNodeTypeSubstituter implements NodeSubstituter {

		/**
		 * {@inheritDoc}
		 */
		public Node substitute(Node node, Node parent) throws RepositoryException {
			
			// Do not replace already replaced items
			if (node instanceof SimpleNode) {
				return node;
			}
			
			// Replace the node by a superclass it is derived from
			if (getNodeTypeFromQuery() != null) {
				// The node is wrapped and typed as the query type when that type is one of its
				// supertypes, so the result is written under the queried type name.
				for(NodeType type:node.getPrimaryNodeType().getSupertypes()) {
					String typeName = type.getName();
					if (typeName.equals(getNodeTypeFromQuery())) {
						node = new SimpleNode(node,2,2);
						((SimpleNode)node).setNodeType(getNodeTypeFromQuery());
					}
				}
				return node;
			} else {
				return node;
			}
		}
	}

    /**
     * {@inheritDoc}
     */
	@Override
    public void initSubstituters() {
	    // Added before the base substituters so that ResidualNameSubstituter sees the changed
	    // type.
	    getNodeSubstituters().add(new SecondaryQueryNodeTypeSubstituter());
	    super.initSubstituters();
    }

	public static void main(String[] arguments) throws Exception {
		InputStream propertiesInput = new FileInputStream(
				"D:/Sources/nodes/web/web/test/repository.properties");
		Properties properties = new Properties();
		properties.load(propertiesInput);

		String config = properties.getProperty("config");
		String home = properties.getProperty("home");

		Repository repository = new TransientRepository(config, home);
		Session session = repository.login(new SimpleCredentials("username",
				"password".toCharArray()));
		try {
			RepositoryDataContentSource reader = new RepositoryDataContentSource(
					session,"/data/test/data:table2/data:columns2/data:column2","/data/test");
			reader.setContentHandler(new PrintHandler());
			reader.writeContent();
		} finally {
			session.logout();
		}
	}
}
