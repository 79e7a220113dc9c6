/*
 * Parses an XML document into NodeTypeDefinition objects. read builds a DOM, a private instance
 * collects the xmlns: prefixes of the root, and each nodeType child of the root goes through
 * readNodeType, which hands its propertyDefinition and childNodeDefinition children to
 * readProperty and readChildNode. Every name passes through toQName, which consults the document's
 * prefixes before the shared SimpleNamespaceRegistry. Missing attributes come back from the DOM as
 * empty strings, so they become false flags and null names, while child elements are searched only
 * one level deep.
 */
package offset.nodes.client.virtual.model.jcr.nodetype;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.jcr.NamespaceException;
import javax.jcr.PropertyType;
import javax.jcr.version.OnParentVersionAction;
import javax.xml.parsers.DocumentBuilderFactory;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Reads node type definitions from the XML format of Jackrabbit's NodeTypeWriter.
 */
public class NodeTypeReader {

    /**
     * Maps the prefixes declared on the root element to their URIs
     */
    HashMap<String, String> namespaces = new HashMap<String, String>();

    /**
     * Only the root's attributes are read, so a prefix declared on a nested element is unknown to
     * toQName; a plain xmlns default declaration has no colon and is ignored.
     */
    private NodeTypeReader(Element root) {
        NamedNodeMap attributes = root.getAttributes();
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (attribute.getName().startsWith("xmlns:")) {
                // Stored without the "xmlns:" part, so xmlns:nt gives the key nt.
                namespaces.put(attribute.getName().substring("xmlns:".length()), attribute.getValue());
            }
        }
    }

    /**
     * Prefixed names are resolved with the namespaces declared in the document, then with the
     * SimpleNamespaceRegistry.
     */
    public static NodeTypeDefinition[] read(InputStream in) throws Exception {
        // The factory stays non-namespace-aware, so element names are matched literally through
        // getNodeName and the nodeType, propertyDefinition and other elements must be unprefixed.
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        // do not resolve external entities
        factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        // setFeature throws ParserConfigurationException if the parser lacks the feature, and read
        // passes it on through its throws clause.
        factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        Element root = factory.newDocumentBuilder().parse(in).getDocumentElement();

        NodeTypeReader reader = new NodeTypeReader(root);
        List<NodeTypeDefinition> result = new ArrayList<NodeTypeDefinition>();
        // Only direct children of the root are taken; nodeType elements nested deeper are skipped.
        for (Element nodeType : getChildren(root, "nodeType")) {
            result.add(reader.readNodeType(nodeType));
        }
        return result.toArray(new NodeTypeDefinition[result.size()]);
    }

    private NodeTypeDefinition readNodeType(Element element) throws NamespaceException {
        NodeTypeDefinition type = new NodeTypeDefinition();
        // A missing name attribute gives "" and so a null name.
        type.setName(toQName(element.getAttribute("name")));
        // Boolean.valueOf is false for a missing or unparseable attribute, so absent flags default
        // to false.
        type.setMixin(Boolean.valueOf(element.getAttribute("isMixin")).booleanValue());
        type.setOrderableChildNodes(Boolean.valueOf(element.getAttribute("hasOrderableChildNodes")).booleanValue());
        type.setPrimaryItemName(toQName(element.getAttribute("primaryItemName")));
        // Without a supertypes element readNames gets null and returns an empty array.
        type.setSupertypes(readNames(getChild(element, "supertypes"), "supertype"));

        // Definitions keep document order, one array entry per element.
        List<Element> propertyElements = getChildren(element, "propertyDefinition");
        PropertyDefinition[] properties = new PropertyDefinition[propertyElements.size()];
        for (int i = 0; i < properties.length; i++) {
            properties[i] = readProperty(propertyElements.get(i));
        }
        type.setPropertyDefs(properties);

        List<Element> childElements = getChildren(element, "childNodeDefinition");
        NodeDefinition[] children = new NodeDefinition[childElements.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = readChildNode(childElements.get(i));
        }
        type.setChildNodeDefs(children);

        return type;
    }

    private PropertyDefinition readProperty(Element element) throws NamespaceException {
        PropertyDefinition property = new PropertyDefinition();
        property.setName(toQName(element.getAttribute("name")));
        property.setAutoCreated(Boolean.valueOf(element.getAttribute("autoCreated")).booleanValue());
        property.setMandatory(Boolean.valueOf(element.getAttribute("mandatory")).booleanValue());
        property.setProtected(Boolean.valueOf(element.getAttribute("protected")).booleanValue());
        // OnParentVersionAction.valueFromName throws IllegalArgumentException for an unknown or
        // empty name, so this attribute must be present on each property definition; the same
        // holds for requiredType below.
        property.setOnParentVersion(OnParentVersionAction.valueFromName(element.getAttribute("onParentVersion")));
        property.setMultiple(Boolean.valueOf(element.getAttribute("multiple")).booleanValue());
        property.setRequiredType(PropertyType.valueFromName(element.getAttribute("requiredType")));

        // Constraint texts are trimmed; a missing valueConstraints element gives an empty array.
        List<Element> constraintElements = getChildren(getChild(element, "valueConstraints"), "valueConstraint");
        ValueConstraintDefinition[] constraints = new ValueConstraintDefinition[constraintElements.size()];
        for (int i = 0; i < constraints.length; i++) {
            constraints[i] = new ValueConstraintDefinition(constraintElements.get(i).getTextContent().trim());
        }
        property.setValueConstraints(constraints);

        List<Element> valueElements = getChildren(getChild(element, "defaultValues"), "defaultValue");
        String[] values = new String[valueElements.size()];
        for (int i = 0; i < values.length; i++) {
            // Unlike constraints, default values are not trimmed, so whitespace around the text is
            // kept.
            values[i] = valueElements.get(i).getTextContent();
        }
        property.setDefaultValues(values);

        return property;
    }

    private NodeDefinition readChildNode(Element element) throws NamespaceException {
        NodeDefinition child = new NodeDefinition();
        child.setName(toQName(element.getAttribute("name")));
        child.setAutoCreated(Boolean.valueOf(element.getAttribute("autoCreated")).booleanValue());
        child.setMandatory(Boolean.valueOf(element.getAttribute("mandatory")).booleanValue());
        child.setProtected(Boolean.valueOf(element.getAttribute("protected")).booleanValue());
        child.setOnParentVersion(OnParentVersionAction.valueFromName(element.getAttribute("onParentVersion")));
        // The XML attribute is named sameNameSiblings while the setter says
        // allowsSameNameSiblings.
        child.setAllowsSameNameSiblings(Boolean.valueOf(element.getAttribute("sameNameSiblings")).booleanValue());
        // An absent attribute leaves the default primary type null.
        child.setDefaultPrimaryType(toQName(element.getAttribute("defaultPrimaryType")));
        Element requiredTypes = getChild(element, "requiredPrimaryTypes");
        // without the element the default nt:base stays
        if (requiredTypes != null) {
            child.setRequiredPrimaryTypes(readNames(requiredTypes, "requiredPrimaryType"));
        }
        return child;
    }

    /**
     * The names in the given child elements of the list element; none if there is no list.
     */
    private QName[] readNames(Element list, String name) throws NamespaceException {
        // getChildren accepts a null list, which is what makes a missing list element give an
        // empty array.
        List<Element> elements = getChildren(list, name);
        QName[] names = new QName[elements.size()];
        for (int i = 0; i < names.length; i++) {
            // Text content is used as is, so a name written as " nt:base" yields the prefix " nt",
            // which neither the document nor the registry declares.
            names[i] = toQName(elements.get(i).getTextContent());
        }
        return names;
    }

    /**
     * Converts a prefixed name: an empty name gives null, "*" gives QName.ANY_NAME and a name
     * without prefix gets the empty namespace.
     */
    private QName toQName(String prefixName) throws NamespaceException {
        // getAttribute returns "" rather than null for a missing attribute, so the length test is
        // what turns absent names into null.
        if (prefixName == null || prefixName.length() == 0) {
            return null;
        }
        // The wildcard is checked before prefix parsing and maps to the shared ANY_NAME constant,
        // which is also the NodeDefinition default name.
        if (prefixName.equals("*")) {
            return QName.ANY_NAME;
        }
        int colon = prefixName.indexOf(':');
        if (colon < 0) {
            // E.g. "myType" becomes a QName with namespace "" and local name myType.
            return new QName("", prefixName);
        }
        String prefix = prefixName.substring(0, colon);
        // The document's own declarations take precedence; the registry is consulted only for
        // prefixes the root does not declare.
        String uri = namespaces.get(prefix);
        if (uri == null) {
            uri = SimpleNamespaceRegistry.getInstance().getURI(prefix);
        }
        if (uri == null) {
            // One unknown prefix aborts the whole read, since the exception propagates out of
            // read.
            throw new NamespaceException("Unknown prefix in " + prefixName);
        }
        // E.g. "nt:base" with xmlns:nt on the root gives that URI and local name base; only the
        // first colon splits.
        return new QName(uri, prefixName.substring(colon + 1));
    }

    private static Element getChild(Element parent, String name) {
        List<Element> children = getChildren(parent, name);
        // Only the first matching child counts; further elements of the same name are ignored.
        return children.isEmpty() ? null : children.get(0);
    }

    /**
     * The direct child elements with the given name; none if parent is null.
     */
    private static List<Element> getChildren(Element parent, String name) {
        List<Element> result = new ArrayList<Element>();
        if (parent == null) {
            return result;
        }
        NodeList nodes = parent.getChildNodes();
        for (int i = 0; i < nodes.getLength(); i++) {
            Node node = nodes.item(i);
            // Text, comment and other non-element nodes are skipped, and only immediate children
            // are examined.
            if (node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name)) {
                result.add((Element) node);
            }
        }
        return result;
    }
}
