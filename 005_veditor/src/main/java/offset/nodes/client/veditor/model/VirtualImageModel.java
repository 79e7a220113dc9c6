/*
 * Inserts an image tag whose src asks the repository for an icon showing a property value of the
 * enclosing data node, and whose title holds a {../@name} placeholder for that value. Boolean
 * properties, checked against the node type definitions in the editor property "nodeTypes", are
 * queried by propertyType 6, which is JCR's PropertyType.BOOLEAN. Other properties are queried by
 * node type and property name.
 */
package offset.nodes.client.veditor.model;

import java.util.HashMap;

import javax.jcr.PropertyType;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.ImageModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.model.AppletUtil;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class VirtualImageModel extends ImageModel {
	DataModel dataModel = null;

	public VirtualImageModel(DocumentContext context, Editor editor) {
		super(context, editor);
		dataModel = new DataModel(context, editor.getProperties());
	}

	/**
	 * Keeps only the part after the last "/", so "x/y:z" gives "y:z", and a name without "/" is
	 * returned unchanged.
	 */
	public String getParentNodeType(Element e) {
		String parentNodeType = dataModel.getParentNodeType(e);
		int index = parentNodeType.lastIndexOf("/");
		if (index >= 0) {
			return parentNodeType.substring(index + 1);
		}
		return parentNodeType;
	}

	/**
	 * Makes no change for a null or empty property name, or for a range that spans two paragraphs.
	 */
	public void insertDataImage(Range range, String propertyName) throws Exception {
		if (propertyName == null || propertyName.length() == 0) {
			return;
		}
		Element e = getRealParagraph(range.getStartOffset());
		if (getRealParagraph(range.getEndOffset()) != e)
			return;
		e = getParagraphWithNoImpliedSiblings(e);
		/*
		 * find the node type name of the element representing the data node. this element is
		 * inspected to determine, if a property image for a boolean type should be
		 * generated.
		 */
		String nodeType = getParentNodeType(e);
		String query = null;
		if (isBoolean(nodeType, propertyName)) {
			HashMap<String, String[]> parameters = new HashMap<String, String[]>();
			parameters.put("propertyType", new String[] { "6" });
			parameters.put("contentType", new String[] { "icon" });
			query = AppletUtil.createQuery(parameters, "UTF-8");
			// The propertyValue placeholder is appended by hand after createQuery, so every query
			// ends with "&propertyValue={../@name}".
			query
			    = query + "&" + "propertyValue"
			        + "={../@" + propertyName + "}";
		} else {
			HashMap<String, String[]> parameters = new HashMap<String, String[]>();
			parameters.put("nodeType", new String[] { nodeType });
			parameters.put("propertyName", new String[] { propertyName });
			parameters.put("contentType", new String[] { "icon" });
			query = AppletUtil.createQuery(parameters, "UTF-8");
			query
			    = query + "&" + "propertyValue"
			        + "={../@" + propertyName + "}";
		}
		String image =
		    "<" + HTML.Tag.IMG.toString() + " " + HTML.Attribute.SRC.toString() + "=\"" + VirtualHyperlinkModel.REPOSITORY_URL + query
		        + "\" " + HTML.Attribute.TITLE.toString() + "=\"{../@" + propertyName + "}" + "\"/>";
		String html = substituteRange(e, image, range.getStartOffset(), range.getEndOffset());
		setOuterHTML(e, html);
	}

	/**
	 * Resolves the prefixed type name to a QName and scans only its declared property definitions.
	 * The first definition whose prefixed name equals propertyName decides the result. When no
	 * definition matches, the result is false.
	 */
	protected boolean isBoolean(String nodeTypeName, String propertyName) {
		NodeTypes nodeTypes = (NodeTypes) getEditor().getProperties().get("nodeTypes");
		SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
		NodeTypeDefinition nodeTypeDefinition = nodeTypes.get(QName.valueOf(namespaces.toQNameString(nodeTypeName)));
		PropertyDefinition[] propertyDefinitions = nodeTypeDefinition.getDeclaredPropertyDefinitions();
		for (PropertyDefinition propertyDefinition : propertyDefinitions) {
			if (namespaces.toPrefixName(propertyDefinition.getName()).equals(propertyName)) {
				if (propertyDefinition.getRequiredType() == PropertyType.BOOLEAN) {
					return true;
				}
				return false;
			}
		}
		return false;
	}
}
