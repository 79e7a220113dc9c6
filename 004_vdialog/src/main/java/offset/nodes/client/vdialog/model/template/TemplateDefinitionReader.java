/*
 * Builds a Swing tree of template nodes from template definition XML by handling SAX events
 * itself. Each element's jcr:primaryType picks the action: a template starts the root, a template
 * node records its uuid, name and queries, and a folder, page or reference creates a child from
 * its own attributes plus that record and becomes current. Content elements under a page store
 * their uuids when they open. jcr:content keeps its jcr:data, which the closing sample,
 * transformation, editor transformation or style sheet element copies into the page's
 * TemplateEditorResult. After a parse error, getRoot holds whatever was built, or null.
 */
package offset.nodes.client.vdialog.model.template;

import java.io.StringReader;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.xml.parsers.SAXParserFactory;

import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.virtual.model.jcr.QName;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

public class TemplateDefinitionReader implements ContentHandler
{
	/**
	 * root is set by the template element; current is the node new children attach to and content
	 * elements write into.
	 */
	DefaultMutableTreeNode root, current;
	AbstractTemplateNode currentNode;
	/**
	 * Last template node element seen; folders, pages and references take their uuid, query and
	 * secondary queries from it, so it must come before them in the XML.
	 */
	TemplateNodeNode templateNode;
	/**
	 * jcr:data of the last jcr:content element, read by the next closing content element.
	 */
	String data;
	NodeTypes types;

	/**
	 * Holds a template node element's attributes until the folder, page or reference beneath it is
	 * built.
	 */
	class TemplateNodeNode
	{
		String uuid, name, query;

		String[] secondaryQueries;

		public String getName()
		{
			return this.name;
		}

		public void setName(String name)
		{
			this.name = name;
		}

		public String getUuid()
		{
			return this.uuid;
		}

		public void setUuid(String uuid)
		{
			this.uuid = uuid;
		}

		public String getQuery()
		{
			return this.query;
		}

		public void setQuery(String query)
		{
			this.query = query;
		}

		public String[] getSecondaryQueries()
		{
			return this.secondaryQueries;
		}

		public void setSecondaryQueries(String[] secondaryQueries)
		{
			this.secondaryQueries = secondaryQueries;
		}
	}

	public TemplateDefinitionReader(NodeTypes types)
	{
		this.types = types;
	}

	/**
	 * Parses the whole string synchronously with this object as handler, so getRoot is ready when
	 * parse returns; failures are printed, not thrown.
	 */
	public void parse(String templateDefinitions)
	{
		try
		{
			SAXParserFactory factory = SAXParserFactory.newInstance();
			// do not resolve external entities or DTDs
			factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			XMLReader reader = factory.newSAXParser().getXMLReader();
			reader.setContentHandler(this);
			reader.parse(new InputSource(new StringReader(templateDefinitions)));
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public DefaultMutableTreeNode getRoot()
	{
		return this.root;
	}

	/**
	 * Matching uses the qualified name exactly as written, so elements must use the literal
	 * prefixes nodes: and jcr:.
	 */
	String getName(String uri, String localName, String qName)
	{
		return qName;
	}

	/**
	 * Returns null when the attribute is absent.
	 */
	String getAttribute(Attributes atts, String name)
	{
		return atts.getValue("", name);
	}

	/**
	 * Text content is ignored; content arrives only through the jcr:data attribute of jcr:content.
	 */
	public void characters(char[] ch, int start, int length) throws SAXException
	{
	}

	public void endDocument() throws SAXException
	{
	}

	/**
	 * The closing content elements assume current holds a PageNode with its page already set. The
	 * closing template node element (nodes:root or nodes:templateNodeChild) climbs back from the
	 * folder, page or reference its representation opened, so the next sibling is added beside it.
	 */
	public void endElement(String uri, String localName, String qName) throws SAXException
	{
		String name = getName(uri, localName, qName);

		if ((name.equals("nodes:root") || name.equals("nodes:templateNodeChild"))
			&& this.current.getUserObject() instanceof AbstractTemplateNode)
			this.current = (DefaultMutableTreeNode) this.current.getParent();
		else if (name.equals("nodes:sample"))
		{
			// The page was created by createPage, which sets its TemplateEditorResult; data is the
			// value from the preceding jcr:content.
			PageNode page = (PageNode) this.current.getUserObject();
			page.getPage().setSampleHtml(this.data);
		}
		else if (name.equals("nodes:transformation"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.getPage().setStyleSheet(this.data);
		}
		else if (name.equals("nodes:editorTransformation"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.getPage().setEditorStyleSheet(this.data);
		}
		else if (name.equals("nodes:styleSheet"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.getPage().setCascadingStyleSheet(this.data);
		}
	}

	public void endPrefixMapping(String prefix) throws SAXException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void ignorableWhitespace(char[] ch, int start, int length) throws SAXException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void processingInstruction(String target, String data) throws SAXException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void setDocumentLocator(Locator locator)
	{
	}

	public void skippedEntity(String name) throws SAXException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}

	public void startDocument() throws SAXException
	{
	}

	/**
	 * The template's uuid and name come from its own element.
	 */
	protected TemplateNode createTemplate(Attributes atts)
	{
		TemplateNode template = new TemplateNode();
		template.setUuid(getAttribute(atts, "jcr:uuid"));
		template.setName(getAttribute(atts, "nodes:name"));
		return template;
	}

	/**
	 * nodes:secondaryQuery is optional and is split into an array by StringArrayConverter; when it
	 * is absent the array stays null.
	 */
	protected void setTemplateNode(Attributes atts)
	{
		templateNode = new TemplateNodeNode();
		templateNode.setUuid(getAttribute(atts, "jcr:uuid"));
		templateNode.setName(getAttribute(atts, "nodes:name"));
		templateNode.setQuery(getAttribute(atts, "nodes:primaryQuery"));
		String query;

		if ((query = getAttribute(atts, "nodes:secondaryQuery")) != null)
		{
			StringArrayConverter sa = new StringArrayConverter(query);
			templateNode.setSecondaryQueries(sa.toArray());
		}
	}

	/**
	 * Combines the enclosing template node's uuid and query with the representation element's own
	 * attributes, whose jcr:uuid becomes the representation uuid. A nodes:nodeType name is turned
	 * into a QName string through the namespace registry and looked up in types.
	 */
	protected FolderNode createFolder(Attributes atts)
	{
		FolderNode folder = new FolderNode();
		folder.setUuid(this.templateNode.getUuid());
		folder.setQuery(this.templateNode.getQuery());
		folder.setRepresentationUuid(getAttribute(atts, "jcr:uuid"));
		String nodeTypeName = getAttribute(atts, "nodes:nodeType");

		if (nodeTypeName != null)
			folder
				.setNodeType(this.types
					.get(QName.valueOf(SimpleNamespaceRegistry.getInstance().toQNameString(
						nodeTypeName))));

		// jcr:primaryType here is nodes:virtualFolder, since startElement chose this method by
		// that value.
		folder.setType(getAttribute(atts, "jcr:primaryType"));
		folder.setName(getAttribute(atts, "nodes:name"));
		folder.setNameProperty(getAttribute(atts, "nodes:nameProperty"));
		return folder;
	}

	protected PageNode createPage(Attributes atts)
	{
		PageNode page = new PageNode();
		page.setUuid(this.templateNode.getUuid());
		page.setQuery(this.templateNode.getQuery());
		page.setRepresentationUuid(getAttribute(atts, "jcr:uuid"));
		String nodeTypeName = getAttribute(atts, "nodes:nodeType");

		if (nodeTypeName != null)
			page
				.setNodeType(this.types
					.get(QName.valueOf(SimpleNamespaceRegistry.getInstance().toQNameString(
						nodeTypeName))));

		// A fresh editor result receives the secondary queries now and its content later, from
		// endElement.
		page.setPage(new TemplateEditorResult());
		page.getPage().setSecondaryQueries(this.templateNode.getSecondaryQueries());
		page.setType(getAttribute(atts, "jcr:primaryType"));
		page.setName(getAttribute(atts, "nodes:name"));
		page.setNameProperty(getAttribute(atts, "nodes:nameProperty"));
		// The page is residual when its name property equals the local name of
		// QName.NAME_PROPERTY.
		page.setResidual(QName.NAME_PROPERTY.getLocalName().equals(page.getNameProperty()));
		return page;
	}

	protected TemplateReferenceNode createTemplateReference(Attributes atts)
	{
		TemplateReferenceNode reference = new TemplateReferenceNode();
		reference.setUuid(this.templateNode.getUuid());
		reference.setQuery(this.templateNode.getQuery());
		reference.setRepresentationUuid(getAttribute(atts, "jcr:uuid"));
		String nodeTypeName = getAttribute(atts, "nodes:nodeType");

		if (nodeTypeName != null)
			reference
				.setNodeType(this.types
					.get(QName.valueOf(SimpleNamespaceRegistry.getInstance().toQNameString(
						nodeTypeName))));

		// The referenced template's path comes from nodes:reference.
		reference.setTemplatePath(getAttribute(atts, "nodes:reference"));
		return reference;
	}

	public void startElement(String uri, String localName, String qName, Attributes atts)
			throws SAXException
	{
		// Every element must carry jcr:primaryType, because equals is called on it before any name
		// check.
		String type = getAttribute(atts, "jcr:primaryType");
		DefaultMutableTreeNode child;

		// A template element starts a new root; the following folders, pages and references attach
		// beneath it.
		if (type.equals("nodes:template"))
			this.current = this.root = new DefaultMutableTreeNode(createTemplate(atts));
		else if (type.equals("nodes:templateNode"))
			setTemplateNode(atts);
		else if (type.equals("nodes:virtualFolder"))
		{
			// Folders, pages and references descend into the new child; the end of their template
			// node element moves back up.
			child = new DefaultMutableTreeNode(createFolder(atts));
			this.current.add(child);
			this.current = child;
		}
		else if (type.equals("nodes:virtualPage"))
		{
			child = new DefaultMutableTreeNode(createPage(atts));
			this.current.add(child);
			this.current = child;
		}
		else if (type.equals("nodes:templateReference"))
		{
			child = new DefaultMutableTreeNode(createTemplateReference(atts));
			this.current.add(child);
			this.current = child;
		}
		else if (getName(uri, localName, qName).equals("nodes:sample"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.setSampleUuid(getAttribute(atts, "jcr:uuid"));
		}
		else if (getName(uri, localName, qName).equals("nodes:styleSheet"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.setCssUuid(getAttribute(atts, "jcr:uuid"));
		}
		else if (getName(uri, localName, qName).equals("nodes:body"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.setCssBodyUuid(getAttribute(atts, "jcr:uuid"));
		}
		else if (getName(uri, localName, qName).equals("nodes:transformation"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.setTransformationUuid(getAttribute(atts, "jcr:uuid"));
		}
		else if (getName(uri, localName, qName).equals("nodes:editorTransformation"))
		{
			PageNode page = (PageNode) this.current.getUserObject();
			page.setEditorTransformationUuid(getAttribute(atts, "jcr:uuid"));
		}
		else if (getName(uri, localName, qName).equals("jcr:content"))
			this.data = getAttribute(atts, "jcr:data");
	}

	public void startPrefixMapping(String prefix, String uri) throws SAXException
	{
		throw new UnsupportedOperationException("Not supported yet.");
	}
}
