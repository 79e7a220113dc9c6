/*
 * Turns a node tree into SAX events for a ContentHandler; write wraps the recursive writeNode in
 * startDocument and endDocument. Each node becomes an element named by its encoded node name, its
 * non-empty properties become attributes, and its children follow as nested elements in iteration
 * order. Namespace URI and local name are passed as empty strings, so the handler sees only
 * qualified names.
 */
package offset.nodes.client.virtual.model.jcr;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;

import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.model.XmlCharacterFilter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class NodeWriter {

    /**
     * Root written by write(). writeNode can also be called directly on any node, which skips the
     * document events.
     */
    Node node;
    ContentHandler handler;

    public NodeWriter(Node node, ContentHandler handler) {
        this.node = node;
        this.handler = handler;
    }

    protected void endElement(String name) throws SAXException {
        handler.endElement("", "", name);
    }

    protected void startElement(String name, Attributes atts) throws SAXException {
        handler.startElement("", "", name, atts);
    }

    protected void addAttribute(AttributesImpl atts, String name, String value) throws SAXException {
        // Every attribute is typed CDATA, and its value passes through XmlCharacterFilter first.
        atts.addAttribute("", "", name, "CDATA", XmlCharacterFilter.filterAttributeValue(value));
    }

    public void writeNode(Node node) throws RepositoryException, SAXException {
        AttributesImpl atts = new AttributesImpl();
        for (PropertyIterator pi = node.getProperties(); pi.hasNext();) {
            Property property = pi.nextProperty();
            // A property without a definition is treated as single-valued.
            if (property.getDefinition() == null || !property.getDefinition().isMultiple()) {
                // Empty single values are dropped, so NodeReader will not recreate such a property
                // when it reads the output.
                if (property.getString() != null && property.getString().length() > 0) {
                addAttribute(atts, property.getName(), property.getString());
                }
            } else {
                // Multi-valued properties are joined into one attribute string by
                // StringArrayConverter and are dropped when that string is empty.
                StringArrayConverter sa = new StringArrayConverter(property.getValues());
                String value = sa.toString();
                if (value != null && value.length() > 0) {
                    addAttribute(atts, property.getName(), sa.toString());
                }
            }
        }
        // Names are encoded for XML here, the counterpart of the decodeName call in NodeReader.
        String name = XmlNameConverter.encodeName(node.getName());
        startElement(name, atts);
        // Children are written depth-first before the closing tag, so the nesting of the output
        // follows the tree.
        for (NodeIterator ni = node.getNodes(); ni.hasNext();) {
            Node child = ni.nextNode();
            writeNode(child);
        }
        endElement(name);
    }

    /**
     * If a RepositoryException stops the walk, endDocument is never sent.
     */
    public void write() throws SAXException, RepositoryException {
        handler.startDocument();
        writeNode(node);
        handler.endDocument();

    }
}
