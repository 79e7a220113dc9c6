/*
 * Serves the requests a remote editing client sends for templates, template instances, virtual
 * pages, node type schemas and queries, all stored in a Jackrabbit content repository.
 * getServiceMappings binds each request id to one handler method. Each handler opens the session
 * for its request, reads or changes nodes, and returns a Response built with result 1; some
 * handlers switch it to 2 when the node has the wrong type or nothing was updated. Writes go
 * through XMLToJCRUpdater or direct property and blob calls, and session.save() persists them. The
 * shared namespaces field converts between Jackrabbit Name objects and prefixed names such as
 * nodes:versionable, and it is synced into the workspace before schemas are registered.
 */
package offset.nodes.server.virtual.services;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.logging.Level;

import javax.jcr.NamespaceException;
import javax.jcr.NamespaceRegistry;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.Workspace;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.jcr.nodetype.NodeDefinition;
import javax.jcr.nodetype.NodeType;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;
import javax.jcr.query.Row;
import javax.jcr.query.RowIterator;

import offset.nodes.client.dialog.remove.model.SetSchemas;
import offset.nodes.client.editor.model.PrintHandler;
import offset.nodes.client.editor.model.messages.GetQueryResults;
import offset.nodes.client.editor.model.messages.GetTemplatesForNodeTypePath;
import offset.nodes.client.editor.model.messages.GetVirtualInformation;
import offset.nodes.client.editor.model.messages.GetVirtualPageEditorInformation;
import offset.nodes.client.editor.model.messages.UploadData;
import offset.nodes.client.editor.model.messages.UploadVirtualPage;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.vdialog.model.GetPathForUUID;
import offset.nodes.client.vdialog.model.instance.GetTemplateInstance;
import offset.nodes.client.vdialog.model.instance.GetVirtualPageInformation;
import offset.nodes.client.vdialog.model.instance.NewTemplateInstance;
import offset.nodes.client.vdialog.model.instance.SetTemplateInstance;
import offset.nodes.client.vdialog.model.node.GetVirtualPageInstances;
import offset.nodes.client.vdialog.model.node.InstanceInfo;
import offset.nodes.client.vdialog.model.page.CreateNewVirtualPage;
import offset.nodes.client.vdialog.model.template.GetTemplate;
import offset.nodes.client.vdialog.model.template.SetTemplate;
import offset.nodes.client.veditor.model.SecondaryQuery;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.virtual.model.jcr.NodeWriter;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.controller.RepositoryPlugIn;
import offset.nodes.server.core.services.AccessControlServices;
import offset.nodes.server.core.services.TemplateInformationCreator;
import offset.nodes.server.core.services.XMLToJCRUpdater;
import offset.nodes.server.html.model.PageModel;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.ServerNamespaceRegistry;
import offset.nodes.server.servlet.AbstractRepositoryService;
import offset.nodes.server.servlet.NodeObserver;
import offset.nodes.server.servlet.ResidualNameFilter;
import offset.nodes.server.servlet.Service;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.servlet.ServiceMapping;
import offset.nodes.server.virtual.model.StyleSheetCache;

import org.apache.jackrabbit.core.SessionImpl;
import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.apache.jackrabbit.core.nodetype.NodeTypeManagerImpl;
import org.apache.jackrabbit.core.nodetype.NodeTypeRegistry;
import org.apache.jackrabbit.core.nodetype.xml.NodeTypeReader;
import org.apache.jackrabbit.core.nodetype.xml.NodeTypeWriter;
import org.apache.jackrabbit.spi.Name;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handlers are ordinary methods, and only getServiceMappings exposes them to the servlet layer, so
 * a new handler also needs an entry there.
 */
public class VirtualServices extends AbstractRepositoryService implements
		ServiceContainer {

	static Logger logger = LoggerFactory.getLogger(VirtualServices.class);

	/**
	 * Shared by every method that converts between prefixed names and Name objects: schema export,
	 * namespace sync, supertype checks and template lookup by supertype.
	 */
	protected ServerNamespaceRegistry namespaces = new ServerNamespaceRegistry();

	/**
	 * Classpath resources copied into every new virtual page; createNewVirtualPage replaces the
	 * two marker strings below with the node type and a derived template name.
	 */
	public static final String VIRTUAL_PAGE_SAMPLE = "/offset/nodes/server/virtual/model/emptyVirtualPage.html";
	public static final String VIRTUAL_PAGE_TRANSFORMATION = "/offset/nodes/server/virtual/model/emptyVirtualPage.xsl";
	public static final String NAME_NODE_TYPE = "_NODE_TYPE_NAME_";
	public static final String NAME_TEMPLATE = "_TEMPLATE_NAME_";

	/**
	 * Each mapping takes its id from a fresh, empty request object and pairs it with an anonymous
	 * Service that casts the request and delegates, so the dispatcher must route only requests of
	 * the matching class to it or the cast fails.
	 */
	public ServiceMapping[] getServiceMappings() {
		return new ServiceMapping[] {
				new ServiceMapping(new GetSchemas.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getSchemas((GetSchemas.Request) request);
							}
						}, this),
				new ServiceMapping(new SetTemplate.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return setTemplate((SetTemplate.Request) request);
							}
						}, this),
				new ServiceMapping(new GetTemplate.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getTemplate((GetTemplate.Request) request);
							}
						}, this),

				new ServiceMapping(new SetSchemas.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return setSchemas((SetSchemas.Request) request);
							}
						}, this),
				new ServiceMapping(new NewTemplateInstance.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return newTemplateInstance((NewTemplateInstance.Request) request);
							}
						}, this),
				new ServiceMapping(new GetTemplateInstance.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getTemplateInstance((GetTemplateInstance.Request) request);
							}
						}, this),
				new ServiceMapping(new SetTemplateInstance.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return setTemplateInstance((SetTemplateInstance.Request) request);
							}
						}, this),
				new ServiceMapping(new GetPathForUUID.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getPathForUUID((GetPathForUUID.Request) request);
							}
						}, this),
				new ServiceMapping(new GetVirtualPageInstances.Request()
						.getId(), new Service() {
					public Serializable service(ServerRequest request)
							throws Exception {
						return getVirtualPageInstances((GetVirtualPageInstances.Request) request);
					}
				}, this),
				new ServiceMapping(new CreateNewVirtualPage.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return createNewVirtualPage((CreateNewVirtualPage.Request) request);
							}
						}, this),
				new ServiceMapping(new GetVirtualPageEditorInformation.Request()
						.getId(), new Service() {
					public Serializable service(ServerRequest request)
							throws Exception {
						return getVirtualPageEditorInformation((GetVirtualPageEditorInformation.Request) request);
					}
				}, this),
				new ServiceMapping(new UploadVirtualPage.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return uploadVirtualPage((UploadVirtualPage.Request) request);
							}
						}, this),
				new ServiceMapping(new GetTemplatesForNodeTypePath.Request()
						.getId(), new Service() {
					public Serializable service(ServerRequest request)
							throws Exception {
						return getTemplatesForNodeTypePath((GetTemplatesForNodeTypePath.Request) request);
					}
				}, this),
				new ServiceMapping(new UploadData.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return uploadData((UploadData.Request) request);
							}
						}, this),
				new ServiceMapping(new GetVirtualInformation.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getVirtualInformation((GetVirtualInformation.Request) request);
							}
						}, this),
				new ServiceMapping(new GetQueryResults.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getQueryResults((GetQueryResults.Request) request);
							}
						}, this),
				new ServiceMapping(
						new GetVirtualPageInformation.Request().getId(),
						new Service() {
							public Serializable service(ServerRequest request)
									throws Exception {
								return getVirtualPageInformation((GetVirtualPageInformation.Request) request);
							}
						}, this) };
	}

	/**
	 * Builds the data the editor needs to show one node type through a transformation: the
	 * transformation file's text, the instance's secondary queries as a name-to-query map, and a
	 * map of every registered node type definition. TemplateInformationCreator combines these for
	 * the requested node type.
	 */
	public GetVirtualInformation.Response getVirtualInformation(
			GetVirtualInformation.Request request)
			throws NoSuchNodeTypeException, NamespaceException,
			RepositoryException, IOException, Exception {
		GetVirtualInformation.Response response = new GetVirtualInformation.Response(1);
		Session session = getSession(request);
		// getFile resolves the path to its jcr:content/jcr:data stream, and getString reads that
		// stream fully and closes it.
		response.setTransformation(getString(getFile(getSession(request),
			request.getTransformationPath())));
		Node virtualPageInstance = getNode(
			getSession(request).getRootNode(), request
					.getInstancePath());
		// Starts empty so an instance without secondary queries yields an empty map instead of
		// failing.
		Value[] secondaryQueriesInstance = new Value[0];
		if (virtualPageInstance.hasProperty("nodes:secondaryQuery")) {
			secondaryQueriesInstance = virtualPageInstance.getProperty(
				"nodes:secondaryQuery").getValues();
		}
		HashMap<String, String> secondaryQueries = createQueryMap(toStringArray(secondaryQueriesInstance));

		// This local registry hides the namespaces field inside this method, and only this one is
		// handed to TemplateInformationCreator.
		ServerNamespaceRegistry namespaces = new ServerNamespaceRegistry();
		SessionImpl s = (SessionImpl) session;
		NodeTypeManagerImpl nmgr = s.getNodeTypeManager();
		Name[] names = nmgr.getNodeTypeRegistry().getRegisteredNodeTypes();
		NodeTypeDef[] nodeTypeDefs = new NodeTypeDef[names.length];
		HashMap<String, NodeTypeDef> nodeTypes = new HashMap<String, NodeTypeDef>();
		// Keys are prefixed names, so a registered type whose Name has the nodes namespace URI and
		// local part article is stored under nodes:article, the form TemplateInformationCreator
		// looks types up by.
		for (int i = 0; i < names.length; i++) {
			nodeTypeDefs[i] = nmgr.getNodeTypeRegistry().getNodeTypeDef(names[i]);
			String prefixName = namespaces.toPrefixName(names[i]);
			nodeTypes.put(prefixName, nodeTypeDefs[i]);
		}
		TemplateInformationCreator templateInformationCreator = new TemplateInformationCreator(
			namespaces, nodeTypes, response.getTransformation(),
			secondaryQueries);
		response.setNodeTypeInformation(templateInformationCreator.createTemplateInformation(request
			.getNodeTypeName()));
		return response;
	}

	/**
	 * Node observer that uploadData registers on its updater. The constructor locates the workflow
	 * that governs a template instance and that workflow's initial state. nodeCreated then links
	 * each matching new workflow document to that workflow and records where the client should be
	 * forwarded.
	 */
	class WorkflowForwardCreator implements NodeObserver {

		/**
		 * Stays null until a nodes:workflowDocument is created; when several are created, the last
		 * one sets the value.
		 */
		String forwardPath = null;
		String workflowUUID = null;
		String workflowDocumentType = null;
		String newState = null;

		// find reference to workflow
		public WorkflowForwardCreator(Node root, Node templateInstance)
			throws RepositoryException {
			Node node = templateInstance;
			// Climbs from the template instance toward the root, stopping before the root itself;
			// the nearest ancestor-or-self of type nodes:workflow is taken.
			while (!node.isSame(root) && workflowUUID == null) {
				if (node.isNodeType("nodes:workflow")) {
					if (node.hasProperty("nodes:documentType")) {
						workflowDocumentType = node.getProperty(
							"nodes:documentType").getString();
					}
					workflowUUID = node.getUUID();
					break;
				}
				node = node.getParent();
			}
			// Fallback when no ancestor is a workflow: a reference from a nodes:templateEditor
			// node selects that editor's grandparent as the workflow, without checking its type,
			// and the first such reference wins.
			if (workflowUUID == null) {
				PropertyIterator pi = templateInstance.getReferences();
				while (pi.hasNext()) {
					Property reference = (Property) pi.nextProperty();
					if (reference.getParent().isNodeType("nodes:templateEditor")) {
						node = reference.getParent().getParent().getParent();
						if (node.hasProperty("nodes:documentType")) {
							workflowDocumentType = node.getProperty(
								"nodes:documentType").getString();
						}
						workflowUUID = node.getUUID();
						break;
					}
				}
			}
			// Without a workflow, documentType and newState stay null, so nodeCreated will set no
			// properties but will still record a forward path.
			if (workflowUUID == null) {
				return;
			}
			// Here node is the workflow found by either branch; its first child of type
			// nodes:state whose nodes:new is true names the state new documents start in.
			NodeIterator ni = node.getNodes();
			while (ni.hasNext()) {
				Node state = ni.nextNode();
				if (state.isNodeType("nodes:state")) {
					if (state.hasProperty("nodes:new")) {
						if (state.getProperty("nodes:new").getBoolean()) {
							newState = state.getName();
							break;
						}
					}
				}
			}
		}

		/**
		 * A workflow property is written only when the created node has none yet, a workflow and
		 * its document type were found, and the node's primary type name equals that document type
		 * exactly; the state is then added only if missing and a new state is known.
		 */
		public void nodeCreated(Node node) {
			try {
				if (node.isNodeType("nodes:workflowDocument")) {
					if (!node.hasProperty("nodes:workflow")) {
						if (workflowUUID != null) {
							if (workflowDocumentType != null) {
								if (node
									.getPrimaryNodeType()
									.getName()
									.equals(workflowDocumentType)) {
									node
										.setProperty(
											"nodes:workflow",
											workflowUUID);
									if (!node
										.hasProperty("nodes:workflowState")) {
										if (newState != null) {
											node
												.setProperty(
													"nodes:workflowState",
													newState);
										}
									}
								}
							}
						}
					}
					// Set for every created workflow document, linked or not, so the client is
					// sent to the document's registry view, for example
					// ?ref=<uuid>&contentType=workflow.
					forwardPath = "?ref=" + node.getUUID()
						+ "&contentType=workflow";
				}
			} catch (RepositoryException ex) {
				// Failures are logged and swallowed so one bad node does not abort the surrounding
				// XML update.
				java.util.logging.Logger.getLogger(AccessControlServices.class.getName()).log(
					Level.SEVERE, null, ex);
			}
		}

		public String getForwardPath() {
			return forwardPath;
		}
	}

	/**
	 * Applies client-edited XML to the repository for a virtual page instance. The instance's node
	 * type and queries decide where data goes (primaryRoot), which secondary nodes are filtered
	 * and how, and which user and comment properties receive the request's user name and comment.
	 * It saves the session once and returns a forward URL when a workflow document was created.
	 */
	public UploadData.Response uploadData(UploadData.Request request)
			throws RepositoryException {
		UploadData.Response response = new UploadData.Response(1);
		Session session = getSession(request);
		Node instance = getNode(session
			.getRootNode(), request.getInstancePath());
		// The instance must carry nodes:nodeType; getProperty throws if it is absent, before
		// anything is written.
		String nodeType = instance.getProperty("nodes:nodeType").getString();
		NodeTypeDef nodeTypePrimaryQuery = getNodeTypeDefinition(session,
			instance.getProperty("nodes:nodeType").getString());
		// Both are null unless the node type has nodes:versionable among its supertypes, in which
		// case the filter fills nodes:creator and nodes:comment.
		String userPropertyPrimaryQuery = getUserProperty(session, nodeTypePrimaryQuery);
		String commentPropertyPrimaryQuery = getCommentProperty(nodeTypePrimaryQuery);
		String path = null;
		// The data root defaults to the path of the instance's primary query, and a non-empty path
		// in the request overrides it.
		if (instance.hasProperty("nodes:primaryQuery")) {
			SimpleQuery query = new SimpleQuery(instance.getProperty(
				"nodes:primaryQuery").getString());
			path = query.getPath();
		}
		if (request.getPath() != null && request.getPath().length() > 0) {
			path = request.getPath();
		}
		// A request UUID wins over any path: the root becomes the parent of the node with that
		// UUID, so the update targets that node among its siblings. With neither UUID nor path the
		// updater receives a null root.
		Node primaryRoot = null;
		if (request.getUuid() != null) {
			RepositoryModel model = new RepositoryModel(session);
			primaryRoot = model.getNodeByUuid(request.getUuid()).getParent();
		} else if (path != null) {
			primaryRoot = getNode(session.getRootNode(), path);
		}
		SecondaryQueryInfo[] secondaryQueries = getSecondaryQueryInfos(session,
			instance);
		WorkflowForwardCreator forwardCreator = new WorkflowForwardCreator(
			session.getRootNode(), instance);
		XMLToJCRUpdater updater = new XMLToJCRUpdater(session, primaryRoot);
		updater.setMode(XMLToJCRUpdater.Mode.update);
		SecondaryQueryFilter secondaryQueryFilter = new SecondaryQueryFilter(
			session, updater, request.getUserName(), request.getComment(),
			userPropertyPrimaryQuery, commentPropertyPrimaryQuery,
			secondaryQueries);
		updater.addFilter(secondaryQueryFilter);
		updater.addFilter(new ResidualNameFilter());
		updater.addNodeObserver(forwardCreator);
		// Only secondary queries whose reference direction is 2 make their reference property
		// settable on the primary node type.
		for (SecondaryQueryInfo info : secondaryQueries) {
			if (info.getReferenceDirection() == 2) {
				updater.addSettableProperty(nodeType, info
					.getReferenceProperty());
			}
		}
		// The observer records the forward path while update() creates nodes, so it can only be
		// read after this call; the single save commits all filtered changes together.
		updater.update(request.getData());
		session.save();
		if (forwardCreator.getForwardPath() != null) {
			// For a context path of /app and a recorded path of ?ref=abc&contentType=workflow, the
			// forward is /app/registry?ref=abc&contentType=workflow.
			response.setForward(getRequest().getContextPath() + "/"
				+ "registry"
				+ forwardCreator.getForwardPath());
		}
		return response;
	}

	/**
	 * Exports every node type currently registered, built-in ones included, as one XML document
	 * written by Jackrabbit's NodeTypeWriter with the shared namespace registry supplying the
	 * prefixes.
	 */
	protected GetSchemas.Response getSchemas(GetSchemas.Request request)
			throws RepositoryException {
		GetSchemas.Response response = new GetSchemas.Response(1);

		RepositoryPlugIn.getRepository();
		Session session = getSession(request);

		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			SessionImpl s = (SessionImpl) session;
			NodeTypeManagerImpl nmgr = s.getNodeTypeManager();
			Name[] names = nmgr.getNodeTypeRegistry().getRegisteredNodeTypes();
			NodeTypeDef[] nodeTypes = new NodeTypeDef[names.length];
			for (int i = 0; i < names.length; i++) {
				nodeTypes[i] = nmgr.getNodeTypeRegistry().getNodeTypeDef(names[i]);
			}
			NodeTypeWriter.write(out, nodeTypes, namespaces);
		} catch (IOException eio) {
			// Wraps the writer's I/O failure so callers see only the RepositoryException that the
			// signature declares.
			throw new RepositoryException(eio);
		}
		// toString decodes the buffered XML with the platform default charset.
		response.setSchemaXml(out.toString());
		return response;
	}

	/**
	 * Serializes a template node to XML with NodeWriter. The primary type must be exactly
	 * nodes:template, since the name is compared as a string and subtypes do not match; otherwise
	 * the response carries result 2 and no template.
	 */
	public GetTemplate.Response getTemplate(GetTemplate.Request request)
			throws Exception {
		GetTemplate.Response response = new GetTemplate.Response(1);
		Session session = getSession(request);
		Node template = (Node) getNode(session.getRootNode(), request
			.getPath());
		if (template.getPrimaryNodeType().getName().equals("nodes:template")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NodeWriter writer = new NodeWriter(template, new PrintHandler(out));
			writer.write();
			response.setTemplate(new String(out.toByteArray()));
			return response;
		}
		response.setResult(2);
		return response;
	}

	/**
	 * Writes the client's template XML beneath the node at the given path, then clears cached
	 * style sheets for the first updated node before saving. When the updater touched nothing, a
	 * fresh result-2 response is returned and nothing is saved.
	 */
	public SetTemplate.Response setTemplate(SetTemplate.Request request)
			throws RepositoryException {

		SetTemplate.Response response = new SetTemplate.Response(1);

		Session session = getSession(request);

		Node node = getNode(session.getRootNode(), request.getPath());
		XMLToJCRUpdater updater = new XMLToJCRUpdater(session, node);
		updater.update(request.getTemplate());
		if (updater.getUpdatedNodes().size() == 0) {
			return new SetTemplate.Response(2);
		}

		// The first updated node must contain nodes:root/nodes:representation; getNode throws
		// otherwise and the changes are left unsaved.
		Node updatedNode = ((Node) updater.getUpdatedNodes().get(0));
		Node representation = updatedNode.getNode("nodes:root/"
			+ "nodes:representation");
		invalidateStyleSheetCache(representation);
		session.save();

		return response;
	}

	/**
	 * Applies schema edits sent as node type XML in three optional parts. Namespaces are synced
	 * first so the prefixes in the XML resolve. Added types are registered and modified types
	 * re-registered, each in dependency order, and removed types are then unregistered in the
	 * order given. Any failure is rethrown as a RepositoryException, and types handled before the
	 * failure are not undone here.
	 */
	public SetSchemas.Response setSchemas(SetSchemas.Request request)
			throws RepositoryException {

		SetSchemas.Response response = new SetSchemas.Response(1);

		RepositoryPlugIn.getRepository();
		Session session = getSession(request);

		try {
			SessionImpl s = (SessionImpl) session;
			NodeTypeManagerImpl ntmgr = s.getNodeTypeManager();

			NamespaceRegistry nsr = session.getWorkspace()
					.getNamespaceRegistry();
			updateNamespaces(nsr, namespaces);

			NodeTypeRegistry ntreg = ntmgr.getNodeTypeRegistry();

			if (request.getAdded() != null) {
				NodeTypeDef[] definitions = NodeTypeReader
						.read(new ByteArrayInputStream(request.getAdded()
								.getBytes()));
				// Registering a type before its supertype or a child type it uses would fail,
				// hence the sort; definitions left out by the sort because of a cycle are never
				// registered.
				definitions = sortDependencies(definitions);
				for (int i = 0; i < definitions.length; i++) {
					ntreg.registerNodeType(definitions[i]);
				}
			}
			if (request.getModified() != null) {
				NodeTypeDef[] definitions = NodeTypeReader
						.read(new ByteArrayInputStream(request.getModified()
								.getBytes()));
				definitions = sortDependencies(definitions);
				for (int i = 0; i < definitions.length; i++) {
					ntreg.reregisterNodeType(definitions[i]);
				}
			}
			if (request.getRemoved() != null) {
				NodeTypeDef[] definitions = NodeTypeReader
						.read(new ByteArrayInputStream(request.getRemoved()
								.getBytes()));
				for (int i = 0; i < definitions.length; i++) {
					ntreg.unregisterNodeType(definitions[i].getName());
				}
			}
		} catch (Exception e) {
			throw new RepositoryException(e);
		}
		return response;
	}

	/**
	 * Builds, without saving, the XML for a new template instance: an in-memory SimpleNode named
	 * after the existing node at the instance path, with typed content properties, and one
	 * nodes:virtualChild for every nodes:templateNode level under the template's nodes:root. The
	 * client receives the XML as the configuration.
	 */
	public NewTemplateInstance.Response newTemplateInstance(
			NewTemplateInstance.Request request) throws Exception {
		NewTemplateInstance.Response response = new NewTemplateInstance.Response(1);
		Session session = getSession(request);
		Node templateInstance = (Node) getNode(session.getRootNode(), request
			.getTemplateInstancePath());
		Node template = (Node) getNode(session.getRootNode(), request
			.getTemplatePath());
		Node templateRoot = (Node) template.getNode("nodes:root");
		SimpleNode newInstance = new SimpleNode(templateInstance.getName());
		newInstance.setProperty("jcr:primaryType", "nodes:templateInstance");
		newInstance.setProperty("nodes:contentType", "virtual");
		newInstance.setProperty("nodes:defaultContentType", "virtual");
		// The SimpleNode is passed where a Node is expected, so the recursive copy adds its
		// children to this in-memory tree, not to the repository.
		addTemplateInstanceFromTemplateNode(newInstance, templateRoot);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		NodeWriter writer = new NodeWriter(newInstance, new PrintHandler(out));
		writer.write();
		response.setConfiguration(new String(out.toByteArray()));
		return response;
	}

	/**
	 * Like getTemplate, but only for nodes whose primary type is exactly nodes:templateInstance;
	 * any other type yields result 2 with no configuration.
	 */
	public GetTemplateInstance.Response getTemplateInstance(
			GetTemplateInstance.Request request) throws Exception {
		GetTemplateInstance.Response response = new GetTemplateInstance.Response(1);
		Session session = getSession(request);
		Node templateInstance = (Node) getNode(session.getRootNode(), request
			.getTemplateInstancePath());
		if (templateInstance.getPrimaryNodeType().getName().equals(
			"nodes:templateInstance")) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			NodeWriter writer = new NodeWriter(templateInstance,
				new PrintHandler(out));
			writer.write();
			response.setConfiguration(new String(out.toByteArray()));
			return response;
		}
		response.setResult(2);
		return response;
	}

	/**
	 * Writes the client's configuration XML beneath the template instance and saves; unlike
	 * setTemplate it neither checks how many nodes were updated nor clears style sheet caches.
	 */
	public SetTemplateInstance.Response setTemplateInstance(
			SetTemplateInstance.Request request) throws Exception {
		SetTemplateInstance.Response response = new SetTemplateInstance.Response(1);
		Session session = getSession(request);
		Node templateInstance = getNode(session.getRootNode(), request
			.getTemplateInstancePath());
		XMLToJCRUpdater updater = new XMLToJCRUpdater(session, templateInstance);
		updater.update(request.getConfiguration());
		session.save();
		return response;
	}

	/**
	 * Looks up a virtual page instance by UUID and returns its path and the string values of
	 * nodes:secondaryQuery; when the property is absent the secondary queries are not set at all.
	 */
	public GetVirtualPageInformation.Response getVirtualPageInformation(
			GetVirtualPageInformation.Request request)
			throws RepositoryException {
		GetVirtualPageInformation.Response response = new GetVirtualPageInformation.Response(1);
		Session session = getSession(request);
		Node node = session.getNodeByUUID(request.getUuid());
		response.setPath(node.getPath());
		if (node.hasProperty("nodes:secondaryQuery")) {
			Value[] secondaryQueries = node
				.getProperty("nodes:secondaryQuery").getValues();
			response.setSecondaryQueries(new String[secondaryQueries.length]);
			for (int i = 0; i < secondaryQueries.length; i++) {
				response.getSecondaryQueries()[i] = secondaryQueries[i]
					.getString();
			}
		}
		return response;
	}

	public GetPathForUUID.Response getPathForUUID(GetPathForUUID.Request request)
			throws RepositoryException {
		GetPathForUUID.Response response = new GetPathForUUID.Response(1);
		Session session = getSession(request);
		Node node = session.getNodeByUUID(request.getUuid());
		response.setPath(node.getPath());
		return response;
	}

	/**
	 * Lists every nodes:virtualPageInstance in the workspace through an XPath query, as node type,
	 * path and UUID triples. Instances without nodes:nodeType are skipped, since the client's info
	 * needs a node type.
	 */
	public GetVirtualPageInstances.Response getVirtualPageInstances(
			GetVirtualPageInstances.Request request)
			throws RepositoryException {
		GetVirtualPageInstances.Response response = new GetVirtualPageInstances.Response(1);
		Workspace workspace = getSession(request).getWorkspace();
		QueryManager manager = workspace.getQueryManager();
		Query query = manager.createQuery(
			"/jcr:root//element(*, nodes:virtualPageInstance)", "xpath");
		NodeIterator result = query.execute().getNodes();
		LinkedList<InstanceInfo> instanceInformations = new LinkedList<InstanceInfo>();
		while (result.hasNext()) {
			Node instance = result.nextNode();
			if (!instance.hasProperty("nodes:nodeType")) {
				continue;
			}
			InstanceInfo info = new InstanceInfo(instance.getProperty(
				"nodes:nodeType").getString(), instance.getPath(), instance
					.getUUID());
			instanceInformations.add(info);
		}
		response.setInstances(instanceInformations
			.toArray(new InstanceInfo[instanceInformations.size()]));
		return response;
	}

	/**
	 * Creates a new virtual page under path/name. A nodes:template child holds a
	 * nodes:representation virtual page whose sample, transformation and editor transformation
	 * blobs come from the classpath resources, and a nodes:instance sibling points back to the
	 * template by UUID. The session is saved once at the end.
	 */
	public CreateNewVirtualPage.Response createNewVirtualPage(
			CreateNewVirtualPage.Request request) throws RepositoryException,
			IOException {
		CreateNewVirtualPage.Response response = new CreateNewVirtualPage.Response(1);
		Session session = getSession(request);
		Node root = getNode(session.getRootNode(), request.getPath());
		Node parent = (Node) root.addNode(request.getName());

		Node template = parent.addNode("nodes:template", "nodes:templateNode");
		Node virtualPage = (Node) template.addNode("nodes:representation",
			"nodes:virtualPage");
		virtualPage.setProperty("nodes:nodeType", request.getNodeType());
		RepositoryModel model = new RepositoryModel(getSession(request));
		String sample = readString(this.getClass().getResourceAsStream(
			VIRTUAL_PAGE_SAMPLE));
		// The marker is swapped for the node type name, for instance nodes:article, in the sample
		// and in both transformations.
		sample = sample.replaceAll(NAME_NODE_TYPE, request.getNodeType());
		model.storeBlob(virtualPage, "nodes:sample", null, sample.getBytes());

		String transformation = readString(this.getClass().getResourceAsStream(
			VIRTUAL_PAGE_TRANSFORMATION));
		transformation = transformation.replaceAll(NAME_NODE_TYPE, request
			.getNodeType());
		// Colons are replaced for the template name, so nodes:article becomes nodes_article.
		String templateName = request.getNodeType().replaceAll(":", "_");
		transformation = transformation.replaceAll(NAME_TEMPLATE, templateName);

		model.storeBlob(virtualPage, "nodes:transformation", null,
			transformation.getBytes());
		// The editor transformation starts as an exact copy of the page transformation;
		// uploadVirtualPage can later store them separately.
		model.storeBlob(virtualPage, "nodes:editorTransformation", null,
			transformation.getBytes());

		template.refresh(true);

		Node instance = (Node) parent.addNode("nodes:instance",
			"nodes:virtualPageInstance");
		instance.setProperty("nodes:nodeType", request.getNodeType());
		// getUUID requires the new template node to be referenceable, and the UUID is readable
		// before the final save.
		instance.setProperty("nodes:templateNodeReference", template.getUUID());
		session.save();
		response.setInstancePath(instance.getPath());
		return response;
	}

	/**
	 * Gathers what the page editor needs for one instance: the template's path, its sample HTML
	 * wrapped with style sheet links, and the secondary and select queries merged from template
	 * and instance. The instance's nodes:templateNodeReference property must hold the template's
	 * UUID.
	 */
	public GetVirtualPageEditorInformation.Response getVirtualPageEditorInformation(
			GetVirtualPageEditorInformation.Request request)
			throws RepositoryException, MalformedURLException {
		GetVirtualPageEditorInformation.Response response = new GetVirtualPageEditorInformation.Response(1);
		RepositoryModel model = new RepositoryModel(getSession(request));
		Node virtualPageInstance = getNode(getSession(request)
				.getRootNode(), request.getInstancePath());
		Value[] secondaryQueriesInstance = new Value[0];
		if (virtualPageInstance.hasProperty("nodes:secondaryQuery")) {
			secondaryQueriesInstance = virtualPageInstance.getProperty(
				"nodes:secondaryQuery").getValues();
		}
		Value[] selectQueriesInstance = new Value[0];
		if (virtualPageInstance.hasProperty("nodes:selectQuery")) {
			selectQueriesInstance = virtualPageInstance.getProperty(
				"nodes:selectQuery").getValues();
		}
		Node templateNode = getSession(request).getNodeByUUID(
			virtualPageInstance.getProperty("nodes:templateNodeReference")
					.getString());
		response.setTemplateNodePath(templateNode.getPath());
		Value[] secondaryQueriesTemplate = new Value[0];
		if (templateNode.hasProperty("nodes:secondaryQuery")) {
			secondaryQueriesTemplate = templateNode.getProperty(
				"nodes:secondaryQuery").getValues();
		}
		Value[] selectQueriesTemplate = new Value[0];
		if (templateNode.hasProperty("nodes:selectQuery")) {
			selectQueriesTemplate = templateNode.getProperty(
				"nodes:selectQuery").getValues();
		}
		Node virtualPage = templateNode.getNode("nodes:representation");
		Node sample = virtualPage.getNode("nodes:sample");
		String styleSheetSearchPath = null;
		// CSS lookup starts at a dedicated nodes:styleSheet child when the page has one, else at
		// the sample node.
		if (virtualPage.hasNode("nodes:styleSheet")) {
			styleSheetSearchPath = virtualPage.getNode("nodes:styleSheet")
					.getPath();
		} else {
			styleSheetSearchPath = sample.getPath();
		}
		response.setSampleHtml(extractBodyAndAddHTMLHeader(model.getBlob(
			sample).getString(), styleSheetSearchPath));
		// Queries are name=query strings; template entries supply the names and defaults, and
		// instance entries override matching names.
		response.setSecondaryQueries(adjustInstanceQueries(
			toStringArray(secondaryQueriesTemplate),
			toStringArray(secondaryQueriesInstance)));
		response.setSelectQueries(adjustInstanceQueries(
			toStringArray(selectQueriesTemplate),
			toStringArray(selectQueriesInstance)));
		return response;

	}

	/**
	 * Saves edited queries on the instance, then, only when template info is sent, replaces the
	 * template's queries, sample and both transformations and creates or updates its CSS. The
	 * instance is saved on its own first, so a failure in the template part leaves the instance
	 * change stored.
	 */
	public UploadVirtualPage.Response uploadVirtualPage(
			UploadVirtualPage.Request request) throws RepositoryException {
		UploadVirtualPage.Response response = new UploadVirtualPage.Response(1);
		RepositoryModel model = new RepositoryModel(getSession(request));
		Node virtualPageInstance = getNode(getSession(request)
				.getRootNode(), request.getInstancePath());
		virtualPageInstance.setProperty("nodes:secondaryQuery", request
			.getInstanceInfo().getSecondaryQueries());
		virtualPageInstance.setProperty("nodes:selectQuery", request
			.getInstanceInfo().getSelectQueries());
		virtualPageInstance.save();
		if (request.getTemplateInfo() != null) {
			Node templateNode = getSession(request).getNodeByUUID(
				virtualPageInstance.getProperty("nodes:templateNodeReference")
						.getString());
			templateNode.setProperty("nodes:secondaryQuery", request
				.getTemplateInfo().getSecondaryQueries());
			templateNode.setProperty("nodes:selectQuery", request
				.getTemplateInfo().getSelectQueries());
			Node virtualPage = templateNode.getNode("nodes:representation");
			Node sample = virtualPage.getNode("nodes:sample");
			model
				.updateBlob(sample, request.getTemplateInfo()
					.getSampleHtml().getBytes());
			Node transformation = virtualPage.getNode("nodes:transformation");
			model.updateBlob(transformation, request.getTemplateInfo()
				.getStyleSheet().getBytes());
			Node editorTransformation = virtualPage
				.getNode("nodes:editorTransformation");
			model.updateBlob(editorTransformation, request.getTemplateInfo()
				.getEditorStyleSheet().getBytes());
			// A null cascading style sheet leaves any existing nodes:styleSheet untouched; a new
			// one is stored as text/css and marked with content type binary.
			if (request.getTemplateInfo().getCascadingStyleSheet() != null) {
				if (virtualPage.hasNode("nodes:styleSheet")) {
					Node styleSheet = virtualPage.getNode("nodes:styleSheet");
					model.updateBlob(styleSheet, request.getTemplateInfo()
						.getCascadingStyleSheet().getBytes());
				} else {
					Node styleSheet = model.storeBlob(virtualPage,
						"nodes:styleSheet", "text/css", request.getTemplateInfo().getCascadingStyleSheet().getBytes());
					styleSheet.setProperty("nodes:contentType", "binary");
				}
			}
			templateNode.save();
			// Runs after the save so the style sheet cache reloads the new transformations.
			invalidateStyleSheetCache(virtualPage);
		}
		return response;
	}

	/**
	 * Appends one entry to templates for each virtual page whose nodes:nodeType equals nodeType,
	 * with the template node (the page's parent) giving path and UUID and the page's sample giving
	 * the HTML. The template at ignoreThisTemplate is skipped.
	 */
	protected void addTemplates(Session session,
			List<GetTemplatesForNodeTypePath.TemplateInformation> templates,
			String nodeType, String ignoreThisTemplate)
			throws RepositoryException {
		Workspace workspace = session.getWorkspace();
		QueryManager manager = workspace.getQueryManager();
		// quotes are doubled to keep the name inside the XPath string literal
		String escapedNodeType = nodeType != null ? nodeType.replace("'", "''") : null;
		Query query = manager
			.createQuery("/jcr:root//element(*, nodes:virtualPage)[@nodes:nodeType='"
				+ escapedNodeType + "']", "xpath");
		NodeIterator result = query.execute().getNodes();
		RepositoryModel model = new RepositoryModel(session);
		if (result.getSize() > 0) {
			while (result.hasNext()) {
				Node virtualPage = result.nextNode();
				Node templateNode = virtualPage.getParent();
				if (templateNode.getPath().equals(ignoreThisTemplate)) {
					continue;
				}
				GetTemplatesForNodeTypePath.TemplateInformation template = new GetTemplatesForNodeTypePath.TemplateInformation();
				template.setPath(templateNode.getPath());
				template.setUuid(templateNode.getUUID());
				Node sample = virtualPage.getNode("nodes:sample");
				template.setSampleHtml(model.getBlob(sample).getString());
				template.setNodeType(nodeType);
				templates.add(template);
			}
		}
	}

	/**
	 * Lists templates that can display the node type reached by a node type path: templates for
	 * that type and for each of its direct supertypes, but not for supertypes further up. The
	 * instance's own template is left out; it is found by dereferencing
	 * nodes:templateNodeReference.
	 */
	public GetTemplatesForNodeTypePath.Response getTemplatesForNodeTypePath(
			GetTemplatesForNodeTypePath.Request request)
			throws RepositoryException {
		GetTemplatesForNodeTypePath.Response response = new GetTemplatesForNodeTypePath.Response(1);
		Session session = getSession(request);
		String nodeTypeName = getNodeTypeNameFromPath(session, request
			.getNodeTypePath());
		RepositoryModel model = new RepositoryModel(session);
		Node instance = model.getNode(request.getInstancePath());
		Node template = instance.getProperty("nodes:templateNodeReference")
				.getNode();
		addTemplates(session, response.getTemplates(), nodeTypeName, template
			.getPath());
		NodeTypeDef nodeTypeDefinition = getNodeTypeDefinition(session,
			nodeTypeName);
		// Each supertype Name is turned back into a prefixed name because addTemplates compares it
		// with the string stored in nodes:nodeType.
		for (Name nodeType : nodeTypeDefinition.getSupertypes()) {
			addTemplates(session, response.getTemplates(), namespaces
				.toPrefixName(nodeType), template.getPath());
		}
		return response;
	}

	/**
	 * Runs one named select query of an instance and returns the first column of each result row
	 * as a string. The query's ancestor markers are resolved against the reference node first.
	 * When the query asks for the node name property, the query selects jcr:path instead and each
	 * result is cut to its last path segment.
	 */
	public GetQueryResults.Response getQueryResults(
			GetQueryResults.Request request) throws RepositoryException {
		GetQueryResults.Response response = new GetQueryResults.Response(1);
		Session session = getSession(request);

		String path = request.getInstancePath();
		// Node.getNode takes a path relative to the root, so one leading slash is removed.
		if (path.startsWith("/")) {
			path = path.substring(1);
		}
		Node instance = session.getRootNode().getNode(path);

		// The first entry whose name matches wins; without a match the result array is empty.
		String queryString = null;
		for (Value value : instance.getProperty("nodes:selectQuery")
				.getValues()) {
			// Entries are "name=query"; only the first "=" splits, as queries contain "=" too.
			String[] queryItem = value.getString().split("=", 2);
			if (queryItem.length == 2) {
				if (request.getQueryName().equals(queryItem[0])) {
					queryString = queryItem[1];
					break;
				}
			}
		}

		LinkedList<String> queryResults = new LinkedList<String>();
		if (queryString != null) {
			queryString = expandQueryPath(session, queryString, request
				.getReferencePath(), request.getReferenceUuid());
			// Every occurrence of the name property's local name becomes jcr:path; if the string
			// changed, the query asked for names.
			String modifiedQueryString = queryString.replaceAll(
				QName.NAME_PROPERTY.getLocalName(), "jcr:path");
			boolean nameProperty = !queryString.equals(modifiedQueryString);

			Workspace workspace = session.getWorkspace();
			QueryManager manager = workspace.getQueryManager();
			Query query = manager.createQuery("/jcr:root" + modifiedQueryString,
				"xpath");
			RowIterator result = query.execute().getRows();
			while (result.hasNext()) {
				Row row = result.nextRow();
				String value = row.getValues()[0].getString();
				// A path such as /a/b/c is reduced to c.
				if (nameProperty) {
					int start = value.lastIndexOf("/");
					if (start >= 0) {
						value = value.substring(start + 1);
					}
				}
				queryResults.add(value);
			}
		}
		response.setResults(queryResults
			.toArray(new String[queryResults.size()]));
		return response;
	}

	/**
	 * Returns the text between the first "(" after the function name and the next ")", so
	 * ANCESTOR_NAME(chapter)//x gives chapter. The whole query is returned when either bracket is
	 * missing.
	 */
	protected String extractParameter(String query, String function) {
		int start = query.indexOf("(", query.indexOf(function));
		if (start < 0) {
			return query;
		}
		int end = query.indexOf(")", start);
		if (end < 0) {
			return query;
		}
		return query.substring(start + 1, end);
	}

	/**
	 * Replaces everything from the start of the function name through the first ")" after it. The
	 * function must occur in the query, as its only caller ensures. For example,
	 * ANCESTOR_NAME(chapter)//x with /book/chapter gives /book/chapter//x.
	 */
	protected String replaceParameter(String query, String function,
			String replacement) {
		int start = query.indexOf(function);
		int end = query.indexOf(")", start);
		if (end < 0) {
			return query;
		}
		return query.substring(0, start) + replacement
				+ query.substring(end + 1);
	}

	/**
	 * Resolves the ANCESTOR_NAME or ANCESTOR_TYPE marker against a reference node, given by path
	 * or, when no path is sent, by UUID. ANCESTOR_NAME takes precedence when both occur, and only
	 * one marker is ever replaced.
	 */
	protected String expandQueryPath(Session session, String query,
			String referencePath, String referenceUuid)
			throws RepositoryException {
		boolean hasAncestorName = query.indexOf("ANCESTOR_NAME") >= 0;
		boolean hasAncestorType = query.indexOf("ANCESTOR_TYPE") >= 0;
		if (!hasAncestorName && !hasAncestorType) {
			return query;
		}
		Node reference = null;
		if (referencePath != null && referencePath.length() > 0) {
			if (referencePath.startsWith("/")) {
				referencePath = referencePath.substring(1);
			}
			// A path with a missing node makes getNode throw; an empty path and empty UUID leave
			// reference null and the query unchanged.
			reference = session.getRootNode().getNode(referencePath);
		} else if (referenceUuid != null && referenceUuid.length() > 0) {
			reference = session.getNodeByUUID(referenceUuid);
		}
		if (reference != null) {
			if (hasAncestorName) {
				String name = extractParameter(query, "ANCESTOR_NAME");
				// Walks up from the reference itself to the nearest ancestor-or-self with that
				// name, as in /book/chapter/para with name chapter giving /book/chapter.
				while (!reference.getName().equals(name)
						&& reference.getDepth() > 0) {
					reference = reference.getParent();
				}
				// Reaching the root, depth 0, means no match, and the marker is left in the query;
				// a match on the root itself is also treated this way.
				if (reference.getDepth() == 0) {
					return query;
				}
				return replaceParameter(query, "ANCESTOR_NAME", reference
					.getPath());
			} else if (hasAncestorType) {
				String type = extractParameter(query, "ANCESTOR_TYPE");
				// The primary type name must match exactly; nodes that only inherit from the type
				// do not stop the walk.
				while (!reference.getPrimaryNodeType().getName()
						.equals(type)
						&& reference.getDepth() > 0) {
					reference = reference.getParent();
				}
				if (reference.getDepth() == 0) {
					return query;
				}
				return replaceParameter(query, "ANCESTOR_TYPE", reference
					.getPath());
			}
		}
		return query;
	}

	/**
	 * Splits name=query entries at the first "=": a=b=c maps a to b=c, and an entry without "="
	 * maps to an empty query. Null and empty entries are skipped, and a repeated name keeps the
	 * last value.
	 */
	protected HashMap<String, String> createQueryMap(String[] queries) {
		HashMap<String, String> result = new HashMap<String, String>();
		if (queries != null) {
			for (int i = 0; i < queries.length; i++) {
				if (queries[i] == null) {
					continue;
				}
				if (queries[i].length() == 0) {
					continue;
				}
				int start = queries[i].indexOf("=");
				if (start < 0) {
					result.put(queries[i], "");
				} else {
					result.put(queries[i].substring(0, start), queries[i]
						.substring(start + 1));
				}
			}
		}
		return result;
	}

	/**
	 * Template entries decide which names exist and supply defaults; instance values override.
	 * With template a=1, b=2 and instance b=9, c=3 the result holds a=1 and b=9, and c is dropped.
	 * Order follows HashMap iteration and is not fixed.
	 */
	protected String[] adjustInstanceQueries(String[] template,
			String[] instance) {
		HashMap<String, String> templateQueries = createQueryMap(template);
		HashMap<String, String> instanceQueries = createQueryMap(instance);
		for (String key : templateQueries.keySet()) {
			if (!instanceQueries.containsKey(key)) {
				instanceQueries.put(key, templateQueries.get(key));
			}
		}
		List<String> result = new LinkedList<String>();
		for (String key : instanceQueries.keySet()) {
			if (templateQueries.containsKey(key)) {
				result.add(key + "=" + instanceQueries.get(key));
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * Follows a slash-separated path of child names through node type definitions. The first
	 * component is a type name, and each later component selects the child definition of that name
	 * and moves to its default primary type. A single component is returned unchecked, and any
	 * unmatched step returns null.
	 */
	protected String getNodeTypeNameFromPath(Session session, String path)
			throws NoSuchNodeTypeException {
		String[] components = path.split("/");
		// split drops trailing empty strings, so a path of only slashes gives no components.
		if (components.length == 0) {
			return null;
		}
		if (components.length == 1) {
			return components[0];
		}
		SessionImpl s = (SessionImpl) session;
		NodeTypeManagerImpl nmgr = s.getNodeTypeManager();
		NodeType nodeType = nmgr.getNodeType(components[0]);
		for (int i = 1; i < components.length; i++) {
			boolean found = false;
			for (NodeDefinition child : nodeType.getChildNodeDefinitions()) {
				if (components[i].equals(child.getName())) {
					nodeType = nmgr.getNodeType(child.getDefaultPrimaryType()
							.getName());
					found = true;
					break;
				}
			}
			if (!found) {
				return null;
			}
		}
		return nodeType.getName();
	}

	protected String[] toStringArray(Value[] values) throws RepositoryException {
		String[] result = new String[values.length];
		for (int i = 0; i < values.length; i++) {
			result[i] = values[i].getString();
		}
		return result;
	}

	protected String readString(InputStream in) throws IOException {
		// The stream is read until its end. Bytes are decoded with the platform charset.
		return new String(in.readAllBytes());
	}

	/**
	 * Ensures every URI known to the server registry is registered in the workspace. getPrefix
	 * throws for an unknown URI; the server's prefix is then first unregistered, in case it is
	 * bound to another URI (failures ignored), and registered with this URI. URIs already known
	 * keep their workspace prefix.
	 */
	protected void updateNamespaces(NamespaceRegistry registry,
			ServerNamespaceRegistry namespaces) {
		try {
			String[] uris = namespaces.getURIs();
			for (int i = 0; i < uris.length; i++) {
				String prefix = null;
				try {
					prefix = registry.getPrefix(uris[i]);
				} catch (Exception e) {
					try {
						registry.unregisterNamespace(namespaces
								.getPrefix(uris[i]));
					} catch (Exception e1) {
					}
					registry.registerNamespace(namespaces.getPrefix(uris[i]),
							uris[i]);
				}
			}
		} catch (Exception ex) {
			// Failures are printed and swallowed, so setSchemas goes on to register types even if
			// a namespace could not be added.
			ex.printStackTrace();
		}

	}

	// orders the definitions so that each one follows the definitions it depends on
	protected NodeTypeDef[] sortDependencies(NodeTypeDef[] input) {
		ArrayList in = new ArrayList();
		for (int i = 0; i < input.length; i++) {
			in.add(input[i]);
		}
		ArrayList out = new ArrayList();
		// Each pass moves every definition whose in-input dependencies are already placed. Input A
		// (depends on B) then B gives: pass one skips A and moves B; pass two moves A; result B,
		// A.
		int added = 0;
		do {
			added = 0;
			for (Iterator it = in.iterator(); it.hasNext();) {
				NodeTypeDef definition = (NodeTypeDef) it.next();
				if (!hasDependency(definition, in, out)) {
					// A repeated name is placed once and its later copies are dropped.
					if (!containsDefinition(out, definition.getName())) {
						out.add(definition);
					}
					it.remove();
					added++;
				}
			}
		} while (in.size() > 0 && added > 0);

		return (NodeTypeDef[]) out.toArray(new NodeTypeDef[out.size()]);
	}

	/**
	 * Resolves the path through RepositoryModel on the root's own session, so lookups use that
	 * session's access rights.
	 */
	protected Node getNode(Node root, String path) throws RepositoryException {
		RepositoryModel repositoryModel = new RepositoryModel(root.getSession());
		return repositoryModel.getNode(root, path);
	}

	/**
	 * Depth-first copy: the template node becomes a nodes:virtualChild under the given parent, and
	 * each child whose primary type is exactly nodes:templateNode is copied beneath that new
	 * child. Other children are not descended into.
	 */
	protected Node addTemplateInstanceFromTemplateNode(
			Node templateInstanceParent, Node templateNode) throws Exception {
		Node templateInstance = createTemplateInstanceFromTemplateNode(
			templateInstanceParent, templateNode);
		for (NodeIterator ni = templateNode.getNodes(); ni.hasNext();) {
			Node node = ni.nextNode();
			if (node.getPrimaryNodeType().getName().equals("nodes:templateNode")) {
				addTemplateInstanceFromTemplateNode(templateInstance, node);
			}
		}
		return templateInstance;
	}

	/**
	 * True when some dependency is still waiting in the input list and not yet in the output;
	 * dependencies on types outside the input, such as built-in ones, never block.
	 */
	protected boolean hasDependency(NodeTypeDef definition, List in, List out) {
		boolean result = false;
		Collection dependencies = definition.getDependencies();
		for (Iterator it = dependencies.iterator(); it.hasNext();) {
			Name name = (Name) it.next();
			if (containsDefinition(in, name)) {
				if (!containsDefinition(out, name)) {
					return true;
				}
			}
		}
		return result;
	}

	protected boolean containsDefinition(List definitions, Name name) {
		for (Iterator it = definitions.iterator(); it.hasNext();) {
			NodeTypeDef definition = (NodeTypeDef) it.next();
			if (definition.getName().equals(name)) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Adds one nodes:virtualChild and copies from the template node and its nodes:representation
	 * child, which must exist: the template reference, a fixed name or name property (nodes:name
	 * wins), node type and primary query. The representation's primary type selects the instance's
	 * jcr:primaryType, folder or page.
	 */
	protected Node createTemplateInstanceFromTemplateNode(Node parent,
			Node templateNode) throws Exception {
		Node node = (Node) parent.addNode("nodes:virtualChild");
		if (templateNode.isNodeType("mix:referenceable")) {
			node.setProperty("nodes:templateNodeReference", templateNode
				.getProperty("jcr:uuid").getString());
		}

		Node representation = templateNode.getNode("nodes:representation");
		if (representation.hasProperty("nodes:name")) {
			node.setProperty("nodes:name", representation.getProperty(
				"nodes:name").getString());
		} else if (representation.hasProperty("nodes:nameProperty")) {
			node.setProperty("nodes:nameProperty", representation.getProperty(
				"nodes:nameProperty").getString());
		}

		if (representation.hasProperty("nodes:nodeType")) {
			node.setProperty("nodes:nodeType", representation.getProperty(
				"nodes:nodeType").getString());
		}
		if (templateNode.hasProperty("nodes:primaryQuery")) {
			node.setProperty("nodes:primaryQuery", templateNode.getProperty(
				"nodes:primaryQuery").getString());
		}
		if (templateNode.hasProperty("jcr:uuid")) {
			node.setProperty("nodes:templateNodeReference", templateNode
				.getProperty("jcr:uuid").getString());
		}
		if (representation.getPrimaryNodeType().getName().equals(
			"nodes:virtualFolder")) {
			node.setProperty("jcr:primaryType", "nodes:virtualFolderInstance");
		} else if (representation.getPrimaryNodeType().getName().equals(
			"nodes:virtualPage")) {
			node.setProperty("jcr:primaryType", "nodes:virtualPageInstance");
			if (templateNode.hasProperty("nodes:secondaryQuery")) {
				Value[] values = templateNode.getProperty(
					"nodes:secondaryQuery").getValues();
				// Only page instances copy secondary queries, stored as the single string that
				// StringArrayConverter.toString returns for the template's values.
				StringArrayConverter sa = new StringArrayConverter(values);
				for (int i = 0; i < values.length; i++) {
					node.setProperty("nodes:secondaryQuery", sa.toString());
				}
			}
		}
		return node;
	}

	/**
	 * Evicts cached style sheets keyed by the paths of this representation's transformation
	 * children, for example /t/nodes:root/nodes:representation/nodes:transformation, then recurses
	 * into child nodes named nodes:representation.
	 */
	protected void invalidateStyleSheetCache(Node representation)
			throws RepositoryException {
		if (representation.hasNode("nodes:transformation")) {
			StyleSheetCache.getInstance().invalidateTemplate(
				representation.getPath() + "/" + "nodes:transformation");
		}
		if (representation.hasNode("nodes:editorTransformation")) {
			StyleSheetCache.getInstance().invalidateTemplate(
				representation.getPath() + "/"
						+ "nodes:editorTransformation");
		}
		for (NodeIterator i = representation.getNodes("nodes:representation"); i
				.hasNext();) {
			invalidateStyleSheetCache(i.nextNode());
		}
	}

	/**
	 * Searches supertypes depth-first, including supertypes of supertypes, and returns
	 * nodes:creator as soon as nodes:versionable is found, else null. The type itself is not
	 * compared, only its ancestors.
	 */
	protected String getUserProperty(Session session,
			NodeTypeDef nodeTypeDefinition) throws RepositoryException {
		String result = null;
		Name[] superTypes = nodeTypeDefinition.getSupertypes();
		for (int i = 0; i < superTypes.length; i++) {
			String prefixName = namespaces.toPrefixName(superTypes[i]);
			if (prefixName.equals("nodes:versionable")) {
				result = "nodes:creator";
				break;
			}
			result = getUserProperty(session, getNodeTypeDefinition(session,
				prefixName));
			if (result != null) {
				break;
			}
		}
		return result;
	}

	/**
	 * Unlike getUserProperty, only direct supertypes are checked, so a type that inherits
	 * nodes:versionable through another type gets a user property but a null comment property.
	 */
	protected String getCommentProperty(NodeTypeDef nodeTypeDefinition)
			throws RepositoryException {
		String result = null;
		Name[] superTypes = nodeTypeDefinition.getSupertypes();
		for (int i = 0; i < superTypes.length; i++) {
			if (namespaces.toPrefixName(superTypes[i]).equals(
				"nodes:versionable")) {
				result = "nodes:comment";
				break;
			}
		}
		return result;
	}

	/**
	 * Parses each nodes:secondaryQuery value into the node type, reference property, reference
	 * direction and data root that SecondaryQueryFilter needs, plus the user and comment
	 * properties of that type. Each query's node type must be registered.
	 */
	protected SecondaryQueryInfo[] getSecondaryQueryInfos(Session session,
			Node instance) throws RepositoryException {
		Node root = session.getRootNode();
		if (!instance.hasProperty("nodes:secondaryQuery")) {
			return new SecondaryQueryInfo[0];
		}
		Value[] secondaryQueryValues = instance.getProperty(
			"nodes:secondaryQuery").getValues();
		SecondaryQueryInfo[] result = new SecondaryQueryInfo[secondaryQueryValues.length];
		for (int i = 0; i < result.length; i++) {
			String secondary = secondaryQueryValues[i].getString();

			SecondaryQuery secondaryQuery = new SecondaryQuery(secondary);
			SimpleQuery query = new SimpleQuery(secondaryQuery.getQuery());
			String nodeTypeName = query.getNodeType();
			NodeTypeDef nodeTypeDefinition = getNodeTypeDefinition(session,
				nodeTypeName);
			result[i] = new SecondaryQueryInfo();

			// A data root that cannot be reached is logged and left unset, and the other fields
			// are still filled.
			try {
				if (query.isValidPath()) {
					result[i].setDataRoot(getNode(root, query.getPath()));
				}
			} catch (RepositoryException e) {
				logger.error("No access", e);
			}
			result[i].setNodeType(nodeTypeName);
			result[i].setReferenceProperty(query.getReferenceProperty());
			result[i].setReferenceDirection(query.getReferenceDirection());
			result[i]
				.setUserProperty(getUserProperty(session, nodeTypeDefinition));
			result[i].setCommentProperty(getCommentProperty(nodeTypeDefinition));
		}
		return result;
	}

	/**
	 * The prefixed name is converted with the shared namespace registry; Jackrabbit's registry
	 * throws NoSuchNodeTypeException for an unknown type.
	 */
	protected NodeTypeDef getNodeTypeDefinition(Session session, String name)
			throws RepositoryException {
		SessionImpl s = (SessionImpl) session;
		NodeTypeManagerImpl nmgr = s.getNodeTypeManager();
		return nmgr.getNodeTypeRegistry().getNodeTypeDef(
			prefixNameToQName(name));
	}

	protected Name prefixNameToQName(String prefixName) {
		return namespaces.toName(prefixName);
	}

	/**
	 * Strips every leading slash, as Node.getNode needs a relative path, and returns the jcr:data
	 * stream of the file's jcr:content child; the caller must close it, as getString does.
	 */
	protected InputStream getFile(Session session, String path)
			throws RepositoryException {
		while (path.startsWith("/")) {
			path = path.substring(1);
		}
		Node root = session.getRootNode();
		Node pageNode = root.getNode(path + "/" + "jcr:content");
		if (pageNode == null) {
			return null;
		}

		InputStream input = ((Property) pageNode.getProperty("jcr:data"))
				.getValue().getStream();
		return input;
	}

	/**
	 * Last path segment: /a/b gives b, and a path without a slash is returned whole.
	 */
	protected String getName(String path) {
		int start = path.lastIndexOf("/");
		if (start < 0) {
			return path;
		}
		return path.substring(start + 1);
	}

	protected String getString(InputStream in) throws IOException {
		String result = readString(in);
		in.close();
		return result;
	}

	/**
	 * Keeps the sample from an exact <body> tag through </body> (a body tag with attributes is not
	 * found) and puts a head in front that links main.css first, then each CSS file PageModel
	 * finds along the search path. Without both tags the HTML is returned unchanged.
	 */
	protected String extractBodyAndAddHTMLHeader(String html,
			String styleSheetSearchPath) throws RepositoryException,
			MalformedURLException {
		String bodyTag = "body";
		int startBody = html.indexOf("<" + bodyTag + ">");
		int endBody = html.indexOf("</" + bodyTag + ">");
		if (startBody >= 0 && endBody >= 0) {
			String body = html.substring(startBody, endBody
					+ ("</" + bodyTag + ">").length());
			StringBuilder page = new StringBuilder("<html><head>");
			page
				.append(createLink(getRepositoryServletUrl() + "/"
					+ "jcr:system/nodes/css" + "/"
					+ "main.css"));
			PageModel model = new PageModel(RepositoryModel
					.getRepositorySession(getRequest()));
			if (styleSheetSearchPath != null) {
				for (Iterator<String> css = model.getCSSInPath(
					styleSheetSearchPath).iterator(); css.hasNext();) {
					String cssPath = css.next();
					page.append(createLink(getRepositoryServletUrl() + cssPath));
				}
			}
			page.append("</head>");
			page.append(body);
			page.append("</html>");
			return page.toString();
		}
		return html;
	}

	protected String getRepositoryServletUrl() throws MalformedURLException {
		URL dialogUrl = new URL(getRequest().getRequestURL().toString());
		URL repositoryUrl = new URL(dialogUrl.getProtocol(), dialogUrl
				.getHost(), dialogUrl.getPort(), getRequest()
				.getContextPath()
				+ "/" + "registry");

		return repositoryUrl.toString();
	}

	protected String createLink(String linkPath) {
		return "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + linkPath
				+ "\"/>";
	}

}
