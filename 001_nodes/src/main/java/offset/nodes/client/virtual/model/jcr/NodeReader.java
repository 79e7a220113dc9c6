/*
 * Builds a tree of JCR nodes from XML by handling SAX events. Each start tag creates a child of
 * the current node, and each end tag moves back up. The decoded element name becomes the node
 * name, the jcr:primaryType attribute picks the node type, and every other attribute becomes a
 * string property. New nodes come from a NodePerTypeFactory, by default one making SimpleNode
 * instances, or are added beneath a root node given to the constructor.
 */
package offset.nodes.client.virtual.model.jcr;

import java.io.InputStream;

import javax.jcr.Node;
import javax.xml.parsers.SAXParserFactory;

import offset.nodes.client.model.DummyContentHandler;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class NodeReader extends DummyContentHandler implements  ContentHandler {
    
    /**
     * Current node: the most recently opened element whose end tag has not been seen yet.
     */
    Node node = null;
    
    /**
     * Returned by read. The first start tag sets it, unless a root was given to the constructor.
     */
    Node root=null;

    NodePerTypeFactory factory;
    
    public NodeReader(NodePerTypeFactory factory) {
        this.factory=factory;
    }

    /**
     * Top-level elements are added as children of this root rather than replacing it.
     */
    public NodeReader(Node root) {
        this.node = root;
        this.root=root;
    }


    /**
     * Default factory: a SimpleNode with an empty name and the given type; startElement then sets
     * its name from the element.
     */
    public NodeReader() {
        this(new NodePerTypeFactory() {

            public Node newNode(String nodeType) {
                SimpleNode result=new SimpleNode("");
                result.setNodeType(nodeType);
                return result;
            }
        });
    }

    /**
     * The fields are not reset between calls, so a second read on the same instance starts from
     * wherever the first one left the current node.
     */
    public Node read(InputStream in) throws Exception {
        SAXParserFactory parserFactory = SAXParserFactory.newInstance();
        // do not resolve external entities
        parserFactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
        parserFactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
        XMLReader reader = parserFactory.newSAXParser().getXMLReader();
        reader.setContentHandler(this);
        reader.parse(new InputSource(in));
        return root;
    }

    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        try {
            // Steps up only when a parent exists. Any exception from getParent is rethrown as a
            // SAXException, which ends the parse.
            if (node.getParent() != null) {
                node = node.getParent();
            }
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
       
        try {
            // Uses qName rather than localName, so a prefix in the document stays part of the name
            // that is decoded.
            String name=XmlNameConverter.decodeName(qName);
            // This is null when the attribute is missing, and the factory or addNode then receives
            // null.
            String nodeType=atts.getValue("jcr:primaryType");
            if (node == null) {
                // Only a SimpleNode gets its name from the element; other nodes keep whatever name
                // the factory gave them.
                root= node = factory.newNode(nodeType);
                if (node instanceof SimpleNode) {
                    ((SimpleNode)node).setName(name);
                }
            } else {
                
                 // for SimpleNode : inherit the factory to know how to create the nodes
                 if (node instanceof SimpleNode) {
                    ((SimpleNode)node).setNodePerTypeFactory(factory);
                 }
                // The new child becomes the current node, so nested elements attach beneath it.
                node = node.addNode(name, nodeType);
            }
            for (int i = 0; i < atts.getLength(); i++) {
                // The type attribute is skipped because it was already used to create the node.
                if (!atts.getQName(i).equals("jcr:primaryType")) {
                    node.setProperty(XmlNameConverter.decodeName(atts.getQName(i)), atts.getValue(i));
                }
            }
          
        } catch (Exception e) {
            throw new SAXException(e);
        }
    }
}
