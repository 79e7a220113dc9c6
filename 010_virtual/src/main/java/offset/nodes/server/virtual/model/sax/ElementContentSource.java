package offset.nodes.server.virtual.model.sax;

import java.util.Iterator;
import java.util.Properties;

import javax.jcr.RepositoryException;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * <p>
 * ElementContentSource generates a sequence of SAX processor events for
 * the creation of a structured document. The element name and attributes
 * are set explicitly.
 * </p>
 * 
 */

public class ElementContentSource implements SAXContentSource {

	String elementName;
	Properties attributes;
	ContentHandler contentHandler = null;

	/**
	 * Constructor taking the root name.
	 * 
	 * @param elementName
	 *            Name of the root element
	 * @param attributes
	 *            Attributes for the root element
	 */
	public ElementContentSource(String elementName, Properties attributes) {
		this.elementName = elementName;
		this.attributes = attributes;
	}

	/**
	 * {@inheritDoc}
	 */
	public void setContentHandler(ContentHandler contentHandler) {
		this.contentHandler = contentHandler;
	}

	/**
	 * {@inheritDoc}
	 */
	public void writeContent() throws RepositoryException, SAXException {

		// Without a handler or name nothing is emitted, not even document events.
		if ((contentHandler == null) || (elementName == null))
			return;

		AttributesImpl atts = new AttributesImpl();
		// Throws NullPointerException if the attributes were null; an empty Properties gives an
		// element without attributes.
		Iterator i = attributes.keySet().iterator();
		while (i.hasNext()) {
			String key = (String) i.next();
			String value = attributes.getProperty(key);
			QNameToSAX converter = new QNameToSAX(key);
			atts.addAttribute(converter.getUri(),converter.getLocalName(),converter.getQName(),"CDATA", value);
		}
		contentHandler.startDocument();
		QNameToSAX converter = new QNameToSAX(elementName);
		contentHandler.startElement(converter.getUri(),converter.getLocalName(),converter.getQName(),atts);
		// Emits a single empty element, so the document holds only the root.
		contentHandler.endElement(converter.getUri(),converter.getLocalName(),converter.getQName());
		contentHandler.endDocument();
	}
}
