/*
 * Dispatches client requests for repository node operations to methods that work on the JCR
 * session returned by getSession for each request. The operations cover creating files, folders
 * and typed nodes, copying, moving, reordering and removing nodes, looking nodes up by path or
 * UUID, finding nodes by browsing or XPath query, checking references, and loading type icons.
 * getServiceMappings is the entry point: it links each request id to the method that handles it.
 * Path lookups go through two getNode overloads, one delegating to RepositoryModel and one
 * returning null for a missing path. OrderedFolder and ChildNodeSet are working structures used
 * only while reorderNodes runs.
 */
package offset.nodes.server.core.services;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.NamespaceRegistry;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.query.QueryResult;

import offset.nodes.client.chooser.model.FindNodes;
import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.chooser.model.GetNodeByUuid;
import offset.nodes.client.chooser.model.GetNodeTypeIcons;
import offset.nodes.client.chooser.model.GetPathFromUuid;
import offset.nodes.client.chooser.model.GetPropertyTypeIcons;
import offset.nodes.client.chooser.model.NewFolder;
import offset.nodes.client.chooser.model.NewNode;
import offset.nodes.client.chooser.model.ReorderNodes;
import offset.nodes.client.chooser.model.ReorderedFolder;
import offset.nodes.client.dialog.chooser.model.CopyNode;
import offset.nodes.client.dialog.chooser.model.MoveNode;
import offset.nodes.client.dialog.newnode.model.NewDataFolder;
import offset.nodes.client.dialog.newnode.model.NewFile;
import offset.nodes.client.dialog.remove.model.HasReferences;
import offset.nodes.client.dialog.remove.model.RemoveNode;
import offset.nodes.client.editor.model.PrintHandler;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.client.virtual.model.jcr.NodeWriter;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.icon.model.IconModel;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.search.model.DistinctNodeIterator;
import offset.nodes.server.search.model.SearchModel;
import offset.nodes.server.servlet.AbstractRepositoryService;
import offset.nodes.server.servlet.Service;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.servlet.ServiceMapping;

import org.apache.jackrabbit.core.SessionImpl;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Services for node operations in the repository.
 */
public class NodeServices extends AbstractRepositoryService implements
		ServiceContainer 
{

	/**
	 * Each entry links the id taken from a new instance of a request class to an anonymous Service
	 * that casts the incoming request to that class and forwards it to the matching method. This
	 * container is passed along as the third argument.
	 */
	@Override
	public ServiceMapping[] getServiceMappings()
	{
		// An operation that has no entry in this array cannot be reached through these mappings,
		// so a new handler method needs an entry here as well.
		ServiceMapping[] result = { 
			new ServiceMapping(new HasReferences.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return hasReferences((HasReferences.Request) request);
						}
					}, this),
					
			new ServiceMapping(new NewFile.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return newFile((NewFile.Request) request);
						}
					}, this), 
			new ServiceMapping(new NewDataFolder.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return newDataFolder((NewDataFolder.Request) request);
						}
					}, this), 
			new ServiceMapping(new NewFolder.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return newFolder((NewFolder.Request) request);
						}
					}, this), 
			new ServiceMapping(new NewNode.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return newNode((NewNode.Request) request);
						}
					}, this), 
			new ServiceMapping(new CopyNode.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return copyNode((CopyNode.Request) request);
						}
					}, this),
			new ServiceMapping(new GetNodeByPath.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return getNodeByPath((GetNodeByPath.Request) request);
						}
					}, this), 
			new ServiceMapping(new GetNodeByUuid.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return getNodeByUuid((GetNodeByUuid.Request) request);
						}
					}, this), 
			new ServiceMapping(new GetPathFromUuid.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return getPathFromUuid((GetPathFromUuid.Request) request);
						}
					}, this), 
			new ServiceMapping(new FindNodes.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return findNodes((FindNodes.Request) request);
						}
					}, this),
			new ServiceMapping(new MoveNode.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return moveNode((MoveNode.Request) request);
						}
					}, this),
					
			new ServiceMapping(new ReorderNodes.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return reorderNodes((ReorderNodes.Request) request);
						}
					}, this),
					
			new ServiceMapping(new GetNodeTypeIcons.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return getNodeTypeIcons((GetNodeTypeIcons.Request) request);
						}
					}, this),

			new ServiceMapping(new GetPropertyTypeIcons.Request().getId(),
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return getPropertyTypeIcons((GetPropertyTypeIcons.Request) request);
						}
					}, this),
					
			new ServiceMapping(new RemoveNode.Request().getId(),						
					new Service() {
						@Override
						public Serializable service(ServerRequest request) throws Exception {
							return removeNode((RemoveNode.Request) request);
						}
					}, this)
		};
		return result;
	}
	
	/**
	 * Load icons for node types.
	 * 
	 * @param request
	 * @return response with icons.
	 * @throws RepositoryException
	 * @throws IOException 
	 */
	public GetNodeTypeIcons.Response getNodeTypeIcons(GetNodeTypeIcons.Request request) throws RepositoryException, IOException {
		GetNodeTypeIcons.Response result = new GetNodeTypeIcons.Response(1);
		
		// A new IconModel is built on every call over the request's session, so this class keeps
		// no icon state between requests.
		IconModel iconModel = new IconModel(getSession(request));
		result.setIcons(iconModel.getNodeTypeIcons());
		
		return result;
	}
	
	/**
	 * Load icons for property types.
	 * 
	 * @param request
	 * @return response with icons.
	 * @throws RepositoryException
	 * @throws IOException 
	 */
	public GetPropertyTypeIcons.Response getPropertyTypeIcons(GetPropertyTypeIcons.Request request) throws RepositoryException, IOException {
		GetPropertyTypeIcons.Response result = new GetPropertyTypeIcons.Response(1);
		
		// This works the same as getNodeTypeIcons, but asks the model for property type icons
		// instead.
		IconModel iconModel = new IconModel(getSession(request));
		result.setIcons(iconModel.getPropertyTypeIcons());
		
		return result;
	}

	/**
	 * Checks if node or one of its descendants has a jcr reference.
	 * 
	 * @param request
	 * @return result whether the node or a descendant has a reference.
	 * @throws RepositoryException
	 */
	public HasReferences.Response hasReferences(HasReferences.Request request) throws RepositoryException {
		HasReferences.Response result = new HasReferences.Response(1);
		
		// The session overload of getNode returns null instead of throwing for a missing path,
		// which is why the null check follows.
		Node parent = getNode(getSession(request), request.getPath());
		
		if(parent == null) throw new LoggedException(ExceptionId.GENERAL_PATH_INVALID, new Object[] { request.getPath() });
		
		// Direct references are checked first, so hasReference takes precedence. For example, a
		// node with no references of its own whose grandchild is referenced yields
		// descendantHasReference.
		if(parent.getReferences().getSize() > 0) {
			result.setReferences(HasReferences.Response.ReferenceResult.hasReference);
		} else if(hasReferencesInSubtree(parent)) {
			result.setReferences(HasReferences.Response.ReferenceResult.descendantHasReference);
		} else {
			result.setReferences(HasReferences.Response.ReferenceResult.noReference);
		}
		
		return result;
	}

	/**
	 * Create new file node.
	 * 
	 * @param request
	 *            request parameters.
	 * @return new node uuid
	 * @throws RepositoryException
	 */
	protected NewFile.Response newFile(NewFile.Request request) throws RepositoryException {
		NewFile.Response result = new NewFile.Response(1);

		Session session = getSession(request);
		RepositoryModel repositoryModel = new RepositoryModel(session);
		// The resolved node supplies both the parent and the name passed to storeBlob. A path like
		// /docs/a.pdf gives parent /docs and name a.pdf.
		Node pathNode = getNode(session.getRootNode(), request.getPath());

		Node importNode = repositoryModel.storeBlob(pathNode.getParent(),
				pathNode.getName(), request.getContentType(), request.getContent());
		
		importNode.setProperty("nodes:contentType", "binary");

		// Without commit, the stored blob stays as a pending change in the session until some
		// later save.
		if (request.isCommit()) {
			session.save();
		}

		result.setUuid(importNode.getUUID());

		return result;
	}

	/**
	 * Create new data folder node of given name, type and at given path.
	 * 
	 * @param request
	 *            request parameters.
	 * @return empty response
	 * @throws RepositoryException
	 */
	protected NewDataFolder.Response newDataFolder(NewDataFolder.Request request) throws RepositoryException {
		NewDataFolder.Response result = new NewDataFolder.Response(1);

		Session session = getSession(request);
		Node pathNode = getNode(session.getRootNode(), request.getPath());

		// addNode needs the prefixed name form, so a type given as {uri}local is first turned into
		// prefix:local.
		pathNode.addNode(request.getName(), uriToPrefix(session, request.getPrimaryNodeType()));

		session.save();

		return result;
	}

	/**
	 * Create new folder node (nt:unstructured) of given name and at given path.
	 * 
	 * @param request
	 *            request parameters.
	 * @return empty response
	 * @throws RepositoryException
	 */
	protected NewFolder.Response newFolder(NewFolder.Request request) throws RepositoryException {
		NewFolder.Response result = new NewFolder.Response(1);

		Session session = getSession(request);
		Node pathNode = getNode(session.getRootNode(), request.getPath());

		// pathNode is reassigned to the new child, so the default content type is set on the new
		// folder and not on its parent. A null default content type leaves the property unset.
		pathNode = pathNode.addNode(request.getName(), "nt:unstructured");
		if(request.getDefaultContentType() != null)
			pathNode.setProperty("nodes:defaultContentType", request.getDefaultContentType());
		
		session.save();

		return result;
	}

	/**
	 * Create new node of given type at given path.
	 * 
	 * @param request
	 *            request parameters.
	 * @return new node uuid if node is referenceable
	 * @throws RepositoryException
	 */
	protected NewNode.Response newNode(NewNode.Request request) throws RepositoryException {
		NewNode.Response result = new NewNode.Response(1);

		Session session = getSession(request);
		RepositoryModel repositoryModel = new RepositoryModel(session);
		Node node = repositoryModel.newNode(request.getPath(), request.getName(), request.getNodeType());
		
		// Only referenceable nodes have a UUID, so for any other node type the response UUID stays
		// unset.
		if(node.isNodeType("mix:referenceable"))
			result.setUuid(node.getUUID());

		return result;
	}

	/**
	 * Copies the node at fromPath below the node at toPath and returns the path of the copy.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 * @throws SAXException
	 * @throws PathNotFoundException
	 */
	public CopyNode.Response copyNode(CopyNode.Request request) throws RepositoryException, PathNotFoundException, SAXException {

		// The check is a plain string prefix test on the paths. Copying /a into /a/b is rejected,
		// because exporting /a would also include the import target.
		if(request.getToPath().startsWith(request.getFromPath()))
			throw new LoggedException(ExceptionId.NODE_COPY_RECURSIVE);
		
		CopyNode.Response result = new CopyNode.Response(1);
		
		Session session = getSession(request);

		Node fromNode = getNode(session.getRootNode(), request.getFromPath());
		
		boolean tmpNode = false;
		String resultPath = request.getToPath();
		// hasNode takes a relative path, hence substring(1). When no node exists at the target
		// path, the target is resolved through RepositoryModel instead. If that node is a sibling
		// of the source, it is renamed to its path plus _tmp and used as a temporary import
		// parent, and tmpNode records that the copy must be moved afterwards.
		if (!session.getRootNode().hasNode(request.getToPath().substring(1))) {
			Node toNode = getNode(session.getRootNode(), request.getToPath());
			if(toNode.getParent().isSame(fromNode.getParent())) {
				request.setToPath(toNode.getPath() + "_tmp");
				session.move(toNode.getPath(), request.getToPath());
				tmpNode = true;
			}
		}
		
		// IMPORT_UUID_CREATE_NEW gives every imported node a fresh UUID, so the copy does not
		// clash with the source. The export includes binaries and the whole subtree, because
		// skipBinary and noRecurse are both false.
		ContentHandler importHandler = session.getImportContentHandler(request.getToPath(), ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW);
		session.exportSystemView(request.getFromPath(), importHandler, false, false);
		
		// The copy lands at <toPath>_tmp/<source name>. It is moved to the originally requested
		// path and the temporary holder is removed. For source /a/doc and target /a/copy, the
		// import goes into /a/copy_tmp, and its child doc ends up at /a/copy.
		if(tmpNode) {
			Node toNode = getNode(session.getRootNode(), request.getToPath());
			session.move(request.getToPath()+ "/" + fromNode.getName(), resultPath);
			toNode.remove();
			
			result.setResultNodePath(resultPath);
		} else {
			// In the ordinary case the copy becomes a child of the target, keeping the source's
			// name.
			result.setResultNodePath(resultPath + "/" + fromNode.getName());			
		};
		
		// A single save commits the import, the moves and the removal together.
		session.save();

		return result;
	}

	/**
	 * Folder holds ordered folders and their children extracted from folder
	 * node.
	 */
	class OrderedFolder {
		Node parent;
		List<Node> children;

		public OrderedFolder(Node parent) {
			super();
			children = new ArrayList<Node>();
			this.parent = parent;
		}

		public List<Node> getChildren() {
			return children;
		}

		public void addChild(Node child) {
			children.add(child);
		}

		public Node getParent() {
			return parent;
		}

		public void setParent(Node parent) {
			this.parent = parent;
		}
	};

	/**
	 * Set of node's ids (name:index) createKey(node) and check if it already exists in
	 * set.
	 */
	class ChildNodeSet {

		protected HashSet<String> children;

		public ChildNodeSet() {
			super();
			children = new HashSet<String>();
		}

		public void add(Node node) throws RepositoryException {
			children.add(createKey(node));
		}

		public boolean contains(Node node) throws RepositoryException {
			return children.contains(createKey(node));
		}

		protected String createKey(Node node) throws RepositoryException {
			return node.getName() + ":" + node.getIndex();
		}

	}

	/**
	 * Reorders the children of the given folders to the requested order.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 * @throws SAXException
	 * @throws PathNotFoundException
	 */
	public ReorderNodes.Response reorderNodes(ReorderNodes.Request request) throws RepositoryException, PathNotFoundException, SAXException {

		ReorderNodes.Response result = new ReorderNodes.Response(1);

		Session session = getSession(request);

		List<OrderedFolder> reorderedFolders = new LinkedList<OrderedFolder>();

		// extract paths of ordered nodes and their children
		for (ReorderedFolder orderedNodes : request.getReorderedNodes()) {
			OrderedFolder folder = new OrderedFolder(findNode(session, orderedNodes.getParent()));

			for (FolderNode child : orderedNodes.getChildren()) {
				folder.addChild(findNode(session, child));
			}

			reorderedFolders.add(folder);
		}

		// The requested order is walked alongside a snapshot of the current order. Whenever the
		// requested child differs from the current old child, the requested child is moved in
		// front of it and marked as reordered. Old children that were already marked are skipped,
		// because they have already been placed.
		for (OrderedFolder folder : reorderedFolders) {
			ChildNodeSet reordered = new ChildNodeSet();

			Iterator<Node> newOrder = folder.getChildren().iterator();

			// The snapshot is needed because orderBefore changes the live child order while this
			// loop runs, while the comparison must follow the original sequence.
			List<Node> orderBefore = new LinkedList<Node>();

			NodeIterator ni = folder.getParent().getNodes();
			while (ni.hasNext()) {
				orderBefore.add(ni.nextNode());
			}

			Iterator<Node> oldOrder = orderBefore.iterator();
			Node oldChild = oldOrder.next();

			while ((newOrder.hasNext()) && (oldChild != null)) {
				Node newChild = newOrder.next();

				// A marked old child has already been moved into place, so the walk moves past it.
				while (reordered.contains(oldChild) && (oldOrder.hasNext())) {
					oldChild = oldOrder.next();
				}

				// Every remaining old child has already been placed, so nothing is left to compare
				// against.
				if (reordered.contains(oldChild)) {
					break;
				}

				// The requested child is already in position, so only the old pointer advances.
				// For old [A,B,C] and new [C,A,B], C is moved before A, then A and B match in
				// turn, which gives C,A,B.
				if (newChild.isSame(oldChild)) {
					if (oldOrder.hasNext()) {
						oldChild = oldOrder.next();
					} else {
						break;
					}
				} else {
					folder.getParent().orderBefore(newChild.getName(), oldChild.getName());
					reordered.add(newChild);
				}
			}

		}

		session.save();

		return result;
	}

	/**
	 * A UUID, when present, takes precedence over the path.
	 */
	protected Node findNode(Session session, FolderNode reorderedFolder) throws RepositoryException {
		if (reorderedFolder.getUuid() != null) {
			return session.getNodeByUUID(reorderedFolder.getUuid());
		}

		return getNode(session.getRootNode(), reorderedFolder.getPath());
	}

	/**
	 * Returns node with given uuid.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 */
	public GetNodeByUuid.Response getNodeByUuid(GetNodeByUuid.Request request) throws Exception {

		GetNodeByUuid.Response result = new GetNodeByUuid.Response(1);
		
		Session session = getSession(request);

		Node node = session.getNodeByUUID(request.getUuid());
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		// The node is serialized by NodeWriter into the byte buffer through PrintHandler. new
		// String then decodes those bytes with the platform default charset.
		NodeWriter writer = new NodeWriter(node, new PrintHandler(out));
		writer.write();

		result.setNode(new String(out.toByteArray()));

		return result;
	}

	
	/**
	 * Returns path of node with given uuid.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 */
	public GetPathFromUuid.Response getPathFromUuid(GetPathFromUuid.Request request) throws Exception {

		GetPathFromUuid.Response result = new GetPathFromUuid.Response(1);
		
		Session session = getSession(request);

		// getNodeByUUID throws ItemNotFoundException for an unknown UUID, so no null check is
		// needed here.
		Node node = session.getNodeByUUID(request.getUuid());

		result.setPath(node.getPath());

		return result;
	}
	
	/**
	 * Returns node with given path. If there is no node with given path null is
	 * returned.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 */
	public GetNodeByPath.Response getNodeByPath(GetNodeByPath.Request request) throws Exception {

		GetNodeByPath.Response result = new GetNodeByPath.Response(1);
		
		Session session = getSession(request);

		Node root = session.getRootNode();
		String nodePath = request.getPath();
		// The leading slash is stripped because hasNode expects a path relative to the root. A
		// missing node gives a null result rather than an exception.
		if (nodePath.startsWith("/")) {
			nodePath = nodePath.substring(1);
		}

		if (!root.hasNode(nodePath)) {
			result.setNode(null);
			return result;
		}

		Node node = getNode(root, request.getPath());
		
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		
		NodeWriter writer = new NodeWriter(node, new PrintHandler(out));
		writer.write();

		result.setNode(new String(out.toByteArray()));

		return result;
	}

	/**
	 * Find nodes under specified root. If no filter (or "*") is given and root
	 * is a path starting with "/", the children of the deepest existing node
	 * in that path are returned, optionally together with the nodes along the
	 * path. Otherwise an XPath query is executed using root and filter.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 */	
	public FindNodes.Response findNodes(FindNodes.Request request) throws RepositoryException {
		FindNodes.Response result = new FindNodes.Response();
		result.setResultNodes(new ArrayList<FolderNode>());
		
		NodeIterator ni = null;
		
		// Browsing applies only when there is no filter or the filter is "*", and the root is
		// absolute. Every other combination is run as an XPath query.
		if((request.getFilter() == null || request.getFilter().equals("*")) && request.getRoot() != null && request.getRoot().startsWith("/")) {
			String path = request.getRoot().substring(1);

			Node root = getSession(request).getRootNode();
			
			Node filteredRoot = null;
			// A root of "/" leaves an empty path, which means browsing the repository root itself.
			if(path.length() > 0) {
				filteredRoot = getAncestorInPath(root, path);
			
				// If not even the first path segment exists, the result list stays empty.
				if(filteredRoot == null) return result;
			} else {
				filteredRoot = root;
			}
			
			if(request.isIncludePathNodes()) {
				addPathNodes(result.getResultNodes(), filteredRoot);
			} else {
				addNodes(result.getResultNodes(), filteredRoot.getNodes());
			}
		} else {
			SearchModel searchModel = new SearchModel(getSession(request));

			QueryResult query = searchModel.executeXPathQuery(request.getRoot(), request.getFilter());
			// The query's node iterator is wrapped in DistinctNodeIterator before its nodes are
			// converted.
			addNodes(result.getResultNodes(), new DistinctNodeIterator(query.getNodes()));
		}
		
		return result;
	}

	/**
	 * Trailing segments are dropped until an existing node is found. For "a/b/c" with only /a/b
	 * present, it tries a/b/c, then a/b, and returns a/b. If "a" is missing too, it returns null.
	 */
	protected Node getAncestorInPath(Node root, String path) throws RepositoryException {
		Node result = null;
		
		while(result == null) {
			if(root.hasNode(path))
				result = root.getNode(path);
			
			if(result == null && path.indexOf("/") > 0) {
				path = path.substring(0, path.lastIndexOf("/"));
			} else {
				break;
			}
		}
		
		return result;
	}
	
	/**
	 * Move node to the new path and create new versions of versionable source
	 * and destination parents.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 */
	public MoveNode.Response moveNode(MoveNode.Request request) throws RepositoryException {
		MoveNode.Response result = new MoveNode.Response(1);
		
		Session session = getSession(request);

		Node root = session.getRootNode();
		// The source parent is captured before the move, because the source path no longer
		// resolves afterwards.
		Node sourceParentNode = root.getNode(request.getFromPath().substring(1)).getParent();

		session.move(request.getFromPath(), request.getToPath());
		// The save comes before checkin, because JCR refuses to check in a node that has pending
		// changes.
		session.save();

		Node destParentNode = root.getNode(request.getToPath().substring(1)).getParent();
		
		// Checking in and then out again records a new version and leaves the parent writable.
		if(sourceParentNode.isNodeType("mix:versionable")) {
			sourceParentNode.checkin();	sourceParentNode.checkout();
		}

		if(destParentNode.isNodeType("mix:versionable")) {
			destParentNode.checkin(); destParentNode.checkout();
		}
		
		return result;
	}
	
	/**
	 * Remove node.
	 * 
	 * @param request
	 *            request parameters.
	 * @throws RepositoryException
	 */
	public RemoveNode.Response removeNode(RemoveNode.Request request) throws RepositoryException {
		RemoveNode.Response result = new RemoveNode.Response(1);
		
		Session session = getSession(request);
		Node node = getNode(session, request.getPath());
		
		if(node == null) throw new LoggedException(ExceptionId.GENERAL_PATH_INVALID, new Object[] { request.getPath() });
		
		// The parent path is read before remove, because the node cannot be queried once it has
		// been removed.
		result.setNewPath(node.getParent().getPath());
		
		// remove deletes the whole subtree, and the save that follows makes the removal permanent.
		node.remove();

		session.save();
		
		return result;
	}
	
	/**
	 * Nodes are pushed from beginNode up to the root and then popped root first. The root is added
	 * once, then the children of each level in turn. For beginNode /a/b, that gives the root, its
	 * children (including a), the children of a (including b), and the children of b.
	 */
	protected void addPathNodes(Collection<FolderNode> result, Node beginNode) throws RepositoryException {
		
		Node node = beginNode;
		
		Stack<Node> path = new Stack<Node>();
		while(node.getDepth() > 0) {
			path.push(node);
			node = node.getParent();
		}
		path.push(node);

		while(path.size() > 0) {
			node = path.pop();

			if(node.getDepth() == 0)
				result.add(new FolderNode(node));

			addNodes(result, node.getNodes());
		}

	}
	
	/**
	 * Each node from the iterator is wrapped in a FolderNode, in the iterator's order.
	 */
	protected void addNodes(Collection<FolderNode> result, NodeIterator i) throws RepositoryException {
		// convert jackrabbit node iterator to collection
		while (i.hasNext()) {
			Node node = i.nextNode();

			FolderNode resultNode = new FolderNode(node);

			result.add(resultNode);
		}
	}

	/**
	 * Path resolution is delegated to RepositoryModel, built over the node's own session.
	 */
	protected Node getNode(Node root, String nodePath) throws RepositoryException {
		RepositoryModel repositoryModel = new RepositoryModel(root.getSession());

		return repositoryModel.getNode(root, nodePath);
	}
	
	/**
	 * Unlike the Node overload, this one returns null for a path that does not exist.
	 */
	protected Node getNode(Session session, String nodePath) throws RepositoryException {
		Node root = session.getRootNode();
		if (nodePath.startsWith("/")) {
			nodePath = nodePath.substring(1);
		}

		if (!root.hasNode(nodePath)) {
			return null;
		}

		return root.getNode(nodePath);
	}
	
	/**
	 * Convert a name in {uri}localName form to prefix:localName.
	 */
	protected String uriToPrefix(Session session, String name)
			throws RepositoryException {
		// A name without "}" is taken to be already prefixed or unqualified, and is returned
		// unchanged.
		if (name.indexOf("}") < 0) {
			return name;
		}

		SessionImpl s = (SessionImpl) session;
		s.getNodeTypeManager();
		NamespaceRegistry nsr = session.getWorkspace().getNamespaceRegistry();

		// Splitting on both braces turns {uri}doc into the tokens uri and doc, which gives
		// prefix:doc. getPrefix throws NamespaceException if the URI is not registered.
		StringTokenizer st = new StringTokenizer(name, "{}"); //$NON-NLS-1$
		String nsUri = null, local = null;

		if (st.hasMoreTokens()) {
			nsUri = st.nextToken();

			if (st.hasMoreTokens()) {
				local = st.nextToken();
				String prefix = nsr.getPrefix(nsUri);
				return prefix + ":" + local; //$NON-NLS-1$
			} else {
				return name;
			}
		} else {
			return name;
		}
	}
	
	/**
	 * The search is depth-first and returns at the first referenced node. Without a match it
	 * visits the entire subtree.
	 */
	protected boolean hasReferencesInSubtree(Node node) throws RepositoryException {
		if(node.getReferences().getSize() > 0)
			return true;
		
		NodeIterator ni = node.getNodes();
		while(ni.hasNext()) {
			if(hasReferencesInSubtree(ni.nextNode()))
					return true;
		}
		
		return false;
	}
}
