/*
 * Wraps one JCR session with the path, file, blob, query and node-type helpers used by the server.
 * Most methods take a path relative to the root node, first dropping its leading slashes, and
 * either look up or create nodes beneath it. File-like nodes are read and written through a
 * jcr:content child that carries jcr:data, jcr:mimeType and jcr:lastModified. Only remove,
 * removeMixin and newNode save; the other writers leave their changes pending for the caller to
 * save.
 */
package offset.nodes.server.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.jcr.ItemNotFoundException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeType;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.QueryResult;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.server.binary.controller.BinaryAttribute;

import org.apache.jackrabbit.core.SessionImpl;
import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.apache.jackrabbit.core.nodetype.NodeTypeManagerImpl;
import org.apache.jackrabbit.spi.Name;
import org.apache.jackrabbit.spi.commons.name.NameFactoryImpl;

public class RepositoryModel {

	private Session session;
	/**
	 * Taken from the registry's getInstance, so every model shares one instance; getName relies on
	 * it to turn prefixed names into qualified ones.
	 */
	SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();

	public RepositoryModel(Session session) {
		this.session = session;
	}

	public SimpleNamespaceRegistry getNamespaces() {
		return namespaces;
	}

	public NodeIterator executeQuery(String queryString)
			throws RepositoryException {
		if (queryString.startsWith("/"))
			queryString = "/jcr:root" + queryString;
		Workspace workspace = getSession().getWorkspace();
		QueryManager manager = workspace.getQueryManager();
		Query query = manager.createQuery(queryString, "xpath");
		QueryResult result = query.execute();
		return result.getNodes();
	}

	public void remove(String path) throws RepositoryException {
		Node root = getSession().getRootNode();
		Node node = root.getNode(normalizePath(path));

		// Refusing referenced nodes here means nothing has been changed yet when the exception is
		// thrown.
		if (node.getReferences().getSize() > 0) {
			throw new RuntimeException("There are references");
		}

		// remove all mixins before deleting the node
		NodeType[] mixin = node.getMixinNodeTypes();
		for (int k = 0; k < mixin.length; k++) {
			node.removeMixin(mixin[k].getName());
		}

		if (node != null) {
			node.remove();
			// Session.save persists every pending change in the session, not only this removal.
			getSession().save();
		}
	}

	public void removeMixin(String path, String mixinType)
			throws RepositoryException {
		Node root = getSession().getRootNode();
		Node node = root.getNode(normalizePath(path));
		// If the node is not of this type, nothing is removed and nothing is saved.
		if (!node.isNodeType(mixinType))
			return;
		node.removeMixin(mixinType);
		getSession().save();
	}

	public Calendar getFileModificationTime(String path)
			throws RepositoryException {
		while (path.startsWith("/"))
			path = path.substring(1);
		Node root = getSession().getRootNode();
		// The timestamp is read from the jcr:content child, not from the file node itself.
		Node pageNode = root.getNode(path + "/" + "jcr:content");
		if (pageNode == null)
			return null;
		Calendar modificationTime = null;
		if (pageNode.hasProperty("jcr:lastModified")) {
			modificationTime = pageNode
					.getProperty("jcr:lastModified").getDate();
		}
		// Null when jcr:content has no jcr:lastModified property.
		return modificationTime;
	}

	public BinaryAttribute getFile(String path) throws RepositoryException {
		while (path.startsWith("/"))
			path = path.substring(1);
		Node root = getSession().getRootNode();
		Node pageNode = root.getNode(path + "/" + "jcr:content");
		if (pageNode == null)
			return null;
		String contentType = null;
		if (pageNode.hasProperty("jcr:mimeType")) {
			contentType = pageNode.getProperty("jcr:mimeType").getValue().getString();
		}
		// The stream is handed to the caller unread, so the caller must consume it.
		InputStream input = pageNode.getProperty("jcr:data").getValue().getStream();
		BinaryAttribute info = new BinaryAttribute();
		info.setContentType(contentType);
		info.setInput(input);
		return info;
	}

	public String getFileAsString(String path) throws RepositoryException {
		while (path.startsWith("/"))
			path = path.substring(1);
		Node root = getSession().getRootNode();
		Node pageNode = root.getNode(path + "/" + "jcr:content");
		if (pageNode == null)
			return null;
		String contentType = null;
		if (pageNode.hasProperty("jcr:mimeType")) {
			contentType = pageNode.getProperty("jcr:mimeType").getValue().getString();
		}
		// The binary value is converted to a string by the JCR value conversion rules.
		String input = pageNode.getProperty("jcr:data").getValue().getString();
		return input;
	}

	public BinaryAttribute getDownloadInfo(Node node) throws RepositoryException {
		if (node == null) {
			return null;
		}
		BinaryAttribute info = new BinaryAttribute();
		Calendar modification = null;
		// The timestamp is read from the given node itself: jcr:lastModified wins,
		// nodes:modificationTime is the fallback, and with neither no modification time is set.
		if (node.hasProperty("jcr:lastModified")) {
			modification = node.getProperty("jcr:lastModified").getDate();
		} else if (node.hasProperty("nodes:modificationTime")) {
			modification = node.getProperty("nodes:modificationTime").getDate();
		}
		if (modification != null) {
			info.setModification(modification.getTime());
		}
		info.setName(node.getName());
		Node pageNode = null;
		// A nodes:body child takes precedence, so the content is read from nodes:body/jcr:content
		// rather than from a direct jcr:content child.
		if (node.hasNode("nodes:body")) {
			pageNode = node.getNode("nodes:body/" + "jcr:content");
		} else {
			pageNode = node.getNode("jcr:content");
		}
		if (pageNode == null) {
			return null;
		}
		String contentType = null;
		if (pageNode.hasProperty("jcr:mimeType")) {
			contentType = pageNode.getProperty("jcr:mimeType").getValue().getString();
		}
		// Content without jcr:data yields null rather than an info with no stream.
		if (!pageNode.hasProperty("jcr:data")) {
			return null;
		}
		InputStream input = pageNode.getProperty("jcr:data").getValue().getStream();
		info.setInput(input);
		info.setContentType(contentType);
		return info;
	}

	public String normalizePath(String path) {
		if (path == null) {
			return "";
		}
		// Every leading slash is stripped, so "//a/b" becomes "a/b", a form Node.getNode accepts
		// relative to the root.
		while (path.startsWith("/"))
			path = path.substring(1);
		return path;
	}

	public Node getReferencedNode(String reference) throws RepositoryException {
		try {
			Node result = getSession().getNodeByUUID(reference);
			return result;
		}
		catch (ItemNotFoundException e) {
		}
		return null;
	}

	public Node getNodeByUuid(String uuid) throws RepositoryException {
		// Unlike getReferencedNode, an unknown UUID surfaces as ItemNotFoundException.
		return getSession().getNodeByUUID(uuid);
	}

	public Node getNode(String path) throws RepositoryException {
		path = normalizePath(path);
		Node root = getSession().getRootNode();
		// An empty, "/" or null path means the root itself; a missing path gives null instead of
		// an exception.
		if (path.length() == 0) {
			return root;
		}
		if (!root.hasNode(path)) {
			return null;
		}
		Node pageNode = root.getNode(path);
		return pageNode;
	}

	public Node getNode(Node root, String path) throws RepositoryException {
		if (path == null) {
			return null;
		}
		if (path.startsWith("/")) {
			path = path.substring(1);
		}

		// StringTokenizer skips empty tokens, so "a//b" walks the same nodes as "a/b".
		StringTokenizer st = new StringTokenizer(path, "/");
		Node node = root;
		while (st.hasMoreTokens()) {
			String component = st.nextToken();
			Node componentNode = null;
			if (node.hasNode(component)) {
				componentNode = node.getNode(component);
			} else {
				// Missing components are added with the default type from the parent's definition
				// and are left unsaved; an empty path returns the root unchanged.
				componentNode = node.addNode(component);
			}
			node = componentNode;
		}
		return node;
	}

	public Node newNode(String path, String name, String nodeType) throws RepositoryException {
		// Intermediate nodes are created if needed; saving the closest already persisted ancestor
		// also persists any newly created ancestors below it.
		Node node = getNode(session.getRootNode(), path);
		if (nodeType != null) {
			node = node.addNode(name, nodeType);
		} else {
			node = node.addNode(name);
		}
		Node saved = node.getParent();
		// With path "a/b/c" where only "a" exists, b and c are new, so the loop stops at "a" and
		// saves it.
		while (saved.isNew())
			saved = saved.getParent();
		saved.save();
		return node;
	}

	/*
	 * Finds the node or its closest ancestor
	 */
	public Node findLastExistingNode(String path) throws RepositoryException {
		path = normalizePath(path);
		Node root = getSession().getRootNode();

		// For "a/b/c" where only "a" exists, it tries "a/b/c", then "a/b", then "a"; a single
		// missing segment returns null, and the root itself is never returned.
		while ((path != null) && (path.length() > 0) && !root.hasNode(path)) {
			int separator = path.lastIndexOf("/");
			if (separator < 0)
				return null;
			path = path.substring(0, separator);
		}

		if ((path == null) || (path.length() == 0))
			return null;

		Node node = root.getNode(path);
		return node;
	}

	public String getPropertyInPath(String path, String property) throws RepositoryException {
		// find owner
		Node node = findLastExistingNode(path);
		if (node == null)
			return null;

		// walk up the parents until the property is found
		while ((node.getName().length() > 0) && !node.hasProperty(property)) {
			node = node.getParent();
		}

		if (node.getName().length() == 0)
			return null;

		return node.getProperty(property).getString();
	}

	public Node findTypeWithProperty(Node root, String nodeTypeName, String propertyName, String propertyValue) throws RepositoryException {

		// Depth-first search in preorder: the node itself is tested first, then each child subtree
		// in iteration order, and the first match wins; a null propertyValue never matches.
		if (root.isNodeType(nodeTypeName)) {
			if (root.hasProperty(propertyName)) {
				if (root.getProperty(propertyName).getString().equals(propertyValue)) {
					return root;
				}
			}
		}

		NodeIterator ni = root.getNodes();
		while (ni.hasNext()) {
			Node node = ni.nextNode();
			Node found = findTypeWithProperty(node, nodeTypeName, propertyName, propertyValue);
			if (found != null) {
				return found;
			}
		}

		return null;
	}

	public Name getName(String name) {
		return NameFactoryImpl.getInstance().create(getNamespaces().toQNameString(name));
	}

	public NodeTypeDef getNodeTypeDef(String nodeType) throws NoSuchNodeTypeException {
		return getNodeTypeDef(getName(nodeType));
	}

	public NodeTypeDef getNodeTypeDef(Name nodeType) throws NoSuchNodeTypeException {
		// The cast ties this method to Jackrabbit's SessionImpl; any other Session implementation
		// throws ClassCastException.
		SessionImpl s = (SessionImpl) getSession();
		NodeTypeManagerImpl nmgr = s.getNodeTypeManager();
		return nmgr.getNodeTypeRegistry().getNodeTypeDef(nodeType);
	}

	public Session getSession() {
		return session;
	}

	public void setSession(Session session) {
		this.session = session;
	}

	public Node storeBlob(Node node, String name, String contentType, byte[] content) throws RepositoryException {
		return storeBlob(node, name, contentType, content, null);
	}

	public Node storeBlob(Node node, String name, String contentType, byte[] content, String mixin) throws RepositoryException {
		// An existing child with the same name is removed together with its children before the
		// new one is created.
		if (node.hasNode(name)) {
			Node old = node.getNode(name);
			NodeIterator i = old.getNodes();
			while (i.hasNext()) {
				Node child = i.nextNode();
				child.remove();
			}
			old.remove();
		}
		Node fileNode = node.addNode(name, "nodes:file");
		if (mixin != null)
			fileNode.addMixin(mixin);
		Node resNode = fileNode.addNode("jcr:content", "nt:resource");
		if (mixin != null)
			resNode.addMixin(mixin);
		if (contentType != null)
			resNode.setProperty("jcr:mimeType", contentType);
		else
			resNode.setProperty("jcr:mimeType", "application/octet-stream");
		resNode.setProperty("jcr:encoding", "");
		resNode.setProperty("jcr:data", new ByteArrayInputStream(content));
		Calendar lastModified = Calendar.getInstance();
		resNode.setProperty("jcr:lastModified", lastModified);
		// Nothing is saved; the new file node is pending until the caller saves the session.
		return fileNode;
	}

	public Property getBlob(Node file) throws RepositoryException {
		if (!file.hasNode("jcr:content"))
			return null;
		Node content = file.getNode("jcr:content");
		// When jcr:content exists but has no jcr:data, JCR throws PathNotFoundException here.
		return content.getProperty("jcr:data");
	}

	public void updateBlob(Node file, byte[] value) throws RepositoryException {
		// A file without jcr:content is left untouched; otherwise the data and timestamp change
		// without a save.
		if (!file.hasNode("jcr:content"))
			return;
		Node content = file.getNode("jcr:content");
		Calendar lastModified = Calendar.getInstance();
		content.setProperty("jcr:lastModified", lastModified);
		content.setProperty("jcr:data", new ByteArrayInputStream(value));
	}

	public static Session getRepositorySession(HttpServletRequest request) {
		// The session is stored under "repositorySession" in the HTTP session; the result is null
		// if nothing was stored there.
		return (Session) request.getSession().getAttribute("repositorySession");
	}

}
