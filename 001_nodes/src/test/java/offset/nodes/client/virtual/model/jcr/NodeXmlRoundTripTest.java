/*
 * Round-trips an in-memory node tree through XML text and checks it comes back the same.
 * NodeWriter turns a SimpleNode tree into SAX events, PrintHandler prints them into a byte buffer,
 * and NodeReader builds a new tree from those bytes, either as plain SimpleNodes or through a
 * HashNodeFactory keyed by type name. assertSameTree then walks both trees in step. Two smaller
 * tests check PrintHandler's escaping when driven by SaxUtil, and that XmlNameConverter turns any
 * node name into a valid XML name and back.
 */
package offset.nodes.client.virtual.model.jcr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.Value;

import offset.nodes.client.model.SaxUtil;

import org.junit.Test;
import org.xml.sax.helpers.AttributesImpl;

/**
 * NodeWriter to PrintHandler to NodeReader: an in-memory tree survives the trip through XML text.
 */
public class NodeXmlRoundTripTest {

    /**
     * Each node's type is stored as this property. assertSameTree skips it because the reader
     * turns it into the node type, not into a property.
     */
    static final String PRIMARY_TYPE = "jcr:primaryType";

    /**
     * NodeWriter sends the events of the whole subtree to the PrintHandler, which prints into the
     * buffer; the reader takes these bytes as they are.
     */
    protected byte[] write(Node node) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        new NodeWriter(node, new PrintHandler(out)).write();
        return out.toByteArray();
    }

    /**
     * Builds a three-level tree whose values and names need escaping, with two same-name children
     * under the root so that child order and duplicates are both checked.
     */
    protected SimpleNode createTree() throws Exception {
        SimpleNode root = new SimpleNode("nodes:root");
        root.setProperty(PRIMARY_TYPE, "nodes:folder");
        root.setProperty("nodes:title", "a<b & \"c\" > d \u00e9\u20ac");
        // A multi-valued property whose values contain ';' and '!', so the reader must not split
        // values on them; it must return exactly these three values.
        root.setProperty("nodes:tags", new String[] {"x;y", "z!", "w"});

        Node first = root.addNode("child one", "nodes:item");
        first.setProperty(PRIMARY_TYPE, "nodes:item");
        first.setProperty("nodes:reference", "r1");
        Node nested = first.addNode("item[2]_x0041_", "nodes:item");
        nested.setProperty(PRIMARY_TYPE, "nodes:item");
        nested.setProperty("nodes:reference", "</x>");

        // same-name sibling, no type: the reader sees no jcr:primaryType
        root.addNode("child one");
        // The root's children are, in order, the typed "child one" and then the untyped "child
        // one".
        return root;
    }

    /**
     * The read node has the same name, type, properties (jcr:primaryType becomes the type, not a
     * property) and children in the same order.
     */
    protected void assertSameTree(Node expected, Node actual) throws Exception {
        // Called recursively for each pair of children, so the whole tree is compared.
        assertEquals(expected.getName(), actual.getName());
        assertEquals(expected.getPrimaryNodeType().getName(), actual.getPrimaryNodeType().getName());
        int count = 0;
        for (PropertyIterator pi = expected.getProperties(); pi.hasNext();) {
            Property property = pi.nextProperty();
            if (property.getName().equals(PRIMARY_TYPE)) {
                continue;
            }
            count++;
            assertEquals(property.getString(), actual.getProperty(property.getName()).getString());
        }
        assertEquals(count, actual.getProperties().getSize());
        NodeIterator expectedChildren = expected.getNodes();
        NodeIterator actualChildren = actual.getNodes();
        // Equal child counts are checked first, so that the paired walk below cannot run past the
        // end of the read children.
        assertEquals(expectedChildren.getSize(), actualChildren.getSize());
        while (expectedChildren.hasNext()) {
            Node child = actualChildren.nextNode();
            // Each read child must point back to the read parent object itself, not to a copy.
            assertSame(actual, child.getParent());
            assertSameTree(expectedChildren.nextNode(), child);
        }
    }

    @Test
    public void readsBackTheWrittenTree() throws Exception {
        SimpleNode root = createTree();

        Node read = new NodeReader().read(new ByteArrayInputStream(write(root)));

        assertSameTree(root, read);
        // The read root is the top of the tree and has no parent.
        assertNull(read.getParent());
        Value[] tags = read.getProperty("nodes:tags").getValues();
        assertEquals(3, tags.length);
        assertEquals("x;y", tags[0].getString());
        assertEquals("z!", tags[1].getString());
        // Whether a property holds several values is kept in its definition after the trip.
        assertTrue(read.getProperty("nodes:tags").getDefinition().isMultiple());
        assertFalse(read.getProperty("nodes:title").getDefinition().isMultiple());
        assertEquals("a<b & \"c\" > d \u00e9\u20ac", read.getProperty("nodes:title").getString());
        // The path is made of the names from the root down, each joined by '/'. "[2]" stays part
        // of the name here and is not read as an index.
        assertEquals("/nodes:root/child one/item[2]_x0041_",
                read.getNode("child one").getNode("item[2]_x0041_").getPath());
    }

    /**
     * Registered types come from the factory; for other types a plain SimpleNode of that type is
     * made, and an element without type gets the default type.
     */
    @Test
    public void readsThroughTypeFactory() throws Exception {
        // HashNodeFactory picks a NodeFactory by type name; types with no entry fall back to
        // SimpleNode.
        HashNodeFactory factory = new HashNodeFactory();
        factory.add("nodes:folder", new NodeFactory() {
            public Node newNode() {
                return new FolderNode();
            }
        });
        factory.add("nodes:item", new NodeFactory() {
            public Node newNode() {
                // ItemNode is built with a null name and type, so this factory sets the type
                // property itself.
                SimpleNode node = new ItemNode();
                node.setProperty(PRIMARY_TYPE, "nodes:item");
                return node;
            }
        });
        SimpleNode root = createTree();
        // Adds a third root child whose type has no factory, to check the fallback.
        root.addNode("other", "nodes:other").setProperty(PRIMARY_TYPE, "nodes:other");

        Node read = new NodeReader(factory).read(new ByteArrayInputStream(write(root)));

        assertTrue(read instanceof FolderNode);
        assertEquals("nodes:root", read.getName());
        NodeIterator children = read.getNodes();
        Node first = children.nextNode();
        assertTrue(first instanceof ItemNode);
        assertEquals("child one", first.getName());
        assertTrue(first.getNode("item[2]_x0041_") instanceof ItemNode);
        // The untyped same-name child gets the default type and does not go through the item
        // factory.
        Node untyped = children.nextNode();
        assertFalse(untyped instanceof ItemNode);
        assertEquals("nt:unstructured", untyped.getPrimaryNodeType().getName());
        // An unregistered type gives an object of exactly SimpleNode that still reports the
        // written type.
        Node other = children.nextNode();
        assertEquals(SimpleNode.class, other.getClass());
        assertTrue(other.isNodeType("nodes:other"));
    }

    /**
     * SaxUtil passes null attributes for plain elements; values already escaped are not escaped
     * again, and characters are written as they come.
     */
    @Test
    public void printsEscapedValuesOnce() throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        PrintHandler handler = new PrintHandler(out);
        SaxUtil writer = new SaxUtil(handler);
        AttributesImpl atts = new AttributesImpl();
        writer.addAttribute(atts, "href", "a?b=1&c=2");

        handler.startDocument();
        // With no attribute list, SaxUtil passes null attributes, and PrintHandler must still
        // print a plain start tag.
        writer.startElement("ncx");
        writer.startElement("content", atts);
        // This text is already escaped and must be printed as it is, not escaped a second time.
        writer.characters("x &amp; y");
        writer.endElement("content");
        writer.endElement("ncx");

        String text = new String(out.toByteArray());
        // Only the start of the declaration is checked, because the encoding name comes from
        // PrintHandler.
        assertTrue(text.startsWith("<?xml version=\"1.0\" encoding=\""));
        assertTrue(text.endsWith("<ncx><content href=\"a?b=1&amp;c=2\">x &amp; y</content></ncx>"));
    }

    /**
     * A valid prefix is kept; everything else that may not stand in an XML name is escaped.
     */
    @Test
    public void encodesNamesToXmlNamesAndBack() {
        // The names cover a prefix with a space and brackets, a leading digit, an escape-like
        // name, two colons, a leading colon, non-ASCII letters and the empty string.
        String[] names = {"nodes:a b[2]", "1st", "_x0041_", "a:b:c", ":x", "\u00e9t\u00e9", ""};
        for (int i = 0; i < names.length; i++) {
            String encoded = XmlNameConverter.encodeName(names[i]);
            // The pattern allows at most one colon, and only after a non-empty prefix. So the
            // second colon of "a:b:c" and the colon of ":x" must be escaped. The empty name may
            // stay empty.
            assertTrue(encoded, encoded.matches("([A-Za-z_][A-Za-z0-9._-]*:)?([A-Za-z_][A-Za-z0-9._-]*)?"));
            assertEquals(names[i], XmlNameConverter.decodeName(encoded));
        }
        // The valid prefix is kept and only the space is escaped.
        assertEquals("nodes:a_x0020_b", XmlNameConverter.encodeName("nodes:a b"));
    }

    /**
     * A marker type for the instanceof checks. Its name is not given here, so it must come from
     * the reader.
     */
    static class FolderNode extends SimpleNode {
        FolderNode() {
            super(null, null);
        }
    }

    /**
     * A marker type for the item factory, built the same way as FolderNode.
     */
    static class ItemNode extends SimpleNode {
        ItemNode() {
            super(null, null);
        }
    }
}
