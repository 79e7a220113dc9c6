/*
 * Builds a navigation tree of the virtual page shown in the browser's content frame. updatePage
 * walks that frame's "content" element and, for each element carrying an n-data attribute, adds a
 * node or property entry to a VirtualPagePanel; nodeSelected asks the page to highlight the chosen
 * element. The node-type schema from setServer drives the parsing of n-data paths, so initPanel,
 * setApplet and setServer must all run before updatePage. The panel, applet and node types are
 * fields shared by these methods.
 */
package offset.nodes.client.vdialog.model.navigation;

import java.applet.Applet;
import java.io.ByteArrayInputStream;
import java.io.InputStream;

import netscape.javascript.JSObject;

import offset.nodes.client.dialog.navigation.model.JSDocument;
import offset.nodes.client.dialog.navigation.model.JSElement;
import offset.nodes.client.dialog.navigation.model.JSNode;
import offset.nodes.client.dialog.navigation.model.NavigationModel;
import offset.nodes.client.dialog.navigation.model.NodeSelectionListener;
import offset.nodes.client.dialog.navigation.model.ServiceClient;
import offset.nodes.client.dialog.navigation.view.AbstractCardPanel;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.vdialog.view.navigation.VirtualPagePanel;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class VirtualPageModel extends NavigationModel implements NodeSelectionListener, ServiceClient {
	/**
	 * Id of the element in the content frame document whose subtree is scanned.
	 */
	public static final String ID_CONTENT = "content";

	Applet applet;
	
	protected VirtualPagePanel panel;
	
	NodeTypes nodeTypes;
	
	public void initPanel() {
		panel = new VirtualPagePanel();
		panel.setNodeSelectionListener(this);
	}

	public void setApplet(Applet applet) {
		this.applet = applet;
	}

	/**
	 * Fetches and parses the schema once; parseDataAttribute reads the stored result on every
	 * call.
	 */
	public void setServer(Server server) {
		nodeTypes = getNodeTypes(server);
	}	
	
	public void invalidate() {
		super.invalidate();
		
		// An empty start/end pair, with nothing added between them, leaves the panel holding no
		// entries.
		panel.start();
		panel.end();
	}	
	
	public void updatePage() throws Exception {
		JSNode window = new JSNode(JSObject.getWindow(applet));

		// content frame document:
		JSDocument document = new JSDocument(window.getNode("parent.contentFrame.document"));			
	
		JSElement contentElement = document.getElementById(ID_CONTENT);
		// A page without a content element leaves the panel as it is.
		if (contentElement == null) {
			return;
		}
		
		// start and end bracket a full rebuild; a null parent puts top-level entries at the root.
		panel.start();
		// The step through Object is needed because JSElement cannot be cast to JSNode directly.
		addVirtualNodes(null, (JSNode) (Object) contentElement);
		panel.end();
	}
	
	public AbstractCardPanel getPanel() {
		return panel;
	}

	public void nodeSelected(String path) {
		// The path argument is not used; the selected entry's user object is the page element to
		// highlight.
		JSNode node = (JSNode)panel.getSelectedUserObject();
		if (node == null) return;
		JSNode window = new JSNode(JSObject.getWindow(applet));		
		
		// Calls the page's JavaScript function highlight with the underlying DOM object.
		window.getObject().call("highlight", node.getObject());
	}	
	
	protected NodeTypes getNodeTypes(Server server) {
		// get the node definitions
		GetSchemas.Request request = new GetSchemas.Request();
	
		GetSchemas.Response response = null;
		try {			
			response = (GetSchemas.Response)server.sendRequest(request);
		
			// get the nodetypes
			InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
        	NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
        	NodeTypes types = new NodeTypes(definitions);
        	return types;
        	
		} catch (Exception e) {
			e.printStackTrace();
		}            
        return null;		
	}
	
	/**
	 * Result of parsing one n-data value: an optional secondary query prefix, the resolved
	 * prefixed node type, the item name and a property type that stays -1 for node entries.
	 */
	protected class AssociationInfo {
		String query;
		String nodeType;
		String name;
		int propertyType = -1;
		
		public String getNodeType() {
			return nodeType;
		}
		public void setNodeType(String nodeType) {
			this.nodeType = nodeType;
		}
		public String getName() {
			return name;
		}
		public void setName(String name) {
			this.name = name;
		}
		public int getPropertyType() {
			return propertyType;
		}
		public void setPropertyType(int propertyType) {
			this.propertyType = propertyType;
		}
		public String getQuery() {
			return query;
		}
		public void setQuery(String query) {
			this.query = query;
		}
		
		public String toString() {
			return "/" + getQuery() + "/" + getNodeType() + "/" + getPropertyType() + "/" + getName();
		}
	}
	
	protected void addVirtualNodes(JSNode parent, JSNode node) {
		System.out.println(node.getName());
		
		// check if node has the n-data attribute:
		if (node.getAttributes().isDefined("n-data")) {
			String value = (String)node.getAttributes().getAttribute("n-data");
		
			AssociationInfo info = parseDataAttribute(value);
			// An unparseable or unknown value stops the scan of this whole subtree.
			if (info == null) return;
			
			System.out.println(info);
			
			// Properties are leaves, so nothing below them is scanned.
			if (info.getPropertyType() >= 0) {
				panel.addProperty(parent, node, info.getQuery(), info.getPropertyType(), info.getName());	
				return;
			}
			
			panel.addNode(parent, node, info.getQuery(), info.getNodeType(), info.getName());
			
			// An nodes:htmlDiv entry is added but its contents are not scanned.
			if (info.getNodeType().equals("nodes:htmlDiv")) {
				return;
			}
			
			// Descendants are attached under this entry rather than the outer parent.
			parent = node;			
		}
		
		// Elements without n-data still pass their parent through, but only block elements are
		// descended into.
		if (!JSElement.isBlock(node.getName())) return;

		// recursively scan all element children if current node is a block element:
		for (int i = 0; i < node.getElementCount(); i++) {
			// Text children are skipped; every other child is scanned with the current parent.
			if (!((JSNode)node.getElement(i)).isText()) {
				addVirtualNodes(parent, (JSNode)node.getElement(i));
			}
		}	
	}
	
	protected AssociationInfo parseDataAttribute(String value) {
		System.out.println(value);
		
		// check if this association is secondary
		AssociationInfo result = new AssociationInfo();
		
		boolean isProperty = value.indexOf("@") >= 0;
		// A secondary value such as "/secondary/ns:page" gives start 11, query "/secondary/" and
		// path "ns:page".
		boolean isSecondary = value.startsWith("/secondary");
		
		if (isSecondary) {
			// store query and strip it from the datapath
			int start = value.indexOf("/", 1) + 1;
			result.setQuery(value.substring(0, start));
			value = value.substring(start);
		}
System.out.println(value);
		String components[] = value.split("/");
		if (components.length < 1) return null;
		
		// The first component names the root node type; an unknown one rejects the value.
		NodeTypeDefinition nodeType = nodeTypes.get(SimpleNamespaceRegistry.getInstance().toQName(components[0]));
		if (nodeType == null) return null;
		
		// traverse through the datapath and get the corresponding nodetype
		int length = components.length;
		// For a property path the last "@" component is not a child node, so it is left out of the
		// walk.
		if (isProperty) length--;
		
		// For "ns:page/ns:section/@ns:title" only "ns:section" is looked up, as a child of
		// ns:page, and the type becomes that child's default primary type; empty or unmatched
		// components leave the type unchanged.
		for (int i = 1; i < length; i++) {
			if (components[i].length() == 0) continue;
			
			for (NodeDefinition childNodeDefinition : nodeType.getChildNodeDefinitions()) {
				String prefixName = SimpleNamespaceRegistry.getInstance().toPrefixName(childNodeDefinition.getName());
				
				if ( components[i].equals(prefixName) ) {
					nodeType = nodeTypes.get(childNodeDefinition.getDefaultPrimaryType());
					break;
				}
			}
		}
		
		result.setNodeType(SimpleNamespaceRegistry.getInstance().toPrefixName(nodeType.getName()));
		
		if (!isProperty) {
			result.setName(components[components.length - 1]);
		}
		else {
			// Drops the leading "@", so "@ns:title" becomes "ns:title".
			result.setName(components[components.length - 1].substring(1));			
			
			// NAME is not looked up among the property definitions and is always given type 1.
			if (!result.getName().equals("NAME")) {
				// get the property type
				for (PropertyDefinition propertyDefinition : nodeType.getPropertyDefinitions()) {
					String prefixName = SimpleNamespaceRegistry.getInstance().toPrefixName(propertyDefinition.getName());
					
					if ( result.getName().equals(prefixName) ) {
						// found property
						result.setPropertyType(propertyDefinition.getRequiredType());							
						break;
					}
				}
			}
			else {
				// string type
				result.setPropertyType(1);
			}
			
			// undefined type
			if (result.getPropertyType() < 0) result.setPropertyType(0);					
		}			
	
		// Keeps only the local part, so "ns:title" becomes "title".
		if (result.getName().indexOf(":") >= 0) {
			String[] name = result.getName().split(":");
			result.setName(name[1]);			
		}

		return result;
	}
}
