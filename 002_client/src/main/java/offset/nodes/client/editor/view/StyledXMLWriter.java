/*
 * Re-serializes an XML string as indented, colored text by acting as its own SAX content handler
 * and lexical handler. startElement writes "<name" and the attributes but leaves the tag open.
 * Character data is buffered, and endElement either closes the tag as "/>" or flushes the text and
 * writes a closing tag. The fields afterStartElement, indent, buf and atStart carry this state
 * between callbacks. Each handler must therefore run in SAX event order on one instance.
 */
package offset.nodes.client.editor.view;

import java.io.IOException;
import java.io.StringReader;

import javax.swing.text.StyleConstants;
import javax.xml.parsers.SAXParserFactory;

import offset.nodes.client.editor.model.DummyContentHandler;
import offset.nodes.client.editor.model.XmlUtils;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * XMLWriter which use style from StyledDocumentWriter
 * 
 */
public class StyledXMLWriter extends DummyContentHandler implements
		ContentHandler {

	StyledDocumentWriter writer;

	/**
	 * True while the current start tag still lacks its ">", which lets endElement emit "/>" for an
	 * element with no content.
	 */
	boolean afterStartElement = false;

	/**
	 * Depth of the currently open elements; writeIndent writes one tab per level.
	 */
	int indent = 0;

	/**
	 * Text received since the last start or end tag; it is reset at both, so whitespace between
	 * sibling tags is dropped.
	 */
	StringBuilder buf = new StringBuilder();

	/**
	 * Suppresses the newline that writeIndent would otherwise put before the very first output.
	 */
	boolean atStart = true;

	public StyledXMLWriter(StyledDocumentWriter writer) {
		this.writer = writer;
	}

	public StyledXMLWriter(StyledDocumentWriter writer, String input)
			throws SAXException {
		this.writer = writer;
		parse(input);
	}

	/**
	 * Any failure, including a SAXException thrown by a handler, comes out wrapped in a new
	 * SAXException.
	 */
	public void parse(String input) throws SAXException {
		try {
			XMLReader reader = SAXParserFactory.newInstance().newSAXParser()
					.getXMLReader();
			// do not resolve external entities
			reader.setFeature(
					"http://xml.org/sax/features/external-general-entities",
					false);
			reader.setFeature(
					"http://xml.org/sax/features/external-parameter-entities",
					false);
			reader.setContentHandler(this);
			reader
					.setProperty("http://xml.org/sax/properties/lexical-handler",
							this);
			reader.parse(new InputSource(new StringReader(input)));
		} catch (Exception e) {
			throw new SAXException(e);
		}
	}

	@Override
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_ELEMENT);
		if (afterStartElement) {
			write(">");
		}
		// Nodes at depth 0 or 1 get an extra newline on top of writeIndent's, so they are
		// separated by a blank line; for example, a child of the root at indent 1 is preceded by
		// "\n\n\t". The first element is exempt through atStart.
		if (indent <= 1 && !atStart) {
			writeln();
		}
		writeIndent();
		write("<" + getName(uri, localName, qName));
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_NORMAL);

		// Incremented only after the tag is written, so children and text land one level deeper;
		// writeAttributes leaves the element color set for the ">" that closes this tag later.
		indent++;
		buf = new StringBuilder();
		afterStartElement = true;
		writeAttributes(atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// Decremented first so the closing tag lines up with its opening tag.
		indent--;
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_ELEMENT);
		// Still true only if no non-whitespace text, child or comment followed the start tag; for
		// example, "<a> </a>" is written as "<a/>".
		if (afterStartElement) {
			write("/>");
		} else {
			// writeText resets to the normal color, so the element color is set again for the
			// closing tag.
			writeText();
			StyleConstants.setForeground(writer.getAttributes(),
					StyledHTMLWriter.COLOR_ELEMENT);
			writeIndent();
			write("</" + getName(uri, localName, qName) + ">");
		}
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_NORMAL);
		buf = new StringBuilder();
		afterStartElement = false;
	}

	@Override
	public void characters(char[] ch, int start, int length)
			throws SAXException {
		// Whitespace alone leaves the start tag open, so an element holding only it stays empty.
		if (afterStartElement && !isSpace(new String(ch, start, length))) {
			write(">");
		}
		// Text can arrive in several chunks, so the whole buffer is tested; once it holds
		// non-whitespace, the start tag counts as closed.
		buf.append(ch, start, length);
		if (!isSpace(buf.toString())) {
			afterStartElement = false;
		}
	}

	/**
	 * Closes any open start tag, then writes the trimmed comment on its own indented line in the
	 * attribute color.
	 */
	@Override
	public void comment(char[] ch, int start, int length) throws SAXException {
		if (afterStartElement) {
			write(">");
		}
		afterStartElement = false;
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_ATTRIBUTE);
		writeIndent();
		write("<!--" + new String(ch, start, length).trim() + "-->");

		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_NORMAL);
	}

	/**
	 * Whitespace-only text writes nothing. Otherwise the trimmed text goes on its own line one
	 * level deeper than the current indent. For the root, endElement has already dropped indent to
	 * 0, so the text gets one tab and the closing tag none.
	 */
	public void writeText() throws SAXException {
		String text = buf.toString();
		if (isSpace(text)) {
			return;
		}
		if (afterStartElement) {
			write(">");
		}
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_TEXT);
		indent++;
		writeIndent();
		indent--;
		write(buf.toString().trim());
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_NORMAL);
		afterStartElement = false;
	}

	/**
	 * Returns true for an empty string.
	 */
	protected boolean isSpace(String value) {
		for (int i = 0; i < value.length(); i++) {
			if (!Character.isWhitespace(value.charAt(i))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * Uses qualified names and escapes each value through XmlUtils; it ends in the element color
	 * so the following ">" or "/>" matches the tag.
	 */
	protected void writeAttributes(Attributes atts) throws SAXException {
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_ATTRIBUTE);

		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getQName(i);
			String value = atts.getValue(i);
			write(" " + name + "=\"" + XmlUtils.attributeValueToXML(value)
					+ "\"");
		}
		StyleConstants.setForeground(writer.getAttributes(),
				StyledHTMLWriter.COLOR_ELEMENT);
	}

	/**
	 * Each line except the first output starts with a newline.
	 */
	protected void writeIndent() throws SAXException {
		if (!atStart) {
			writeln();
		}
		atStart = false;
		for (int i = 0; i < indent; i++) {
			write("\t");
		}

	}

	protected void writeln() throws SAXException {
		write("\n");
	}

	protected void write(String value) throws SAXException {

		try {
			writer.write(value.toCharArray(), 0, value.length());
		} catch (IOException ex) {
			throw new SAXException(ex);
		}

	}

	/**
	 * Uses only the qualified name; uri and localName are ignored.
	 */
	protected String getName(String uri, String localName, String qName) {
		return qName;
	}

}
