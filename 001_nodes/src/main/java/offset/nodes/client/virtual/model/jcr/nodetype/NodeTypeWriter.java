/*
 * Turns an array of node type definitions into one XML document with a nodeTypes root, and streams
 * it to the caller's output. The static write method builds the DOM and declares the registry's
 * namespace prefixes on the root. It then hands each definition to a private writer instance that
 * shares the document and the registry. createNodeType delegates to createProperty and
 * createChildNode, and all of them use toPrefixName to turn qualified names into prefixed names.
 * The tree is serialized as UTF-8 only after it is complete, so a failing name lookup writes
 * nothing to the stream.
 */
package offset.nodes.client.virtual.model.jcr.nodetype;

import java.io.IOException;
import java.io.OutputStream;

import javax.jcr.NamespaceException;
import javax.jcr.NamespaceRegistry;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.version.OnParentVersionAction;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import offset.nodes.client.virtual.model.jcr.QName;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

/**
 * Writes node type definitions in the XML format of Jackrabbit's NodeTypeWriter, so that
 * Jackrabbit's NodeTypeReader can register them.
 */
public class NodeTypeWriter {

    /**
     * Factory for every element and text node; nodes appended to this tree must be created by this
     * same document.
     */
    Document document;
    /**
     * Used to map namespace URIs back to their registered prefixes when names are written.
     */
    NamespaceRegistry namespaces;

    private NodeTypeWriter(Document document, NamespaceRegistry namespaces) {
        this.document = document;
        this.namespaces = namespaces;
    }

    /**
     * Writes the definitions as UTF-8, declaring every non-empty prefix of the registry on the
     * root element.
     */
    public static void write(OutputStream out, NodeTypeDefinition[] definitions, NamespaceRegistry namespaces)
            throws IOException, RepositoryException {
        try {
            Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
            Element root = document.createElement("nodeTypes");
            document.appendChild(root);

            String[] prefixes = namespaces.getPrefixes();
            // The empty prefix is the default namespace. It is skipped because "xmlns:" followed
            // by nothing is not a valid attribute name, and toPrefixName writes names in it
            // without a prefix anyway.
            for (int i = 0; i < prefixes.length; i++) {
                if (!prefixes[i].equals("")) {
                    root.setAttribute("xmlns:" + prefixes[i], namespaces.getURI(prefixes[i]));
                }
            }

            // One writer serves all definitions, so every element it creates belongs to the same
            // document.
            NodeTypeWriter writer = new NodeTypeWriter(document, namespaces);
            for (int i = 0; i < definitions.length; i++) {
                root.appendChild(writer.createNodeType(definitions[i]));
            }

            // The transformer from newTransformer() copies the DOM unchanged; only the output
            // encoding is set.
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.ENCODING, "UTF-8");
            transformer.transform(new DOMSource(document), new StreamResult(out));
        } catch (ParserConfigurationException e) {
            throw new IOException(e.getMessage(), e);
        } catch (TransformerException e) {
            throw new IOException(e.getMessage(), e);
        }
    }

    private Element createNodeType(NodeTypeDefinition definition) throws RepositoryException {
        Element element = document.createElement("nodeType");
        element.setAttribute("name", toPrefixName(definition.getName()));
        element.setAttribute("isMixin", String.valueOf(definition.isMixin()));
        element.setAttribute("hasOrderableChildNodes", String.valueOf(definition.hasOrderableChildNodes()));
        // A null primary item name becomes an empty attribute rather than an absent one, because
        // toPrefixName maps null to the empty string.
        element.setAttribute("primaryItemName", toPrefixName(definition.getPrimaryItemName()));

        QName[] supertypes = definition.getSupertypes();
        // The supertypes wrapper is written only when there is at least one supertype.
        if (supertypes.length > 0) {
            Element list = addElement(element, "supertypes");
            for (int i = 0; i < supertypes.length; i++) {
                addContentElement(list, "supertype", toPrefixName(supertypes[i]));
            }
        }

        // Within each nodeType element, property definitions come before child node definitions.
        PropertyDefinition[] properties = definition.getDeclaredPropertyDefinitions();
        for (int i = 0; i < properties.length; i++) {
            element.appendChild(createProperty(properties[i]));
        }

        NodeDefinition[] children = definition.getDeclaredChildNodeDefinitions();
        for (int i = 0; i < children.length; i++) {
            element.appendChild(createChildNode(children[i]));
        }

        return element;
    }

    private Element createProperty(PropertyDefinition definition) throws RepositoryException {
        Element element = document.createElement("propertyDefinition");
        element.setAttribute("name", toPrefixName(definition.getName()));
        element.setAttribute("autoCreated", String.valueOf(definition.isAutoCreated()));
        element.setAttribute("mandatory", String.valueOf(definition.isMandatory()));
        element.setAttribute("protected", String.valueOf(definition.isProtected()));
        // Version action and required type are written by their JCR names rather than their int
        // codes, e.g. OnParentVersionAction.COPY as "COPY" and PropertyType.STRING as "String". A
        // code the JCR constants do not know makes nameFromValue throw IllegalArgumentException.
        element.setAttribute("onParentVersion", OnParentVersionAction.nameFromValue(definition.getOnParentVersion()));
        element.setAttribute("multiple", String.valueOf(definition.isMultiple()));
        element.setAttribute("requiredType", PropertyType.nameFromValue(definition.getRequiredType()));

        ValueConstraintDefinition[] constraints = definition.getValueConstraints();
        // Null and empty arrays are treated alike: no valueConstraints element is written.
        if (constraints != null && constraints.length > 0) {
            Element list = addElement(element, "valueConstraints");
            for (int i = 0; i < constraints.length; i++) {
                addContentElement(list, "valueConstraint", constraints[i].getDefinition());
            }
        }

        String[] values = definition.getDefaultValues();
        if (values != null && values.length > 0) {
            Element list = addElement(element, "defaultValues");
            for (int i = 0; i < values.length; i++) {
                addContentElement(list, "defaultValue", values[i]);
            }
        }

        return element;
    }

    private Element createChildNode(NodeDefinition definition) throws RepositoryException {
        Element element = document.createElement("childNodeDefinition");
        element.setAttribute("name", toPrefixName(definition.getName()));
        element.setAttribute("autoCreated", String.valueOf(definition.isAutoCreated()));
        element.setAttribute("mandatory", String.valueOf(definition.isMandatory()));
        element.setAttribute("protected", String.valueOf(definition.isProtected()));
        element.setAttribute("onParentVersion", OnParentVersionAction.nameFromValue(definition.getOnParentVersion()));
        element.setAttribute("sameNameSiblings", String.valueOf(definition.allowsSameNameSiblings()));
        element.setAttribute("defaultPrimaryType", toPrefixName(definition.getDefaultPrimaryType()));

        QName[] requiredTypes = definition.getRequiredPrimaryTypes();
        // Unlike supertypes, the requiredPrimaryTypes wrapper is always written, and it stays
        // empty when the definition lists no types.
        Element list = addElement(element, "requiredPrimaryTypes");
        for (int i = 0; i < requiredTypes.length; i++) {
            addContentElement(list, "requiredPrimaryType", toPrefixName(requiredTypes[i]));
        }

        return element;
    }

    private Element addElement(Element parent, String name) {
        Element element = document.createElement(name);
        parent.appendChild(element);
        return element;
    }

    /**
     * The serializer escapes markup characters in text nodes, so constraint and default value text
     * needs no escaping here.
     */
    private void addContentElement(Element parent, String name, String content) {
        addElement(parent, name).appendChild(document.createTextNode(content));
    }

    /**
     * A null name gives the empty string, QName.ANY_NAME "*", a name without namespace its local
     * name.
     */
    private String toPrefixName(QName name) throws RepositoryException {
        if (name == null) {
            return "";
        }
        // A name without a namespace keeps its bare local name, e.g. "title" stays "title".
        if (name.getNamespaceURI() == null || name.getNamespaceURI().length() == 0) {
            return name.getLocalName();
        }
        String prefix = namespaces.getPrefix(name.getNamespaceURI());
        // A null prefix is reported as NamespaceException, which aborts the whole write before any
        // output.
        if (prefix == null) {
            throw new NamespaceException("No prefix for " + name);
        }
        // A URI mapped to the empty prefix is the default namespace, so the local name goes out
        // unprefixed.
        if (prefix.length() == 0) {
            return name.getLocalName();
        }
        // For example, a URI registered under prefix "nt" with local name "base" gives "nt:base".
        return prefix + ":" + name.getLocalName();
    }
}
