package offset.nodes.client.vdialog.model;

import java.awt.Color;

import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

/**
 * The PrintDocumentHandler prints out the parsed SAX stream
 * as structured, colored text into a document.
 */
public class PrintDocumentHandler implements ContentHandler {

    /** Color of an element name that should be used for textual representation. */
    public static final Color COLOR_ELEMENT   = Color.BLUE;
    /** Color of an attribute name that should be used for textual representation. */
    public static final Color COLOR_ATTRIBUTE = Color.BLACK;
    /** Color of text contents that should be used for textual representation. */
    public static final Color COLOR_TEXT      = Color.GRAY;

    /** Current identation level. */
    int level = 0;
    /** Flag if an characters() event occurred. */
    boolean afterCharacters = false;
    /** Flag if an startElement() event occurred. */
    boolean afterStartElement = false;

    /**
     * Target document that all output is appended to; every print goes to its current end.
     */
    Document out = null;
    
    /** Indent for multilevel documents. */
    private String indent = "  ";

    /**
     * Shared style for every insert; setColor mutates it, so the color stays in effect until the
     * next setColor call.
     */
    SimpleAttributeSet attributes = new SimpleAttributeSet();

    /**
     * Creates the PrintDocumentHandler.
     */
    public PrintDocumentHandler(Document out, String indent) {
        
        this.out = out;
        this.indent = indent;
        
    }

    /**
     * Creates the PrintDocumentHandler.
     */
    public PrintDocumentHandler(Document out) {
        
        this.out = out;
        
    }

    protected void setColor(Color color) {
        
        StyleConstants.setForeground(attributes, color);
        
    }

    protected void print(String s) {

        try {
            
            // Always appends at the end, so output order equals call order.
            out.insertString(out.getLength(), s, attributes);
            
        } catch(Exception e) {
            
            // Insert failures are only logged; the text is dropped and parsing continues.
            e.printStackTrace();
            
        }
        
    }
    
    /**
     * Prints the indent.
     */
    protected void printIndent() {
        // Writes the indent string once per level, e.g. level 2 with the default "  " gives four
        // spaces.
        for (int i = 0; i < level; i++) {
            print(indent);
        }
    }

    /**
     * Prints a string followed by a line break.
     * @param str the string to print out.
     */
    protected void println(String str) {
        print(str + "\n");
    }

    /**
     * Writes a byte array as string to the document.
     */
    protected void write(byte[] buf, int start, int length) {
        
        // Decodes with the platform default charset.
        String value = new String(buf, start, length);
        print(value);
        
    }

    /**
     * Receive notification of the beginning of an element.
     * @param namespaceURI - The Namespace URI, or the empty string if the element has no Namespace 
     *                        URI or if Namespace processing is not being performed.
     * @param localName - The local name (without prefix), or the empty string if Namespace processing 
     *                     is not being performed.
     * @param qName - The qualified name (with prefix), or the empty string if qualified names are not 
     *                available.
     * @param atts - The attributes attached to the element. If there are no attributes, it shall be an 
     *                empty Attributes object.
     */
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) 
            throws SAXException {
        // set color for element
        setColor(COLOR_ELEMENT);

        // print element
        if (afterStartElement)
            print(">");
        // The first element and any element named "document" start on the current line instead of
        // a new one.
        if (!qName.equals("document") && level != 0)
            println("");

        printIndent();
        print("<" + qName);
        // With a non-null but empty Attributes, a line break is still printed after the name and
        // no attributes follow.
        if (atts != null) {
            // Attributes are indented one level deeper than their element, then the level is
            // restored.
            level++;
            println("");

            for (int i = 0; i < atts.getLength(); i++) {
                printIndent();

                // print attributes
                setColor(COLOR_ATTRIBUTE);
                print(" " + atts.getQName(i) + "=\"");
                setColor(COLOR_TEXT);
                print(atts.getValue(i));
                setColor(COLOR_ATTRIBUTE);
                // The last attribute's closing quote gets no line break, so the ">" or "/>"
                // follows directly on that line.
                if (i < atts.getLength() - 1)
                    println("\"");
                else
                    print("\"");
            }

            level--;
        }

        // Children are indented one level below this element until endElement decrements it again.
        level++;
        afterStartElement = true;
        afterCharacters = false;
    }

    /**
     * Receive notification of character data.
     * @param ch - The characters from the XML document.
     * @param start - The start position in the array.
     * @param length - The number of characters to read from the array.
     */
    public void characters(char[] ch, int start, int length) 
            throws SAXException {
        String value = new String(ch, start, length);
        // The pending start tag is closed here, on its own indented line, before the text.
        if (afterStartElement) {
            printIndent();
            print(">");
        }
        setColor(COLOR_TEXT);
        print(value);
        afterCharacters = true;
        afterStartElement = false;
    }

    /**
     * End the document.
     */
    public void endDocument() 
            throws SAXException {
    }

    /**
     * End an element.
     * @param namespaceURI - The Namespace URI, or the empty string if the element has no Namespace 
     *                        URI or if Namespace processing is not being performed.
     * @param localName - The local name (without prefix), or the empty string if Namespace processing 
     *                     is not being performed.
     * @param qName - The qualified name (with prefix), or the empty string if qualified names are not 
     *                available.
     */
    public void endElement(String namespaceURI, String localName, String qName) 
            throws SAXException {
        // Decrement first so the closing tag lines up with its start tag.
        level--;
        setColor(COLOR_ELEMENT);
        // No child and no text since the start tag, so it is closed as an empty element.
        if (afterStartElement)
            print("/>");
        else {
            println("");
            printIndent();
            print("</" + qName + ">");
        }
        afterCharacters = false;
        afterStartElement = false;
    }

    /**
     * End the scope of a prefix-URI mapping.
     * @param prefix - The prefix that was being mapping.
     */
    public void endPrefixMapping(String prefix) 
            throws SAXException {
    }

    /**
     * Receive notification of ignorable whitespace in element content.
     * @param ch - The whitespace characters.
     * @param start - The start position in the array.
     * @param length - The number of characters to read from the array.
     */
    public void ignorableWhitespace(char[] ch, int start, int length) 
            throws SAXException {
    }

    /**
     * Receive notification of a processing instruction.
     * @param target - The processing instruction target.
     * @param data - The processing instruction data, or null if none is supplied.
     */
    public void processingInstruction(String target, String data) 
            throws SAXException {
    }

    /**
     * Receive an object for locating the origin of SAX document events.
     * @param locator - An object that can return the location of any SAX document event.
     */
    public void setDocumentLocator(Locator locator) {
    }

    /**
     * Receive notification of a skipped entity.
     * @param name - The name of the skipped entity.
     */
    public void skippedEntity(String name) 
            throws SAXException {
    }

    /**
     * Receive notification of the beginning of the document.
     */
    public void startDocument() 
            throws SAXException {
    }

    /**
     * Begin the scope of a prefix-URI mapping.
     * @param prefix - The prefix being mapping.
     * @param uri - The Namespace URI the prefix is mapping to.
     */
    public void startPrefixMapping(String prefix, String uri) 
            throws SAXException {
    }

    /**
     * Sets the indent.
     * @param indent The indent to set.
     */
    public void setIndent(String indent) {
        this.indent = indent;
    }

}
