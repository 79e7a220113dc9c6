/*
 * Serializes the data-bearing elements of a Swing HTML document as XML under a "document" element.
 * extractData walks the element tree and builds a tree of WriterElement nodes, with the path stack
 * giving the current parent and root holding the top node. writeData replays that tree as SAX
 * events through a PrintHandler. write runs two phases. During the primary pass, secondary query
 * roots are set aside in secondaryQueryRoots instead of being built. Then writePrimaryQuery is
 * cleared and each set-aside root is extracted and written in turn, grouped under an element named
 * after its query.
 */
package offset.nodes.client.veditor.model;

import java.io.OutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Stack;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.model.PrintHandler;
import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.model.XmlCharacterFilter;
import offset.nodes.client.virtual.model.SimpleQuery;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Writes the data of a document as XML. The primary structure is written first, followed by
 * the secondary query structures.
 * 
 */
public class DataWriter {

    /**
     * WriterElements that are open during extraction. The top is the parent of new elements and
     * the owner of new attributes.
     */
    Stack path = new Stack();
    WriterElement root = null;
    /**
     * Filled, in document order, only while writePrimaryQuery is true.
     */
    LinkedList<Element> secondaryQueryRoots = new LinkedList<Element>();
    /**
     * write sets this false before extracting the deferred roots, so "/secondary" names are then
     * built as ordinary elements.
     */
    boolean writePrimaryQuery = true;
    DataModel model;

    public DataWriter(DataModel model) {
        this.model = model;
    }

    /**
     * An internal element for building tree structures for data save.
     */
    class WriterElement {

        String name;
        AttributesImpl attributes = new AttributesImpl();
        /**
         * Maps an attribute name to its position in attributes, so a repeated name can find and
         * extend its earlier value.
         */
        HashMap<String, Integer> attributeMap = new HashMap<String, Integer>();
        String content;
        LinkedList children = new LinkedList();

        public WriterElement(String name) {
            this.name = name;
        }

        public WriterElement(String name, String content) {
            this.name = name;
            this.content = content;
        }

        public AttributesImpl getAttributes() {
            return attributes;
        }

        public void setAttributes(AttributesImpl attributes) {
            this.attributes = attributes;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public LinkedList getChildren() {
            return children;
        }

        public void setChildren(LinkedList children) {
            this.children = children;
        }

        public void addAttribute(String name, String value) {
            if (value == null) {
                return; // Some attribute content (e.g. n-primary-reference) is null
            }

            name = getLastPathComponent(name);
            if (name.startsWith("@")) {
                name = name.substring(1);
            }

            if (!attributeMap.containsKey(name)) {
                attributeMap.put(name, new Integer(attributes.getLength()));
                attributes.addAttribute("", "", name, "CDATA", value);
            }
            else { // Same name more than once means a property that allows multiple values
                // The earlier value is parsed by StringArrayConverter, the new string is appended,
                // and the combined text is written back at the same position, so the name still
                // appears only once.
                Integer index = attributeMap.get(name);
                StringArrayConverter converter =
                        new StringArrayConverter(attributes.getValue(index.intValue()));
                converter.addString(value);
                attributes.setValue(index, converter.toString());
            }
        }

        public void addChild(WriterElement e) {
            children.add(e);
        }

        public void removeChild(WriterElement e) {
            children.remove(e);
        }
    }

    /**
     * Called before each secondary query. Leaves the fields unchanged.
     */
    protected void reset() {
        new Stack();
        WriterElement root = null;
    }

    /**
     * Returns the last component of a path.
     */
    protected String getLastPathComponent(String name) {
        // Example: "/a/b/@c" gives "@c". A name without a slash is returned unchanged.
        int slash = name.lastIndexOf("/");
        if (slash >= 0) {
            name = name.substring(slash + 1);
        }
        return name;
    }

    /**
     * Returns the secondary query name.
     */
    protected String getFirstPathComponent(String name) {
        // Example: "secondary2/item" gives "secondary2". Callers strip the leading slash first,
        // because a leading slash would yield an empty string.
        int slash = name.indexOf("/");
        if (slash >= 0) {
            name = name.substring(0, slash);
        }
        return name;
    }

    /**
     * Returns true if the name represents an attribute.
     */
    protected boolean isAttribute(String name) {
        return getLastPathComponent(name).startsWith("@");
    }

    /**
     * Returns lead content.
     */
    protected String getContent(Element e) throws SAXException, BadLocationException {

        // A SPAN marks a compound property. Its text sits in the next sibling element under the
        // same parent, so that sibling's text is returned.
        if (e.getName().equals(HTML.Tag.SPAN.toString())) { // Data model compound property
            int childIndex = model.getChildIndex(e);
            Element data = e.getParentElement().getElement(childIndex + 1);
            String content =
                    model.getDocument().getText(data.getStartOffset(),
                            data.getEndOffset() - data.getStartOffset());
            return XmlCharacterFilter.filterCharacters(content.toCharArray(), 0, content.length());
        }

        // Only an element whose children are all content or implied elements has lead text.
        // Anything else returns null, and its data comes from its children instead.
        for (int i = 0; i < e.getElementCount(); i++) {
            Element child = e.getElement(i);
            if (!(child.getName().equals(HTML.Tag.CONTENT.toString()))
                    && !(child.getName().equals(HTML.Tag.IMPLIED.toString()))) {
                return null; // No lead content - has children
            }
        }

        // Lead content
        String content = null;
        // Link text drops one trailing space if there is one. Other elements always drop their
        // final character.
        if (e.getName().equals(HTML.Tag.A.toString())) { // Lead content is a link
            content = model.getDocument().getText(e.getStartOffset(),
                    e.getEndOffset() - e.getStartOffset());
            if (content.endsWith(" ")) {
                content = content.substring(0, content.length() - 1);
            }
        }
        else {
            content = model.getDocument().getText(e.getStartOffset(),
                    e.getEndOffset() - e.getStartOffset() - 1);
        }
        return XmlCharacterFilter.filterCharacters(content.toCharArray(), 0, content.length());
    }

    /**
     * Builds a tree structure of data elements by recursively traversing the document
     * tree. Skips over attachments.
     */
    protected void extractData(Element e) throws Exception {
        // Records whether this call pushed an element, so that only that push is popped after the
        // children.
        boolean elementPushed = false;

        // If element is inline element (such as SPAN), get the inner data
        HTML.Tag tag = model.getInlineElementTag(e);
        if (tag != null) {
            // The wrapper takes its attributes from the tag's attribute set and replaces e for the
            // rest of this call, including the child loop.
            e = model.new InlineElement(e, tag, (AttributeSet) e.getAttributes().getAttribute(tag));
        }

        // Node or attribute elements
        if (model.isData(e) && !model.readOnly(e)) {
            // Filters are removed from the data path before the name is used for any decision
            // below.
            String name = model.discardFilters(model.getData(e));

            // Remember secondary query roots for writing later (unless just wrote primary query)
            if (writePrimaryQuery && name.startsWith("/secondary")) {
                // In the primary pass, an unjoined secondary root is deferred whole, children
                // included, and written after the primary structure.
                if (!e.getAttributes().isDefined("n-primary-reference")) {
                    secondaryQueryRoots.add(e);
                    return;
                }
                else { // Joined element, save the reference as part of the join
                    String primaryRefernce =
                            (String) e.getAttributes().getAttribute("n-primary-reference");
                    // Example: "/secondary2/title" has its next slash at 11 and becomes
                    // "secondary2", the key used to look up the query.
                    int end = name.indexOf("/", "/secondary".length());
                    if (end >= 0) {
                        name = name.substring(1, end); // Remove leading slash and trailing path
                    }
                    SimpleQuery query = model.secondaryQueries.getQuery(name);
                    // Without a query there is no reference property to write.
                    if (query == null)
                        return;
                    String referenceName = query.getReferenceProperty();
                    // The joined reference becomes an attribute of the current parent, named after
                    // the last part of the query's reference property. The joined element's
                    // children are not visited.
                    WriterElement we = (WriterElement) path.peek();
                    we.addAttribute(referenceName, primaryRefernce);
                    return;
                }
            }
            else if (isAttribute(name) && path.size() > 0) {
                // A binary attribute marks an attachment. The nearest enclosing element with a
                // jcr:uuid is detached from its parent and the attribute is dropped. If that
                // element is the root, it stays but the attribute is still dropped. If no
                // enclosing element has a uuid, the value is added as a normal attribute.
                if (e.getAttributes().isDefined("n-binary")) {
                    // Remove attachments
                    for (int i = path.size() - 1; i >= 0; i--) {
                        WriterElement we = (WriterElement) path.get(i);
                        if (we.getAttributes().getValue("jcr:uuid") != null) {
                            if (i > 0) {
                                WriterElement parent = (WriterElement) path.get(i - 1);
                                parent.removeChild(we);
                            }
                            return;
                        }
                    }
                }
                WriterElement we = (WriterElement) path.peek();
                we.addAttribute(name, getContent(e));
            }
            else {
                // Elements carrying a component id are skipped together with their children.
                if (e.getAttributes().isDefined("n-component-id")) {
                    return; // Compound property text skipped
                }
                WriterElement newElement = new WriterElement(name, getContent(e));
                if (path.size() > 0) {
                    WriterElement parent = (WriterElement) path.peek();
                    parent.addChild(newElement);
                }
                else { // Root element, add primary structure type
                    // The first element built while the path is empty becomes root and gets the
                    // schema name as jcr:primaryType.
                    root = newElement;
                    String type = model.getSchemaName(e);
                    root.addAttribute("jcr:primaryType", type);
                }
                String id = model.getId(e);
                if (id != null) {
                    newElement.addAttribute("jcr:uuid", id);
                }
                // Pushed after its attributes are set, so that its children attach to it.
                path.push(newElement);
                elementPushed = true;
            }
        }

        // Don't process children of read only elements
        if (model.readOnly(e)) {
            return;
        }

        // Process children
        for (int i = 0; i < e.getElementCount(); i++) {
            extractData(e.getElement(i));
        }
        if (elementPushed) {
            // Pops only what this call pushed, so siblings see their own parent again.
            path.pop();
        }
    }

    /**
     * Writes data by traversing the tree.
     */
    protected void writeData(WriterElement e, ContentHandler out) throws SAXException {
        // A null root, as when no data element was found, writes nothing.
        if (e == null) {
            return;
        }
        // Only the last path component becomes the tag name. Empty content emits no character
        // event.
        String name = getLastPathComponent(e.getName());
        out.startElement("", "", name, e.getAttributes());
        if (e.getContent() != null && e.getContent().length() > 0) {
            out.characters(e.getContent().toCharArray(), 0, e.getContent().length());
        }
        Iterator i = e.getChildren().iterator();
        while (i.hasNext()) {
            writeData((WriterElement) i.next(), out);
        }
        out.endElement("", "", name);
    }

    /**
     * Writes xml data.
     */
    public void write(Element dataRoot, OutputStream out) throws Exception {
        // The outer "document" element gets null attributes. The primary tree is written first,
        // then the secondary groups.
        ContentHandler handler = new PrintHandler(out);

        handler.startElement("", "", "document", null);

        // Print primary structure
        extractData(dataRoot);
        writeData(root, handler);

        // Print secondary structures
        writePrimaryQuery = false;
        // secondaryQuery holds the name of the grouping element that is open. A new one opens only
        // when the query changes, so consecutive roots of the same query share one element.
        // Example: roots "/secondary1/a", "/secondary1/b" and "/secondary2/c" produce two grouping
        // elements.
        Iterator<Element> i = secondaryQueryRoots.iterator();
        String secondaryQuery = null;
        while (i.hasNext()) {
            reset();
            extractData(i.next());
            // Example: the root name "/secondary2/item" gives "secondary2".
            String query = getFirstPathComponent(root.getName().substring(1));

            // Create enclosing secondary query element
            if (!query.equals(secondaryQuery)) {
                if (secondaryQuery != null) {
                    handler.endElement("", "", secondaryQuery);
                }
                secondaryQuery = query;
                handler.startElement("", "", secondaryQuery, null);
            }
            writeData(root, handler);
        }
        // Closes the last open group. With no deferred roots, no group was opened.
        if (secondaryQuery != null) {
            handler.endElement("", "", secondaryQuery);
        }

        handler.endElement("", "", "document");
    }
}
