package offset.nodes.client.virtual.model.jcr;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

import offset.nodes.client.model.DummyContentHandler;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Prints SAX events as XML text. Names, attribute values and characters are written as they come,
 * so callers escape them beforehand (e.g. with XmlCharacterFilter). Each event is written to the
 * stream at once, in the platform default charset, which the XML declaration names.
 */
public class PrintHandler extends DummyContentHandler implements ContentHandler {

    OutputStream out;
    Charset charset = Charset.defaultCharset();

    /**
     * Prints to System.out.
     */
    public PrintHandler() {
        this(System.out);
    }

    public PrintHandler(OutputStream out) {
        this.out = out;
    }

    /**
     * Writes the text to the stream; an I/O failure becomes a SAXException.
     */
    protected void print(String text) throws SAXException {
        try {
            out.write(text.getBytes(charset));
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    @Override
    public void startDocument() throws SAXException {
        // The declared encoding is the one print uses, so a parser decodes the bytes as written.
        print("<?xml version=\"1.0\" encoding=\"" + charset.name() + "\"?>\n");
    }

    /**
     * Flushes the stream but leaves it open.
     */
    @Override
    public void endDocument() throws SAXException {
        try {
            // Not closed, since the default stream is System.out.
            out.flush();
        } catch (IOException e) {
            throw new SAXException(e);
        }
    }

    /**
     * Attributes may be null, as SaxUtil passes for elements without any.
     */
    @Override
    public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
        StringBuilder buf = new StringBuilder();
        // qName, as in endElement, so prefixes are kept and start and end tags match.
        buf.append('<').append(qName);
        if (atts != null) {
            for (int i = 0; i < atts.getLength(); i++) {
                // Each value goes between double quotes as it is; it must not contain a double
                // quote itself.
                buf.append(' ').append(atts.getQName(i)).append("=\"").append(atts.getValue(i)).append('"');
            }
        }
        buf.append('>');
        print(buf.toString());
    }

    /**
     * Every element gets an end tag, also an empty one, so the output stays valid HTML as well.
     */
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        print("</" + qName + ">");
    }

    @Override
    public void characters(char[] ch, int start, int length) throws SAXException {
        // A text run may arrive in several calls; each part is printed as it comes.
        print(new String(ch, start, length));
    }
}
