/*
 * Passes every SAX event unchanged to outputHandler, so a filter subclass overrides only the
 * events it alters and sends its own output through the same handler. The output handler has to be
 * set before the first event arrives, since each event method calls it directly and a null handler
 * throws a NullPointerException.
 */
package offset.nodes.server.servlet;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * A filter that passes every SAX event unchanged to its output handler. Subclasses override the
 * events they want to change and forward through the output handler.
 */
public class EmptyFilter implements XMLFilter {

    /**
     * Protected so subclasses can emit changed or extra events to the next handler in the chain.
     */
    protected ContentHandler outputHandler;

    public EmptyFilter() {
    }

    public ContentHandler getOutputHandler() {
        return outputHandler;
    }

    /**
     * Events go to whichever handler is set when they arrive, so the handler can be swapped
     * between documents.
     */
    public void setOutputHandler(ContentHandler outputHandler) {
        this.outputHandler = outputHandler;
    }

    public void setDocumentLocator(Locator locator) {
        outputHandler.setDocumentLocator(locator);
    }

    public void startDocument() throws SAXException {
        outputHandler.startDocument();
    }

    public void endDocument() throws SAXException {
        outputHandler.endDocument();
    }

    public void startPrefixMapping(String prefix, String uri) throws SAXException {
        outputHandler.startPrefixMapping(prefix, uri);
    }

    public void endPrefixMapping(String prefix) throws SAXException {
        outputHandler.endPrefixMapping(prefix);
    }

    /**
     * The same Attributes object is passed on; since SAX attributes are read-only, a subclass that
     * changes them must build a new object.
     */
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        outputHandler.startElement(uri, localName, qName, atts);
    }

    public void endElement(String uri, String localName, String qName) throws SAXException {
        outputHandler.endElement(uri, localName, qName);
    }

    /**
     * The window into the parser's buffer passes unchanged, and SAX only guarantees it during this
     * call.
     */
    public void characters(char[] ch, int start, int length) throws SAXException {
        outputHandler.characters(ch, start, length);
    }

    public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException {
        outputHandler.ignorableWhitespace(ch, start, length);
    }

    public void processingInstruction(String target, String data) throws SAXException {
        outputHandler.processingInstruction(target, data);
    }

    public void skippedEntity(String name) throws SAXException {
        outputHandler.skippedEntity(name);
    }
}
