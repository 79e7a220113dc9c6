package offset.nodes.server.virtual.controller;

import java.io.ByteArrayInputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Properties;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PathNotFoundException;
import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.ValueFormatException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.xml.transform.TransformerConfigurationException;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.veditor.model.SecondaryQuery;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.controller.RepositoryPlugIn;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.version.model.FrozenNode;
import offset.nodes.server.virtual.controller.dispatch.VirtualDispatchAttribute;
import offset.nodes.server.virtual.model.VirtualModel;
import offset.nodes.server.virtual.model.sax.ElementContentSource;
import offset.nodes.server.virtual.model.sax.UpdatableSAXContentSource;

import org.apache.log4j.Logger;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.xml.sax.SAXException;

public class VirtualAction extends AuthenticatingAction {
	private static Logger log = Logger.getLogger(RepositoryPlugIn.class);

	/**
	 * Find template instance for the specified URL. The method returns a
	 * reference to the template instance node that an hit has been detected. If
	 * the path is bad or the node at that address isn't a instance of
	 * 'nodes:templateInstance' <code>null</code> value is returned.
	 * 
	 * @param model
	 *            the virtual model data model.
	 * @param path
	 *            the URL.
	 * @return the identity of the instance of 'nodes:templateInstance' node.
	 */
	protected Node findTemplateInstance(final VirtualModel model,
			final String path) {
		try {
			Node node = model.findLastExistingNode(path);
			// Only a template instance counts; any deeper existing node yields null, and lookup
			// failures are logged and also give null.
			if (node.isNodeType("nodes:templateInstance") == false) {
				return null;
			}
			return node;
		} catch (Exception e) {
			log.error(VirtualAction.class.getName(), e);
		}
		return null;
	}

	/**
	 * Dispatch virtual request. The method returns the edit, browser or applet
	 * derived page depending on the predefined forwards and the context
	 * attribute edit. The method is executed on a request specified by a
	 * virtual hyperlink or a virtual dispatch.
	 * 
	 * @param model
	 *            the virtual model data model.
	 * @param mapping
	 *            the current action mapping.
	 * @param form
	 *            the current action form.
	 * @param request
	 *            the current http request.
	 * @param response
	 *            the current http response.
	 * @return the forward depending on the applet, edit or browser mode.
	 * @throws Exception
	 *             thrown in problem case.
	 */
	protected ActionForward processVirtualHyperlink(final VirtualModel model,
			final ActionMapping mapping, final VirtualForm form,
			final HttpServletRequest request,
			final HttpServletResponse response) throws Exception {

		String ref = null;
		String vref = null;
		DispatchAttribute dispatch = (DispatchAttribute) request
				.getAttribute("attributeDispatch");

		if (form.getRef() != null) { // come from virtual hyperlink?
			ref = form.getRef();
			vref = form.getVref();
		} else if (request.getAttribute("attributeVirtualDispatch") != null) { // come
																				// from
																				// virtual
																				// dispatch?
			VirtualDispatchAttribute virtual = (VirtualDispatchAttribute) request
					.getAttribute("attributeVirtualDispatch");
			if (dispatch.getNode().isNodeType("mix:referenceable") == false) {
				return null; // bad dispatched node
			}
			ref = dispatch.getNode().getUUID();
			/*
			 * If the node should be represented by a multipage configuration
			 * inner page, we look up a page reference from the dispatched node.
			 * The page reference remains valid if not a multipage node. If a
			 * page reference was not found, we use the default one for the
			 * found node type.
			 */
			vref = virtual.getVref();
			// A multipage node can choose its own inner page through its virtual page instance
			// property, overriding the dispatched vref.
			if (dispatch.getNode().isNodeType("nodes:abstractMultipage")
					&& dispatch.getNode().hasProperty(
							"nodes:virtualPageInstance")) {
				vref = dispatch.getNode().getProperty(
						"nodes:virtualPageInstance").getString();
			}
		}
		// When ref is still null, or resolves to nothing, referencedNode is null and the default
		// template lookup below dereferences it.
		Object referencedNode = model.getReferencedNode(ref);
		if (referencedNode != null) {
			dispatch.setPath(((Node) referencedNode).getPath());
		}

		/*
		 * If the node should be represented by a multipage configuration inner
		 * page, we look up a page reference from the dispatched node. The page
		 * reference remains valid if not a multipage node. If a page reference
		 * was not found, we use the default one for the found node type.
		 */
		if (referencedNode != null
				&& ((Node) referencedNode)
						.isNodeType("nodes:abstractMultipage")
				&& ((Node) referencedNode)
						.hasProperty("nodes:virtualPageInstance")
				&& form.getResult() != null) {
			vref = ((Node) referencedNode)
					.getProperty("nodes:virtualPageInstance").getString();
		}

		if (vref == null) {
			vref = model.getDefaultTemplateUUID(((Node) referencedNode)
					.getPrimaryNodeType().getName());
		}
		Node templateInstance = model.getReferencedNode(vref);
		if (referencedNode != null && templateInstance != null) {
			// Frozen version nodes are wrapped so the page is rendered from the versioned state.
			if (((Node) referencedNode).isNodeType("nt:frozenNode")) {
				referencedNode = new FrozenNode((Node) referencedNode);
			}
			configureVirtualPage(request, response, model,
					(Node) referencedNode, templateInstance, form);
			return forwardToPage(request, form, mapping);
		}
		return null;
	}

	/**
	 * The function detects template and identifies based on hyperlink for edit,
	 * browser and applet mode. The method is responsible for virtual nodes
	 * creation and the creation of the browser hyper link. The method set the
	 * context attribute encoded by the {@link VirtualAttribute}.
	 * 
	 * @param mapping
	 *            the action mapping.
	 * @param form
	 *            the web form.
	 * @param request
	 *            the http request.
	 * @param response
	 *            the http response.
	 * @return the action forward.
	 * @throws Exception
	 *             for below exception thrown by the method.
	 */
	public ActionForward process(final ActionMapping mapping,
			final ActionForm form, final HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		VirtualForm virtualForm = (VirtualForm) form;
		VirtualModel model = new VirtualModel(getRepositorySession(request));
		if (virtualForm.getRef() == null
				&& request.getAttribute("attributeVirtualDispatch") == null) { // don't
																				// come
																				// from
																				// virtual
																				// hyperlink?
			String path = getPath(request);
			Node templateInstance = findTemplateInstance(model, path);
			if (templateInstance == null) {
				return null;
			}
			// The request path is cut after the template instance path so that only the virtual
			// part below the instance is matched component by component.
			int start = path.indexOf(templateInstance.getPath());
			if (start >= 0 && start < path.length()) {
				path = path.substring(start
						+ templateInstance.getPath().length());
			}
			Node matchingNode = templateInstance;
			String[] pathComponents = path.split("/");
			PathNodes pathNodes = new PathNodes();
			Node parent = templateInstance;
			// Each component must match below the node matched for the previous one; the first
			// component that matches nothing either opens a creation page or yields the error
			// forward.
			for (int i = 0; i < pathComponents.length; i++) {
				matchingNode = findMatchingNode(model, parent,
						pathComponents[i], pathNodes);
				if (matchingNode != null) {
					parent = matchingNode;
					continue;
				}
				Node potentiallyMatchingNode = findPotentiallyMatchingNode(
						parent, pathComponents[i]);
				if (potentiallyMatchingNode != null) {
					configureCreationPage(request, response, getPath(request),
							model, potentiallyMatchingNode, pathNodes,
							pathComponents[i], virtualForm);
					return forwardToPage(request, virtualForm, mapping);
				}
				return mapping.findForward("error");
			}
			// If the path has no components, e.g. only a trailing slash, the template instance
			// itself is shown.
			if (matchingNode.isNodeType("nodes:templateInstance")
					|| matchingNode.isNodeType("nodes:virtualFolderInstance")) {
				configureVirtualFolder(request, model, getPath(request),
						pathNodes, matchingNode);
				return mapping.findForward("folder");
			} else if (matchingNode.isNodeType("nodes:virtualPageInstance")) {
				configureVirtualPage(request, response, getPath(request),
						model, pathNodes, matchingNode, virtualForm);
				return forwardToPage(request, virtualForm, mapping);
			}
			return null;
		}
		return processVirtualHyperlink(model, mapping, virtualForm, request,
				response);
	}

	/**
	 * Find forward depending on the current edit applet and edit mode. The
	 * function returns the modified forward depending on the in context edit
	 * mode or the request parameter. The mode request parameter is stored in
	 * the current action form.
	 * 
	 * @param request
	 *            the current http request.
	 * @param form
	 *            the virtual action form.
	 * @param mapping
	 *            the action mapping.
	 * @return the modified forward depending on the applet, edit or browser
	 *         mode.
	 */
	protected ActionForward forwardToPage(final HttpServletRequest request,
			final VirtualForm form, final ActionMapping mapping) {
		ActionForward forward;
		// Mode takes precedence over the editor attribute; getMode must not be null.
		if (form.getMode().equals("applet")) {
			forward = mapping.findForward("applet");
		} else if (form.getMode().equals("print")) {
			forward = mapping.findForward("print");
		} else if (request.getAttribute("attributeEditor") != null) {
			forward = mapping.findForward("edit");
		} else {
			forward = mapping.findForward("browser");
		}
		return forward;
	}

	/**
	 * Find sub node described by the node type and name property value. The
	 * node type is derived from the actual parent node. The name property
	 * specify the name of the property that contains the matching name. The
	 * function is executed as a simple test if a URL path points to a virtual
	 * node or not. The test is based strictly on the URL path.
	 * 
	 * @param parent
	 *            the URL path parent node.
	 * @param model
	 *            the virtual model.
	 * @param pathComponent
	 *            the URL path component.
	 * @return non <code>null</code> node identity of the matching node. The
	 *         <code>null</code> value testifies about the incorrect URL path
	 *         and lack of the matching node.
	 * @throws RepositoryException
	 *             an error ocurred during repository access.
	 */
	protected Node findMatchingNode(final VirtualModel model,
			final Node parent, final String pathComponent,
			final PathNodes pathNodes) throws RepositoryException {
		// An empty component comes from a leading, trailing or doubled slash in the split path; it
		// keeps the current parent so such slashes do not break the walk.
		if (pathComponent.length() == 0) {
			return parent;
		}
		for (NodeIterator i = parent.getNodes(); i.hasNext();) {
			Node child = i.nextNode();
			// A child with a fixed name matches only by that name and is never treated as a
			// query-backed child, even if it also has a name property.
			if (child.hasProperty("nodes:name")) {
				if (child.getProperty("nodes:name").getString()
						.equals(pathComponent)) {
					return child;
				}
				continue;
			}
			if (child.hasProperty("nodes:nameProperty")) {
				if (child.hasProperty("nodes:primaryQuery") == true) {
					String nameProperty = child.getProperty(
							"nodes:nameProperty").getString();
					QueryParameters parameters = expandQuery(pathNodes, child
							.getProperty("nodes:primaryQuery").getString());
					NodeIterator result = model.executeQuery(parameters
							.getQuery());
					HashMap children = new HashMap();
					while (result.hasNext()) {
						Node data = result.nextNode();
						String childName = null;
						// When the configured name property is the node-name pseudo-property, the
						// repository node name is used instead of a property value.
						if (nameProperty.equals(QName.NAME_PROPERTY
								.getLocalName())) {
							childName = data.getName();
						} else if (data.hasProperty(nameProperty)) {
							childName = data.getProperty(nameProperty)
									.getString();
						}
						if (childName != null) {
							// Repeated names get an index suffix counted per base name: three
							// results named "a" produce "a", "a[2]" and "a[3]", so a URL component
							// must use that suffix to select a later duplicate.
							if (children.containsKey(childName)) {
								Integer index = (Integer) children
										.get(childName);
								// The counter is kept under the base name; configureVirtualFolder
								// uses the same scheme, so URLs and folder listings match.
								children.put(childName, new Integer(index + 1));
								childName = childName + "[" + (index + 1) + "]";
							} else {
								children.put(childName, new Integer(1));
							}
							if (childName.equals(pathComponent)) {
								// The matched data node is pushed before returning so later path
								// components can resolve ancestor() and element() against it.
								pathNodes.add(data);
								return child;
							}
						}
					}
				}
			}
		}
		return null;
	}

	/**
	 * Find a node that could be associated with a URL request path. The
	 * function is called on the virtual folder instance of failure to discover
	 * real URL address children of the specified virtual folder node.
	 * 
	 * @param parent
	 *            the parent node for the search.
	 * @param pathComponent
	 *            the component of URL path.
	 * @return the node instance associated with the configuring page, the
	 *         results is <code>null</code> if a matching not is not present.
	 * @throws RepositoryException
	 */
	protected Node findPotentiallyMatchingNode(Node parent, String pathComponent)
			throws RepositoryException {
		NodeIterator ni = parent.getNodes();
		while (ni.hasNext()) {
			Node child = ni.nextNode();
			if (child.isNodeType("nodes:virtualInstance")) {
				if (child.hasProperty("nodes:primaryQuery")) // TODO chack name
																// component
					if (child.hasProperty("nodes:nameProperty")) {
						return child;
					}
			}
		}
		return null;
	}

	/**
	 * Find the configuring page for a template instance. The page is used to
	 * insert nodes into the repository.
	 * 
	 * @param model
	 *            the repository model.
	 * @param potentiallyMatchingNode
	 *            the node found as a result of preliminary mapping of the URL
	 *            path to the repository node instance space.
	 * @return the node associated with the configuring page nt:file node.
	 * @throws RepositoryException
	 *             repository access error.
	 */
	protected Node findConfiguringPage(final VirtualModel model,
			final Node potentiallyMatchingNode) throws RepositoryException {
		// Without a template reference no configuring page can be found and null is returned.
		if (potentiallyMatchingNode.hasProperty("nodes:templateNodeReference") == false) {
			return null;
		}
		/*
		 * Find the root virtual instance node above the template node and
		 * search below it for the nodes:virtualPage of the represented node
		 * type.
		 */
		Node templateNode = potentiallyMatchingNode.getProperty(
				"nodes:templateNodeReference").getNode();
		Node representation = templateNode.getNode("nodes:representation");
		String nodeTypeName = representation.getProperty("nodes:nodeType")
				.getString();
		Node templateNodeRoot = templateNode;
		// Climbs while the parent chain stays virtual instances; templateNodeRoot ends at the
		// topmost one, where the virtual page is searched.
		while (templateNode.isNodeType("nodes:virtualInstance")) {
			templateNodeRoot = templateNode;
			templateNode = templateNode.getParent();
		}
		Node virtualPage = model.findTypeWithProperty(templateNodeRoot,
				"nodes:virtualPage", "nodes:nodeType", nodeTypeName);
		return virtualPage;
	}

	/**
	 * Test if a string is an integer number.
	 * 
	 * @param number
	 *            the string to be tested.
	 * @return positive result if the parameter is an integer number. The
	 *         empty string is no number as well.
	 */
	protected boolean isNumber(String number) {
		try {
			Integer.parseInt(number);
		} catch (NumberFormatException e) {
			return false;
		}
		return true;
	}

	/**
	 * Discard the filter expressions from the XPath query. Numeric index
	 * filters are kept. The method assumes simple expressions containing only
	 * [] expressions.
	 * 
	 * @param path
	 *            the XPath expression.
	 * @return the path devoid of the non-numeric filter expressions.
	 */
	protected String discardFilters(String path) {
		final int IDLE = 0;
		final int IN_FILTER = 1;
		int state = IDLE;

		String filter = null;
		StringBuffer result = new StringBuffer();

		for (StringTokenizer tokenizer = new StringTokenizer(path, "[]", true); tokenizer
				.hasMoreTokens();) {
			String part = tokenizer.nextToken();
			if (part.equals("[")) {
				state = IN_FILTER;
				continue;
			} else if (part.equals("]")) {
				state = IDLE;
				// Only numeric filters such as [2] survive; for "a/b[@x='1']/c[2]" the result is
				// "a/b/c[2]". Nested or unbalanced brackets are not handled.
				if (isNumber(filter)) {
					result.append("[" + filter + "]");
				}
				continue;
			} else if (state == IN_FILTER) {
				// Only the last token between brackets is kept, which is the whole filter text as
				// long as it contains no further brackets.
				filter = part;
				continue;
			}
			result.append(part);
		}
		return result.toString();
	}

	/**
	 * Get the parent path from the specified XPath expression. The parent is
	 * derived by breaking the last node step in the specified XPath query.
	 * 
	 * @param path
	 *            the full query path.
	 * @return the parent path.
	 */
	protected String parentOf(String path) {
		final String PATH_DELIMITER = "/";

		int last = -1;
		// A path without a slash is returned unchanged rather than as an empty parent; "a/b/c"
		// gives "a/b".
		if ((last = path.lastIndexOf(PATH_DELIMITER)) < 0) {
			return path;
		}
		return path.substring(0, last);
	}

	/**
	 * Get the query root for the listing operation. This method examines the
	 * template primary query and cuts XPath at the specified node type of the
	 * search path ancestor.
	 * 
	 * @param templateInstanceNode
	 *            the template instance node.
	 * @return the root node for the listing query.
	 * @throws PathNotFoundException
	 *             no required property found.
	 * @throws ValueFormatException
	 *             the value is not a string.
	 * @throws RepositoryException
	 *             repository operation.
	 */
	protected String getQueryRoot(final Node templateInstanceNode,
			final String nodeType) throws PathNotFoundException,
			ValueFormatException, RepositoryException {
		// Walks up the parents until it finds an instance with both a primary query and a node
		// type matching the requested type whose query has no ancestor() step; if none exists the
		// walk reaches the root, where getParent fails.
		if (templateInstanceNode.hasProperty("nodes:primaryQuery")
				&& templateInstanceNode.hasProperty("nodes:nodeType")) {
			String templateInstanceNodeType = templateInstanceNode
					.getProperty("nodes:nodeType").getString();
			if (nodeType.equals(templateInstanceNodeType) == false) {
				return getQueryRoot(templateInstanceNode.getParent(), nodeType);
			}
			String query = templateInstanceNode.getProperty(
					"nodes:primaryQuery").getString();
			// Queries with ancestor() are relative to the URL path and cannot give a fixed listing
			// root, so the search continues at the parent.
			if (query.indexOf("ancestor") >= 0) {
				return getQueryRoot(templateInstanceNode.getParent(), nodeType);
			}
			return parentOf(discardFilters(query));
		}
		return getQueryRoot(templateInstanceNode.getParent(), nodeType);
	}

	/**
	 * Configure creation page for non-existing URL path node. The function is
	 * responsible for some number of properties preparation. The method
	 * generates a transformation to a HTML page that contains additional
	 * attributes derived from the URL request path.
	 * 
	 * @param request
	 *            the http servlet request.
	 * @param response
	 *            the http servlet response.
	 * @param path
	 *            the URL address.
	 * @param model
	 *            the virtual model.
	 * @param templateInstanceNode
	 *            the instance of the template configuration.
	 * @param pathNodes
	 *            the stack of path nodes.
	 * @param namePropertyValue
	 *            the name property value for the non-existing node.
	 * @param form
	 *            the web form.
	 * @throws PathNotFoundException
	 *             path elements not found.
	 * @throws RepositoryException
	 *             repository availability error.
	 * @throws TransformerConfigurationException
	 *             transformation problems.
	 * @throws SAXException
	 *             sax content handler related problems.
	 */
	protected void configureCreationPage(HttpServletRequest request,
			HttpServletResponse response, String path, VirtualModel model,
			Node templateInstanceNode, PathNodes pathNodes,
			String namePropertyValue, VirtualForm form)
			throws PathNotFoundException, RepositoryException,
			TransformerConfigurationException, SAXException {
		// Without a configuring page no creation page is configured.
		Node creationPage = findConfiguringPage(model, templateInstanceNode);
		if (creationPage == null || creationPage.hasProperty("nodes:nodeType") == false
				|| creationPage.hasNode("nodes:transformation") == false) {
			return;
		}
		String query = templateInstanceNode.getProperty("nodes:primaryQuery")
				.getString();
		String nodeTypeName = creationPage.getProperty("nodes:nodeType")
				.getString();
		String transformationPath = creationPage.getNode(
				"nodes:transformation").getPath();

		QueryParameters queryParameters = expandQuery(pathNodes, query);

		String queryRoot = null;
		// An expanded query gives its parent as the root for the new node; otherwise the root
		// comes from the static template configuration.
		if (queryParameters.getQuery() != null) {
			queryRoot = parentOf(queryParameters.getQuery());
		} else {
			queryRoot = getQueryRoot(templateInstanceNode, nodeTypeName);
		}
		Properties attributes = new Properties();
		String namePropertyName = creationPage.getProperty("nodes:nameProperty")
				.getString();
		attributes.setProperty(namePropertyName, namePropertyValue);
		ElementContentSource data = new ElementContentSource(nodeTypeName,
				attributes);
		String page = model.createMappedHtml(transformationPath, nodeTypeName,
				queryRoot, data, new offset.nodes.server.html.model.HttpContext(
						getServlet(), request, response));
		form.setHtml(new ByteArrayInputStream(page.getBytes()));
		VirtualAttribute att = new VirtualAttribute();
		att.setContent(page);
		att.setPath(path);
		if (creationPage.hasNode("nodes:styleSheet")) {
			att.setCssPath(creationPage.getPath() + "/"
					+ "nodes:styleSheet");
		}
		att.setInstancePath(templateInstanceNode.getPath());
		if (form.getDir() != null) {
			att.setParentPath(form.getDir());
		}
		request.setAttribute("attributeVirtual", att);
	}

	/**
	 * The class used to return query string and the root node for return value.
	 * The instance is created within the expand query operation.
	 */
	class QueryParameters {
		String query = null;
		String root = null;

		public QueryParameters() {
		}

		public QueryParameters(String query, String root) {
			this.query = query;
			this.root = root;
		}

		public String getQuery() {
			return query;
		}

		public void setQuery(String query) {
			this.query = query;
		}

		public String getRoot() {
			return root;
		}

		public void setRoot(String root) {
			this.root = root;
		}

	}

	/**
	 * Container for stack of nodes. Usage: PathNodes pathNodes = new
	 * PathNodes(); while(have path components) while(have next node) next =
	 * query next node pathNodes.add(next); end end This stack is used to expand
	 * abstract elements like ancestor() and element() and absolute node
	 * addresses like node[1] to some number of absolute addresses.
	 */
	class PathNodes {
		Stack nodes = new Stack();
		HashSet nodeSet = new HashSet();

		/**
		 * Add a node to the path node stack. If the node is already present in
		 * the stack, the node is ignored.
		 * 
		 * @param node
		 *            the node to be added to the stack or ignored.
		 */
		public void add(Node node) {
			// Duplicates are ignored so repeated lookups of the same data node do not grow the
			// stack.
			if (nodeSet.contains(node)) {
				return;
			}
			nodeSet.add(node);
			nodes.push(node);
		}

		/**
		 * The count of elements in the stack.
		 * 
		 * @return the count of elements in the stack.
		 */
		public int size() {
			// Equals the stack depth because add keeps the set and stack in step.
			return nodeSet.size();
		}

		/**
		 * Find ancestor of a specified type.
		 * 
		 * @param nodeType
		 *            the node type name.
		 * @return the found ancestor node.
		 * @throws RepositoryException
		 *             problems in parsing or access of the repository.
		 */
		public Node findAncestorOfType(String nodeType)
				throws RepositoryException {
			// Searches from the top, so the node added most recently, which is deepest in the URL
			// path, wins.
			for (int i = nodes.size() - 1; i >= 0; i--) {
				Node node = (Node) nodes.get(i);
				if (node.isNodeType(nodeType)) {
					return node;
				}
			}
			return null;
		}

		/**
		 * Find an ancestor with specified name. The function returns the most
		 * recently added ancestor if more then one name is found in the stack.
		 * 
		 * @param name
		 *            the name of node ancestor.
		 * @return <code>null</code> is no ancestor of a specified name found.
		 *         The result is node if the element is found.
		 * @throws RepositoryException
		 *             problems in parsing or access of the repository.
		 */
		public Node findAncestorOfName(String name) throws RepositoryException {
			for (int i = nodes.size() - 1; i >= 0; i--) {
				Node node = (Node) nodes.get(i);
				if (node.getName().equals(name)) {
					return node;
				}
			}
			return null;
		}
	}

	/**
	 * Expand query based on the specified path nodes. The function is used to
	 * support relative XPath expressions that are present on core of nodes
	 * hierarchy.
	 * 
	 * @param pathNodes
	 *            the query path elements.
	 * @param query
	 *            the query path.
	 * @return the expanded query.
	 * @throws RepositoryException
	 *             problems in parsing or access of the repository.
	 */
	protected QueryParameters expandQuery(PathNodes pathNodes, String query)
			throws RepositoryException {
		// A non-empty root means ancestor() was expanded; otherwise the query is tried for
		// element() expansion, and either step returns it unchanged when its function is absent or
		// no path nodes are known.
		QueryParameters parameters = expandAncestor(pathNodes, query);
		if (parameters.getRoot().length() > 0) {
			return parameters;
		}
		parameters = expandElement(pathNodes, query);
		return parameters;
	}

	/**
	 * Expand element extension function. The function return the modified
	 * query that contains absolute paths instead of element extension function
	 * expressions.
	 * 
	 * @param pathNodes
	 *            the query path elements.
	 * @param query
	 *            the query path.
	 * @return the expanded query.
	 * @throws RepositoryException
	 *             problems in parsing or access of the repository.
	 */
	protected QueryParameters expandElement(PathNodes pathNodes, String query)
			throws RepositoryException {
		if (query.indexOf("element") >= 0 && pathNodes.size() != 0) {
			StringBuffer buf = new StringBuffer();
			QueryParameters result = new QueryParameters();
			String[] pathComponents = query.split("/");
			boolean ancestorFound = false;
			for (int i = 0; i < pathComponents.length; i++) {

				int startIndex = pathComponents[i].indexOf("element");
				if (startIndex >= 0) {
					// The node type is the text after the first comma up to the first ')' of the
					// component, for element(x,type) this is "type".
					int startType = pathComponents[i].indexOf(",", startIndex);
					if (startType < 0) {
						continue;
					}
					startType += 1;
					String type = pathComponents[i].substring(startType,
							pathComponents[i].indexOf(")"));

					Node node = pathNodes.findAncestorOfType(type);
					if (node != null) {
						ancestorFound = true;
						buf.append(node.getPath());
						// Index 1 is appended explicitly because getPath leaves it out for first
						// siblings, keeping every expanded step indexed.
						if (node.getIndex() == 1) {
							buf.append("[1]");
						}
						// The root is the parent of the expanded ancestor; when several components
						// expand, the last one wins.
						result.setRoot(node.getParent().getPath());
					}
				} else if (ancestorFound) {
					Node node = pathNodes
							.findAncestorOfName(pathComponents[i]);
					if (node != null) {
						// Later named steps are pinned to the index of the path node with that
						// name, so the query addresses the node reached through the URL rather
						// than all same-named siblings.
						buf.append(pathComponents[i] + "[" + node.getIndex()
								+ "]");
					} else {
						buf.append(pathComponents[i]);
					}
				}
				// Components before the first expanded one are dropped from the result, so the
				// query starts at the absolute path of the found node.
				if (ancestorFound && i < pathComponents.length - 1) {
					buf.append("/");
				}
			}
			result.setQuery(buf.toString());
			return result;
		}
		return new QueryParameters(query, "");
	}

	/**
	 * Expand ancestor extension function. The function return the modified
	 * query that contains absolute paths instead of ancestor extension function
	 * expressions.
	 * 
	 * @param pathNodes
	 *            the query path elements.
	 * @param query
	 *            the query path.
	 * @return the expanded query.
	 * @throws RepositoryException
	 *             problems in parsing or access of the repository.
	 */
	protected QueryParameters expandAncestor(PathNodes pathNodes, String query)
			throws RepositoryException {
		if (query.indexOf("ancestor") >= 0 && pathNodes.size() != 0) {
			StringBuffer buf = new StringBuffer();
			QueryParameters result = new QueryParameters(null, "");
			String[] pathComponents = query.split("/");
			boolean ancestorFound = false;
			for (int i = 0; i < pathComponents.length; i++) {
				if (pathComponents[i].indexOf("ancestor") >= 0) {
					// The node type is the text before the first '[' of the component, so
					// "type[ancestor...]" yields "type"; a component without '[' makes substring
					// fail.
					String type = pathComponents[i].substring(0,
							pathComponents[i].indexOf("["));
					Node node = pathNodes.findAncestorOfType(type);
					if (node != null) {
						ancestorFound = true;
						buf.append(node.getPath());
						if (node.getIndex() == 1) {
							buf.append("[1]");
						}
						result.setRoot(node.getParent().getPath());
					}
				} else if (ancestorFound) {
					Node node = pathNodes
							.findAncestorOfName(pathComponents[i]);
					if (node != null) {
						buf.append(pathComponents[i] + "[" + node.getIndex()
								+ "]");
					} else {
						buf.append(pathComponents[i]);
					}
				}
				if (ancestorFound && i < pathComponents.length - 1) {
					buf.append("/");
				}
			}
			result.setQuery(buf.toString());
			return result;
		}
		return new QueryParameters(query, "");
	}

	/**
	 * Configure virtual folder object. The folder is used to embed a list of
	 * pages and folder representing the node dereferenced by the specified URL
	 * path.
	 * 
	 * @param request
	 *            the http request.
	 * @param model
	 *            the virtual node model.
	 * @param path
	 *            the URL address.
	 * @param pathNodes
	 *            the stack of path nodes.
	 * @param virtualFolder
	 *            the template instance matching the path elements.
	 * @throws RepositoryException
	 *             problems in repository access.
	 */
	protected void configureVirtualFolder(HttpServletRequest request,
			VirtualModel model, String path, PathNodes pathNodes,
			Node virtualFolder) throws RepositoryException {
		SimpleNode parent = new SimpleNode(path);
		for (NodeIterator i = virtualFolder.getNodes(); i.hasNext();) {
			Node child = i.nextNode();
			if (child.hasProperty("nodes:name")) {
				if (child.hasProperty("nodes:nodeType")) {
					parent.addNode(child.getProperty("nodes:name").getString(),
							child.getProperty("nodes:nodeType").getString());
				} else {
					parent.addNode(child.getProperty("nodes:name").getString());
				}
			} else if (child.hasProperty("nodes:nameProperty")) {
				if (child.hasProperty("nodes:primaryQuery") == true) {
					String nameProperty = child.getProperty(
							"nodes:nameProperty").getString();
					String query = child
							.getProperty("nodes:primaryQuery").getString();
					QueryParameters parameters = expandQuery(pathNodes, query);
					NodeIterator result = model.executeQuery(parameters
							.getQuery());
					HashMap children = new HashMap();
					while (result.hasNext()) {
						Node data = result.nextNode();
						String childName = null;
						if (nameProperty.equals(QName.NAME_PROPERTY
								.getLocalName())) {
							childName = data.getName();
						} else if (data.hasProperty(nameProperty)) {
							childName = data.getProperty(nameProperty)
									.getString();
						}
						if (childName != null) {
							if (children.containsKey(childName)) {
								Integer childIndex = (Integer) children
										.get(childName);
								children.put(childName, new Integer(
										childIndex + 1));
								childName = childName + "["
										+ (childIndex + 1) + "]";
							} else {
								children.put(childName, new Integer(1));
							}
							parent.addNode(
									childName,
									child.getProperty("nodes:nodeType")
											.getString());
						}
					}
				}
			}
		}
		DispatchAttribute att = new DispatchAttribute();
		att.setNode(parent);
		att.setPath(path);
		request.setAttribute("attributeDispatch", att);
	}

	/**
	 * Extract the identity of the virtual page. The function is used on page
	 * HTML content as a result of the template application or the result of the
	 * edition. The identity is extracted from the div HTML element with n-id
	 * attribute.
	 * 
	 * @param html
	 *            the transformation result represents a valid full page HTML
	 *            document.
	 * @return the inner page identity.
	 */
	protected String extractId(final String html) {
		String id = null;
		int startDiv = html.indexOf("<div");
		if (startDiv < 0) {
			return id;
		}
		// The end index is relative to the substring starting at the div, so it is added back to
		// startDiv; the attribute text is cut before the closing '>'.
		int endDiv = html.substring(startDiv).indexOf(">");
		String div = html.substring(startDiv, startDiv + endDiv);
		int startId = div.indexOf("n-id");
		if (startId < 0) {
			return id;
		}
		// Skips the attribute name plus the two characters '=' and the opening quote, so for
		// n-id="abc" the value starts at 'a'; another spacing or quote style shifts this offset.
		int startIdValue = startId + "n-id".length() + 2;
		// Relative to startIdValue like endDiv above; for n-id="abc" this yields 3 and the id
		// "abc".
		int endIdValue = div.substring(startIdValue).indexOf("\"");
		id = div.substring(startIdValue, startIdValue + endIdValue);
		return id;
	}

	/**
	 * Configure virtual page object. The page and it's internal components are
	 * used to embed a page but not folder representing the node dereferenced by
	 * the specified URL.
	 * 
	 * @param request
	 *            the http request.
	 * @param response
	 *            the http response.
	 * @param path
	 *            the URL address.
	 * @param model
	 *            the virtual node model.
	 * @param pathNodes
	 *            the stack of path nodes.
	 * @param virtualPageInstance
	 *            the template instance matching the path elements.
	 * @param form
	 *            the web form.
	 * @throws Exception
	 *             problems in repository access or transformation.
	 */
	protected void configureVirtualPage(HttpServletRequest request,
			HttpServletResponse response, String path, VirtualModel model,
			PathNodes pathNodes, Node virtualPageInstance, VirtualForm form)
			throws Exception {
		Node templateNode = virtualPageInstance.getProperty(
				"nodes:templateNodeReference").getNode();
		Node representation = templateNode.getNode("nodes:representation");
		Node transformationNode = null;
		if (form.getMode().equals("applet")) {
			transformationNode = representation
					.getNode("nodes:editorTransformation");
		} else {
			transformationNode = representation
					.getNode("nodes:transformation");
		}
		String query = virtualPageInstance.getProperty("nodes:primaryQuery")
				.getString();
		QueryParameters parameters = expandQuery(pathNodes, query);
		Value[] values = new Value[0];
		if (virtualPageInstance.hasProperty("nodes:secondaryQuery") == true) {
			values = virtualPageInstance.getProperty("nodes:secondaryQuery")
					.getValues();
		}
		// Slot 0 holds the primary data with no prefix, and each secondary query takes the next
		// slot.
		UpdatableSAXContentSource sources[] = new UpdatableSAXContentSource[values.length + 1];
		String[] prefixes = new String[values.length + 1];
		sources[0] = model.createRepositoryDataContentSource(
				parameters.getQuery(), parameters.getRoot());
		prefixes[0] = null;
		for (int i = 1; i < sources.length; i++) {
			SecondaryQuery secondaryQuery = new SecondaryQuery(
					values[i - 1].getString());
			SimpleQuery simple = new SimpleQuery(secondaryQuery.getQuery());
			// The prefix is "secondary" followed by the query index plus one, so index 0 becomes
			// "secondary1".
			prefixes[i] = "/secondary".substring(1)
					+ (secondaryQuery.getIndex() + 1);
			sources[i] = model.createRepositoryDataContentSource(
					secondaryQuery.getQuery(), simple.getPath());
		}
		String nodeTypeName = representation.getProperty("nodes:nodeType")
				.getString();
		String html = model.createMappedHtml(transformationNode.getPath(),
				nodeTypeName,
				parentOf(parameters.getQuery()),
				model.createRepositoryDataContentSource(sources, prefixes),
				new offset.nodes.server.html.model.HttpContext(getServlet(),
						request, response));
		form.setId(extractId(html));
		form.setHtml(new ByteArrayInputStream(html.getBytes()));
		VirtualAttribute att = new VirtualAttribute();
		att.setNodeId(extractId(html));
		att.setContent(html);
		att.setPath(path);
		if (representation.hasNode("nodes:styleSheet")) {
			att.setCssPath(representation.getPath() + "/"
					+ "nodes:styleSheet");
		}
		att.setInstancePath(virtualPageInstance.getPath());
		request.setAttribute("attributeVirtual", att);
	}

	/**
	 * Configure virtual page object for an existing data node and the
	 * referenced virtual page instance.
	 */
	protected void configureVirtualPage(HttpServletRequest request,
			HttpServletResponse response, VirtualModel model, Node data,
			Node virtualPageInstance, VirtualForm form) throws Exception {

		// Here the template reference is read as a UUID string and resolved, while the path-based
		// overload reads it as a reference property.
		Node templateNode = model.getReferencedNode(virtualPageInstance.getProperty(
				"nodes:templateNodeReference").getString());


		Node representation = templateNode.getNode("nodes:representation");
		Node transformationNode = null;
		if (form.getMode().equals("applet")) {
			transformationNode = representation
					.getNode("nodes:editorTransformation");
		} else {
			transformationNode = representation
					.getNode("nodes:transformation");
		}
		Value[] values = new Value[0];
		if (virtualPageInstance.hasProperty("nodes:secondaryQuery") == true) {
			values = virtualPageInstance.getProperty("nodes:secondaryQuery")
					.getValues();
		}
		UpdatableSAXContentSource sources[] = new UpdatableSAXContentSource[values.length + 1];
		String[] prefixes = new String[values.length + 1];
		sources[0] = model.createNodeContentSource(data);
		prefixes[0] = null;
		for (int i = 1; i < sources.length; i++) {
			values[i - 1].getString();
			SecondaryQuery secondaryQuery = new SecondaryQuery(
					values[i - 1].getString());
			SimpleQuery simple = new SimpleQuery(secondaryQuery.getQuery());
			prefixes[i] = "/secondary".substring(1)
					+ (secondaryQuery.getIndex() + 1);
			sources[i] = model.createRepositoryDataContentSource(
					secondaryQuery.getQuery(), simple.getPath());
		}
		String nodeTypeName = representation.getProperty("nodes:nodeType")
				.getString();
		String html = model.createMappedHtml(transformationNode.getPath(),
				nodeTypeName,
				data.getPath(),
				model.createRepositoryDataContentSource(sources, prefixes),
				new offset.nodes.server.html.model.HttpContext(getServlet(),
						request, response));
		form.setId(extractId(html));
		form.setHtml(new ByteArrayInputStream(html.getBytes()));
		VirtualAttribute att = new VirtualAttribute();
		att.setNodeId(extractId(html));
		att.setContent(html);
		att.setPath(data.getPath());
		if (representation.hasNode("nodes:styleSheet")) {
			att.setCssPath(representation.getPath() + "/"
					+ "nodes:styleSheet");
		}
		att.setInstancePath(virtualPageInstance.getPath());
		if (data.isNodeType("mix:referenceable") == true) {
			String virtualReference = "";
			virtualReference = HttpUtils.addParameter(virtualReference, "ref",
					data.getUUID());
			String templateReference = virtualPageInstance.getUUID();
			// Multipage nodes link back to the template chosen for this request rather than to the
			// instance that rendered the page.
			if (model.isMultipageNode(data) == true) {
				templateReference = getTemplateReference(request, form);
			}
			virtualReference = HttpUtils.addParameter(virtualReference, "vref",
					templateReference);
			String type;
			// The link type is "workflow" when either the request or the session carries the
			// workflow attribute.
			if (request.getAttribute("attributeWorkflow") == null
					&& request.getSession().getAttribute("attributeWorkflow") == null) {
				type = "virtual";
			} else {
				type = "workflow";
			}
			virtualReference = HttpUtils.addParameter(virtualReference,
					"contentType", type);
			att.setVirtualReference(virtualReference);
		}

		request.setAttribute("attributeVirtual", att);
	}

	protected String getPath(final HttpServletRequest request) {
		DispatchAttribute dispatch = (DispatchAttribute) request
				.getAttribute("attributeDispatch");
		// Without a dispatch attribute the path is null, and process then fails on it.
		if (dispatch == null) {
			return null;
		}
		return dispatch.getPath();
	}

	/**
	 * Get the template reference for the specified request. The method returns
	 * the template UUID from the form when the request comes from a virtual
	 * hyperlink. In the other case the call uses the virtual dispatch request
	 * attribute to get the template reference.
	 * 
	 * @param request
	 *            the http servlet request.
	 * @param form
	 *            the parameters to get the template reference.
	 * @return the template node id in the form of UUID string.
	 */
	protected String getTemplateReference(final HttpServletRequest request,
			final VirtualForm form) {
		// Null when neither a hyperlink ref nor a virtual dispatch is present.
		String vref = null;
		if (form.getRef() != null) { // come from virtual hyperlink?
			vref = form.getVref();
		} else if (request.getAttribute("attributeVirtualDispatch") != null) { // come
																				// from
																				// virtual
																				// dispatch?
			VirtualDispatchAttribute virtual = (VirtualDispatchAttribute) request
					.getAttribute("attributeVirtualDispatch");
			vref = virtual.getVref();
		}
		return vref;
	}
}
