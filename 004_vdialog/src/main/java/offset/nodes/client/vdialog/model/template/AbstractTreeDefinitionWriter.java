/*
 * Base for writers that turn a template tree into SAX events on a ContentHandler. print wraps the
 * subclass's printNode between startDocument and endDocument. Subclasses emit markup through the
 * startElement, endElement, characters and addAttribute helpers, which pass an empty namespace URI
 * and local name and use only the qualified name. Character data goes through an
 * XmlCharacterFilter wrapped around the same handler, so text and element events reach one sink.
 */
package offset.nodes.client.vdialog.model.template;

import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.XmlCharacterFilter;
import offset.nodes.client.virtual.model.jcr.QName;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public abstract class AbstractTreeDefinitionWriter
{
	ContentHandler handler;
	XmlCharacterFilter filter;

	public AbstractTreeDefinitionWriter(ContentHandler handler)
	{
		this.handler = handler;
		this.filter = new XmlCharacterFilter(handler);
	}

	protected void characters(char[] chars, int start, int length) throws SAXException
	{
		this.filter.characters(chars, start, length);
	}

	protected void endElement(String name) throws SAXException
	{
		this.handler.endElement("", "", name);
	}

	public void print(DefaultMutableTreeNode definition) throws Exception
	{
		this.handler.startDocument();
		printNode(definition);
		this.handler.endDocument();
	}

	protected abstract void printNode(DefaultMutableTreeNode definition) throws Exception;

	protected void startElement(String name, Attributes atts) throws SAXException
	{
		this.handler.startElement("", "", name, atts);
	}

	/**
	 * Builds "prefix:local" from the prefix the shared namespace registry holds for the name's
	 * URI; for example, a name whose URI maps to prefix nodes and whose local name is page gives
	 * nodes:page.
	 */
	protected String toPrefixName(QName name) throws Exception
	{
		String prefixName = SimpleNamespaceRegistry.getInstance()
			.getPrefix(name.getNamespaceURI()) + ":" + name.getLocalName();
		return prefixName;
	}

	protected void addAttribute(AttributesImpl atts, String name, String value)
	{
		atts.addAttribute("", "", name, "CDATA", value);
	}
}
