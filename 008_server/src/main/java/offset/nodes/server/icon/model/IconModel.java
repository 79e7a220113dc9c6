package offset.nodes.server.icon.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.nodetype.NoSuchNodeTypeException;

import offset.nodes.client.model.NodeTypeIcon;
import offset.nodes.client.model.PropertyTypeIcon;
import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.ServerNamespaceRegistry;

import org.apache.jackrabbit.core.SessionImpl;
import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.apache.jackrabbit.core.nodetype.NodeTypeManagerImpl;
import org.apache.jackrabbit.core.nodetype.PropDef;
import org.apache.jackrabbit.spi.Name;

/**
 * Resolves icons stored as nodes under the repository icon directory, falling back from specific
 * entries to type-level and default entries.
 */
public class IconModel extends RepositoryModel {

	public IconModel(Session session) {
		super(session);
	}

	/**
	 * Return icon for given node attribute
	 * 
	 * @param nodeTypeName
	 *            name of node type
	 * @param propertyType
	 *            property type
	 * @param propertyName
	 *            name of property
	 * @param propertyValue
	 *            value of property
	 * @return icon info
	 * @throws javax.jcr.RepositoryException
	 */
	public BinaryAttribute getIcon(String nodeTypeName, int propertyType, String propertyName,
			String propertyValue)
			throws RepositoryException {

		// A non-negative property type wins over every name argument; only BOOLEAN with a value
		// tries a per-value icon first, and that path returns null without falling back to the
		// type icon.
		if (propertyType >= 0) {
			if (propertyType == PropertyType.BOOLEAN && propertyValue != null) {
				return getBooleanValueIcon(propertyValue);
			}
			// return icon for property type
			return getPropertyTypeIcon(propertyType);
		}

		// A negative type with no node type name has nothing to look up.
		if (nodeTypeName == null) {
			return null;
		}

		// property == null --> return icon for node type
		if (propertyName == null) {
			return getNodeTypeIcon(nodeTypeName);
		}

		// return icon for given property

		StringBuffer propertyPath = new StringBuffer(getIconDir());
		propertyPath.append("/" + nodeTypeName);
		propertyPath.append("/" + propertyName);

		Node root = getSession().getRootNode();

		// With no icon entry for this property, the icon is chosen from the property's declared
		// type in the node type definition.
		if (!root.hasNode(propertyPath.toString())) {
			// property not found, return icon for property type
			return getPropertyTypeIcon(nodeTypeName, propertyName);
		}
		Node propertyNode = root.getNode(propertyPath.toString());
		// property node found
		// maybe property without property value
		if (propertyNode.hasNode("icon")) {
			// property icon found
			return getDownloadInfo(propertyNode.getNode("icon"));
		}
		// The value becomes a relative path segment, so anything beyond letters, digits and colons
		// is refused here. A null value skips this check and uses the default value icon.
		if (propertyValue != null && !isValidNodeName(propertyValue)) {
			return null;
		}
		if (propertyValue != null && propertyNode.hasNode(propertyValue)) {
			// return icon for given property value
			return getDownloadInfo(propertyNode.getNode(propertyValue));
		} else if (propertyNode.hasNode("defaultPropertyValue")) {
			return getDownloadInfo(propertyNode.getNode("defaultPropertyValue"));
		}
		return null;
	}

	/**
	 * Checks whether the name consists only of letters, digits and colons.
	 *
	 * @param name
	 * @return
	 */
	protected boolean isValidNodeName(String name) {
		// The star also accepts the empty string.
		return name.matches("[a-zA-Z:0-9]*");
	}

	/**
	 * True only when a node exists at iconDir/nodeType/property/value; no default or type fallback
	 * is considered.
	 */
	public boolean hasPropertyValueIcon(String nodeTypeName, String propertyName,
			String propertyValue)
			throws RepositoryException {
		if (nodeTypeName == null || propertyName == null || propertyValue == null) {
			return false;
		}
		StringBuffer propertyPath = new StringBuffer(getIconDir());
		propertyPath.append("/" + nodeTypeName);
		propertyPath.append("/" + propertyName);
		propertyPath.append("/" + propertyValue);

		Node root = getSession().getRootNode();
		return root.hasNode(propertyPath.toString());
	}

	public boolean hasBooleanValueIcons() throws RepositoryException {
		StringBuffer propertyPath = new StringBuffer(getIconDir());
		propertyPath.append("/BOOLEAN");
		Node root = getSession().getRootNode();
		// Both "true" and "false" child nodes must exist under iconDir/BOOLEAN.
		return root.hasNode(propertyPath.toString() + "/" + Boolean.TRUE.toString())
				&& root.hasNode(propertyPath.toString() + "/" + Boolean.FALSE.toString());
	}

	/**
	 * Returns the icon for the given node type. If no specific icon for nodeTypeName
	 * found return default icon
	 *
	 * @param nodeTypeName
	 *            name of node type
	 * @return download info
	 */
	public BinaryAttribute getNodeTypeIcon(String nodeTypeName) throws RepositoryException {

		Node root = getSession().getRootNode();
		Node icon = null;

		String nodeTypePath = getIconDir() + "/" + nodeTypeName;

		// Falls back to the defaultNodeType entry when the type has no entry of its own; null only
		// if neither exists.
		if (!root.hasNode(nodeTypePath)) {
			nodeTypePath = getIconDir() + "/" + "defaultNodeType";
		}
		if (!root.hasNode(nodeTypePath)) {
			return null;
		}

		icon = root.getNode(nodeTypePath);
		// An nt:unstructured entry holds its image in an "icon" child; when that child is absent
		// the default entry is used instead. Any other node type is taken as the file itself.
		if (icon.isNodeType("nt:unstructured")) {
			if (!icon.hasNode("icon")) {
				nodeTypePath = getIconDir() + "/" + "defaultNodeType";
				if (!root.hasNode(nodeTypePath)) {
					return null;
				}
				icon = root.getNode(nodeTypePath);

			} else {
				icon = icon.getNode("icon");
			}
		}
		return getDownloadInfo(icon);
	}

	public List<NodeTypeIcon> getNodeTypeIcons() throws RepositoryException, IOException {
		List<NodeTypeIcon> result = new ArrayList<NodeTypeIcon>();
		Node root = getSession().getRootNode();
		Node iconDir = root.getNode(getIconDir());
		// select node type images
		NodeIterator icons = iconDir.getNodes();
		while (icons.hasNext()) {
			Node icon = icons.nextNode();
			// Only names with a namespace colon (for example "nt:file") or the default entry count
			// as node type icons, which skips entries like "BOOLEAN" or "STRING".
			if (icon.getName().indexOf(":") < 0 && !icon.getName().equals("defaultNodeType")) {
				continue;
			}
			String nodeTypeName = icon.getName();
			if (icon.isNodeType("nt:unstructured")) {
				// extension mechanism with node
				if (!icon.hasNode("icon")) {
					continue;
				}
				icon = icon.getNode("icon");

			}
			// Entries that are not nodes:file after unwrapping are skipped rather than failing the
			// whole list.
			if (!icon.isNodeType("nodes:file")) {
				continue;
			}
			byte[] imageIcon = getImageIcon(icon);
			if (imageIcon == null) {
				continue;
			}
			result.add(new NodeTypeIcon(nodeTypeName, imageIcon));
		}
		return result;
	}

	public List<PropertyTypeIcon> getPropertyTypeIcons() throws RepositoryException, IOException {
		List<PropertyTypeIcon> result = new ArrayList<PropertyTypeIcon>();

		// Each call throws NullPointerException when neither the type's entry nor
		// defaultPropertyType exists, since getPropertyTypeIcon then returns null.
		byte[] icon = getImageIcon((getPropertyTypeIcon(PropertyType.UNDEFINED)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.UNDEFINED, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.STRING)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.STRING, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.BINARY)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.BINARY, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.LONG)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.LONG, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.DOUBLE)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.DOUBLE, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.DATE)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.DATE, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.DATE)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.DATE, icon));
		}
		// add the boolean icon
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.BOOLEAN)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.BOOLEAN, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.NAME)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.NAME, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.PATH)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.PATH, icon));
		}
		icon = getImageIcon((getPropertyTypeIcon(PropertyType.REFERENCE)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(PropertyType.REFERENCE, icon));
		}
		// add default property type icon
		icon = getImageIcon((getPropertyTypeIcon(-1)).getInput());
		if (result != null) {
			result.add(new PropertyTypeIcon(-1, icon));
		}
		return result;
	}

	/**
	 * Returns null when the file node lacks jcr:content or its jcr:data property.
	 */
	private byte[] getImageIcon(Node file) throws RepositoryException, IOException {
		if (!file.hasNode("jcr:content")) {
			return null;
		}
		Node content = file.getNode("jcr:content");
		if (!content.hasProperty("jcr:data")) {
			return null;
		}
		InputStream input = content.getProperty("jcr:data").getStream();
		return getImageIcon(input);
	}

	public byte[] getImageIcon(InputStream input) throws IOException {
		byte[] imageBuf = null;
		try {
			// The stream is read until its end, so the result holds the full content. The stream
			// is always closed, even if reading fails.
			imageBuf = input.readAllBytes();
		} finally {
			input.close();
		}
		return imageBuf;
	}

	public BinaryAttribute getBooleanValueIcon(String propertyValue) throws RepositoryException {
		Node root = getSession().getRootNode();
		Node icon = null;

		// The value is appended without validation, so it is used as given as part of the path.
		String booleanValuePath = getIconDir() + "/" + "BOOLEAN" + "/" + propertyValue;

		if (!root.hasNode(booleanValuePath)) {
			return null;
		}
		icon = root.getNode(booleanValuePath);
		return getDownloadInfo(icon);
	}

	/**
	 * Return property type from property definition using node type definition
	 * 
	 * @param nodeTypeName
	 *            node type name
	 * @param propertyName
	 *            property name
	 * @return BinaryAttribute - icon info
	 */
	public BinaryAttribute getPropertyTypeIcon(String nodeTypeName, String propertyName) throws RepositoryException {

		// Needs the Jackrabbit implementation session; any other Session implementation fails this
		// cast with ClassCastException.
		SessionImpl sessionImpl = (SessionImpl) getSession();
		NodeTypeManagerImpl nodeTypeManager = sessionImpl.getNodeTypeManager();
		ServerNamespaceRegistry namespaces = new ServerNamespaceRegistry();
		Name nodeTypeQName = namespaces.toName(nodeTypeName);
		NodeTypeDef nodeTypeDef;
		try {
			nodeTypeDef = nodeTypeManager.getNodeTypeRegistry().getNodeTypeDef(nodeTypeQName);
		} catch (NoSuchNodeTypeException ex) {
			// An unknown node type is logged and yields null rather than an exception.
			Logger.getLogger(IconModel.class.getName()).log(Level.SEVERE, null, ex);
			return null;
		}
		Name propertyQName = namespaces.toName(propertyName);
		PropDef[] propertyDefs = nodeTypeDef.getPropertyDefs();
		// Stays -1 when the property is not declared by this node type itself, which selects the
		// default property type icon.
		int propertyType = -1;
		for (PropDef propertyDef : propertyDefs) {
			if (propertyDef.getName().equals(propertyQName)) {
				propertyType = propertyDef.getRequiredType();
				break;
			}
		}
		// return icon for property type
		return getPropertyTypeIcon(propertyType);
	}

	/**
	 * Get the icon for the specific property type
	 *
	 * @param propertyType
	 *            - property type
	 * @return icon download info
	 * @throws javax.jcr.RepositoryException
	 */
	protected BinaryAttribute getPropertyTypeIcon(int propertyType) throws RepositoryException {

		// Order matches the JCR PropertyType constants 0 through 9, so the constant indexes this
		// array directly. A type above 9 throws ArrayIndexOutOfBoundsException.
		String[] propertyTypeNames = {
				"UNDEFINED",
				"STRING",
				"BINARY",
				"LONG",
				"DOUBLE",
				"DATE",
				"BOOLEAN",
				"NAME",
				"PATH",
				"REFERENCE"
			};
		String propertyTypeName;
		if (propertyType < 0) {
			propertyTypeName = "defaultPropertyType";
		} else {
			propertyTypeName = propertyTypeNames[propertyType];
		}

		Node root = getSession().getRootNode();
		// check for specific property type image
		String propertyTypeNodePath = getIconDir() + "/" + propertyTypeName;

		if (root.hasNode(propertyTypeNodePath)) {
			// exists specific image node
			Node propertyTypeNode = root.getNode(propertyTypeNodePath);
			// A non-unstructured entry is served directly as the file; an unstructured entry
			// without an "icon" child falls through to the default.
			if (!propertyTypeNode.isNodeType("nt:unstructured")) {
				// nt:file/nt:resource
				return getDownloadInfo(root.getNode(propertyTypeNodePath));
			}
			if (propertyTypeNode.hasNode("icon")) {
				return getDownloadInfo(propertyTypeNode.getNode("icon"));
			}
		}
		// return default property type image
		propertyTypeNodePath = getIconDir() + "/" + "defaultPropertyType";
		if (!root.hasNode(propertyTypeNodePath)) {
			return null;
		}
		return getDownloadInfo(root.getNode(propertyTypeNodePath));
	}

	/**
	 * Return the icon directory of the repository.
	 * 
	 */
	protected String getIconDir() {
		// Relative to the root node, so every lookup in this class goes through getRootNode().
		return "jcr:system/nodes/icons";
	}
}
