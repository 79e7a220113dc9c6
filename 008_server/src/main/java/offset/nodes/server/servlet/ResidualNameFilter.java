/*
 * SAX filter that renames elements carrying the name-property attribute. Such an element is passed
 * on with that attribute's value as both its local and qualified name, an empty namespace, and the
 * attribute removed. Other elements pass through unchanged. A stack records the name chosen at
 * each start event so that the matching end event emits the same name.
 */
package offset.nodes.server.servlet;

import java.util.Stack;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class ResidualNameFilter extends EmptyFilter implements XMLFilter {
	
	class Name {
		
		String uri;
		
		String localName;
		
		String qName;
		
		public Name(String uri, String localName, String qName) {
			this.uri = uri;
			this.localName = localName;
			this.qName = qName;
		}

		public String getLocalName() {
			return localName;
		}

		public String getQName() {
			return qName;
		}

		public String getUri() {
			return uri;
		}
		
	}
	
	/**
	 * Holds one entry per open element. endElement pops it, which keeps start and end tags
	 * matching after renaming.
	 */
	Stack<Name> stack = new Stack<Name>();
	
	SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
		
	public ResidualNameFilter() {
		
	}

	@Override
	public void startElement(String uri, String localName, String qName, Attributes atts) throws SAXException {
		String nameProperty = atts.getValue(QName.NAME_PROPERTY.getLocalName());
		if (nameProperty != null) {
			// For example, an attribute value "chapter" yields an element named chapter with no
			// namespace.
			stack.push(new Name("", nameProperty, nameProperty));
			AttributesImpl attributes = new AttributesImpl(atts);
			// Removal works on a copy, because the incoming Attributes may be read-only.
			attributes.removeAttribute(atts.getIndex(QName.NAME_PROPERTY.getLocalName()));
			atts = attributes;
		} else {
			stack.push(new Name(uri, localName, qName));			
		}
		outputHandler.startElement(stack.peek().getUri(), stack.peek().getLocalName(), stack.peek().getQName(), atts);
	}

	@Override
	public void endElement(String uri, String localName, String qName) throws SAXException {
		Name name = stack.pop();
		outputHandler.endElement(name.getUri(), name.getLocalName(), name.getQName());
	}
	
}
