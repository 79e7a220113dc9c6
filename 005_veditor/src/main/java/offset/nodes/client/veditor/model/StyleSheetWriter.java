/*
 * Turns a Swing text element tree into the text of an XSLT stylesheet, using the DataModel to
 * decide which elements are bound to repository data. The constructor does all the work: it walks
 * the tree from the root element, and each data element becomes a named xsl:template stored as a
 * string in the templates list. Each template's path also registers its namespace prefixes. The
 * walk recurses through addChildren, buildDataElement, buildConditionElement and addTemplate.
 * write(PrintStream) then only prints the stylesheet header, the collected namespace declarations
 * and the stored templates, so it must be called after construction and may be called repeatedly.
 */
package offset.nodes.client.veditor.model;

import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Iterator;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.model.XmlUtils;
import offset.nodes.client.model.SimpleNamespaceRegistry;

/**
 * Writes a Style Sheet from the document data
 */
public class StyleSheetWriter {

	/**
	 * The document that is to be turned into a template
	 */
	Element styleSheet;

	/**
	 * List of all templates as Strings
	 */
	ArrayList templates = new ArrayList();

	/**
	 * Template names
	 */
	HashSet templateNames = new HashSet();

	/**
	 * List of all namespace prefixes used
	 */
	Namespaces namespaces = new Namespaces();

	/**
	 * Printed by write as the href of the single xsl:import, so named templates such as value-of
	 * that are called but not generated here are expected to come from that imported sheet.
	 */
	public static final String NAME_BASIC_STYLESHEET = "template-basic.xsl";

	/**
	 * Write a stylesheet to use for editor or publishing.
	 */
	boolean editorMode = false;

	/**
	 * The data model used to read the document
	 */
	DataModel model;

	/**
	 * Delegates with editorMode false, so components get their writePageContent call and icon
	 * images are written as ordinary elements.
	 */
	public StyleSheetWriter(Element styleSheet, DataModel model)
			throws BadLocationException {
		this(styleSheet, false, model);
		this.model = model;
	}

	/**
	 * Contruct a new instance with the document to be printed to the xsl
	 * stylesheet.
	 * 
	 * @param styleSheet
	 * @throws BadLocationException
	 */
	public StyleSheetWriter(Element styleSheet, boolean editorMode,
			DataModel model) throws BadLocationException {
		// Set first because isData, getData and every helper the constructor calls below read this
		// field.
		this.model = model; // main sets it again.
		this.styleSheet = styleSheet;
		this.editorMode = editorMode;
		// Indentation depth; print turns each level into four spaces.
		int level = 1;

		// A data-bound root gets a "/" template that only applies templates to its query, plus one
		// named template for the query path. For example, data "a:b[1]/c" gives path "a:b/c",
		// registers prefix "a" and yields the template name "a_b.c".
		if (model.isData(styleSheet)) {
			templates
					.add(println(
							level,
							"<xsl:template match=\"/\" ><xsl:apply-templates select=\""
									+ model.getData(styleSheet)
									+ "\"/></xsl:template>"));
			String path = toPath(model.getData(styleSheet));
			namespaces.register(path);
			addTemplate(createName(path), styleSheet, path);

		} else {
			// A root without data is inlined into the "/" template, with its children one level
			// deeper and an empty starting element path.
			StringBuilder buf = new StringBuilder();
			buf.append(println(level, "<xsl:template match=\"/\">"));
			buf.append(addChildren(styleSheet, level + 1, ""));
			buf.append(println(level, "</xsl:template>"));
			templates.add(buf.toString());
		}
	}

	/**
	 * Helper class to handle all used name spaces when printing.
	 */
	class Namespaces {

		public Namespaces() {
			prefixes.add("jcr");
		}

		/** All prefixes used */
		HashSet prefixes = new HashSet();

		/**
		 * Register the prefixes used in the path.
		 * 
		 * @param qName
		 */
		public void register(String qName) {
			// Each step has a leading "@" removed, and the text before its first colon counts as a
			// prefix; for example "x:a/@nt:title" registers "x" and "nt". Steps without a colon
			// add nothing, and duplicates collapse in the set.
			String[] names = qName.split("/");
			for (int i = 0; i < names.length; i++) {
				if (names[i].startsWith("@")) {
					names[i] = names[i].substring(1);
				}
				int end = -1;
				if ((end = names[i].indexOf(":")) >= 0) {
					prefixes.add(names[i].substring(0, end));
				}
			}

		}

		/**
		 * Write all prefixes used.
		 * 
		 * @return
		 */
		public String write() {
			StringBuilder buf = new StringBuilder();
			SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
			Iterator i = prefixes.iterator();
			while (i.hasNext()) {
				String prefix = (String) i.next();
				// Prefixes unknown to the registry still get a declaration, so the emitted
				// stylesheet stays namespace-well-formed.
				String uri = namespaces.getURI(prefix);
				if (uri == null) {
					uri = "http://anywhere/anything";
				}
				buf.append(" xmlns:" + prefix + "=\"" + uri + "\"");
			}
			// Always declared, whether or not any template uses the repo prefix; the xalan scheme
			// binds it as a Xalan Java extension namespace.
			buf.append(" xmlns:repo=\"xalan://offset.nodes.server.model."
					+ "RepositoryUtils\"");
			return buf.toString();
		}
	}

	/**
	 * Checks direct children only, not deeper descendants.
	 */
	protected boolean hasDataChildren(Element e) {
		for (int i = 0; i < e.getElementCount(); i++) {
			if (model.isData(e.getElement(i))) {
				return true;
			}
		}
		return false;
	}

	protected String print(int level, String msg) {
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < level; i++) {
			buf.append("    ");
		}
		buf.append(msg);
		return buf.toString();
	}

	protected String println(int level, String msg) {
		return print(level, msg) + "\n";
	}

	/**
	 * The comment holding the element's text is inserted at the start of the buffer, ahead of
	 * everything written so far. StyleSheetReader keeps the last comment it sees and copies it
	 * into its html when it meets the value-of call.
	 */
	protected void addLeaf(StringBuilder buf, int level, Element child)
			throws BadLocationException {
		buf.insert(0, println(level, "<!--" + toText(model.getContent(child))
				+ "-->"));
		buf.append(println(level, "<xsl:call-template name=\"value-of\">"));
		buf.append(println(level + 1,
				"<xsl:with-param name=\"input\" select=\".\"/>"));
		buf.append(println(level, "</xsl:call-template>"));
	}

	/**
	 * Add all template children to the current buffer
	 * 
	 * @param e
	 *            element
	 * @param level
	 *            formatting level
	 * @param currentElementPath
	 *            the current full path to the element
	 * @throws BadLocationException
	 */
	protected String addChildren(Element e, int level,
			String currentElementPath) throws BadLocationException {
		// Callers pass level+1 for implied children, so this decrement keeps implied wrappers from
		// adding indentation.
		if (e.getName().equals(HTML.Tag.IMPLIED.toString())) {
			level--; // do not increase level for toplevel implieds.
		}
		StringBuilder buf = new StringBuilder();
		// Remembers the data name of the previous sibling, so a run of adjacent siblings bound to
		// the same data emits only one for-each; any non-data sibling resets it.
		String lastDataName = null;
		for (int i = 0; i < e.getElementCount(); i++) {
			Element child = e.getElement(i);
			if (child.getName().equals(HTML.Tag.CONTENT.toString())) {
				if (!isValidContent(child)) {
					continue;
				}

				// don't create a call template for leafs with data children
				// or for content
				// except they are explicitly defined as data nodes
				boolean childrenHaveData = hasDataChildren(e);
				// An implied paragraph directly under a data element counts as having data, since
				// the data marker sits on its parent.
				boolean parentHasData = model.isData(e)
						|| (e.getName().equals(HTML.Tag.IMPLIED.toString()) && model
								.isData(e.getParentElement()));
				// Content becomes a value-of leaf only when its parent is data-bound and either no
				// sibling is data or the content itself is data; otherwise it is plain text or
				// inline data.
				if (parentHasData && (!childrenHaveData || model.isData(child))) {
					addLeaf(buf, level, child);
				} else if (!isInlineData(child)) {
					buf.append(println(level, toText(model.getContent(child))));
				} else {
					// Inline data is a content run whose HTML.Tag attribute holds an n-data value;
					// it gets a for-each over the last path step and a separate inline template.
					String dataName = getInlineData(child);
					if (lastDataName == null || !lastDataName.equals(dataName)) {
						String path = currentElementPath + "/"
								+ lastPathComponent(dataName);
						// A secondary query root keeps its full query as the path instead of being
						// appended to the current path.
						if (DataModel.isSecondaryQueryRoot(dataName)) {
							path = dataName;
						}
						namespaces.register(path);
						String name = createName(path);
						buf.append(println(level,
								"<xsl:for-each select=\""
										+ lastPathComponent(dataName) + "\">"));
						buf.append(println(level + 1,
								"<xsl:call-template name=\"" + name + "\"/>"));
						buf.append(println(level, "</xsl:for-each>"));
						addInlineTemplate(name, child, path);
						lastDataName = dataName;
					}
				}
			} else if (model.isData(child)) {
				String dataName = model.getData(child);
				// An element holding a descendant with the same data name is written as an xsl:if
				// wrapper rather than a for-each, and it leaves lastDataName unchanged.
				if (hasDescendant(child, dataName)) {
					buf.append(buildConditionElement(child, level,
							currentElementPath, dataName));
				} else if (lastDataName == null
						|| !lastDataName.equals(dataName)) {
					buf.append(buildDataElement(child, level,
							currentElementPath, dataName));
					lastDataName = dataName;
					// skip empty non-data span elements.
					if (child.getName().equals(HTML.Tag.SPAN.toString())) {
						// For a data span, the loop also skips the next two siblings, which are
						// never inspected.
						i = i + 2;
					}
				}
			} else {
				if (child.getName().equals(HTML.Tag.IMPLIED.toString())) {
					buf.append(addChildren(child, level + 1, currentElementPath));
					lastDataName = null;
				} else if (editorMode && isIconImage(child)) {
					addLeaf(buf, level, child);
					lastDataName = null;
				} else {
					buf.append(buildNonDataElement(child, level,
							currentElementPath));
					lastDataName = null;
				}
			}
		}
		return buf.toString();
	}

	/**
	 * For example, currentElementPath "a:b" and dataName "x/y:z" give path "a:b/y:z", select "y:z"
	 * and the template name "a_b.y_z". A secondary query root instead selects its whole query.
	 */
	protected String buildDataElement(Element child, int level,
			String currentElementPath, String dataName)
			throws BadLocationException {
		StringBuilder buf = new StringBuilder();
		// construct xpath for call template
		String path = null;
		if (DataModel.isSecondaryQueryRoot(dataName)) {
			// secondary query
			path = dataName;
			buf.append(println(level, "<xsl:for-each select=\"" + path + "\">"));
		} else {
			// relative element path
			path = currentElementPath + "/" + lastPathComponent(dataName);
			buf.append(println(level, "<xsl:for-each select=\""
					+ lastPathComponent(path) + "\">"));
		}
		namespaces.register(path);
		// create named call-template and save name
		String name = createName(path);
		buf.append(println(level + 1, "<xsl:call-template name=\"" + name
				+ "\"/>"));
		// Nested templates are added to the list while this template is still being built, so
		// inner templates appear in the output before the ones that call them.
		addTemplate(name, child, path);
		buf.append(println(level, "</xsl:for-each>"));
		return buf.toString();
	}

	protected String buildConditionElement(Element child, int level,
			String currentElementPath, String dataName)
			throws BadLocationException {
		StringBuilder buf = new StringBuilder();
		buf.append(println(level,
				"<xsl:if test=\"" + lastPathComponent(dataName) + "\">"));
		// The attributes are copied so that removing n-data does not alter the document element
		// itself.
		SimpleAttributeSet atts = new SimpleAttributeSet(child.getAttributes());
		atts.removeAttribute("n-data");
		buf.append(println(level, model.getStartTag(atts)));
		buf.append(addChildren(child, level + 1, currentElementPath));
		buf.append(println(level, model.getEndTag(child)));
		buf.append(println(level, "</xsl:if>"));
		return buf.toString();
	}

	protected String buildNonDataElement(Element child, int level,
			String currentElementPath) throws BadLocationException {
		StringBuilder buf = new StringBuilder();
		buf.append(println(level, model.getStartTag(child)));
		buf.append(addChildren(child, level + 1, currentElementPath));
		buf.append(println(level, model.getEndTag(child)));
		return buf.toString();
	}

	/**
	 * Does the element contain data elements with the given path?
	 * 
	 * @param e
	 *            Element
	 * @param dataName
	 *            the data path to look for
	 */
	protected boolean hasDescendant(Element e, String dataName) {
		// Depth-first search over all descendants that stops at the first match; the element
		// passed in is not tested itself.
		for (int i = 0; i < e.getElementCount(); i++) {
			Element child = e.getElement(i);
			if (model.isData(child) && model.getData(child).equals(dataName)) {
				return true;
			} else if (hasDescendant(child, dataName)) {
				return true;
			}
		}
		return false;
	}

	protected String toNamePart(String namePart) {
		if (namePart.length() == 0) {
			return namePart;
		}
		int index = -1;
		if (namePart.charAt(0) == '@') {
			namePart = namePart.substring(1);
		}
		namePart = namePart.replaceAll(":", "_");
		if ((index = namePart.indexOf("[")) >= 0) {
			namePart = namePart.substring(0, index);
		}
		return namePart;
	}

	/**
	 * Adds the first free numeric suffix from 2 upward; if "a.b" and "a.b.2" are taken, this
	 * returns "a.b.3". Names are recorded only when addTemplate or addInlineTemplate finishes, so
	 * templates still being built are not counted.
	 */
	protected String createName(String path) {
		String name = toName(path);
		if (templateNames.contains(name)) {
			int i = 2;
			while (templateNames.contains(name + "." + i)) {
				i++;
			}
			name = name + "." + i;
		}
		return name;
	}

	/**
	 * Applies the same test as StyleSheetReader.doIgnoreLeaf (an img whose src contains
	 * contentType=icon), so icons that editor mode writes as leaves are skipped again when the
	 * sheet is read back.
	 */
	protected boolean isIconImage(Element e) {
		if (!e.getName().equals(HTML.Tag.IMG.toString())) {
			return false;
		}
		String src = (String) e.getAttributes().getAttribute(
				HTML.Attribute.SRC);
		if (src == null) {
			return false;
		}
		String key = "contentType=icon";
		if (src.indexOf(key) < 0) {
			return false;
		}
		return true;
	}

	/**
	 * Joins cleaned steps with dots; an empty first step from a leading "/" adds nothing, so "/x"
	 * becomes "x".
	 */
	protected String toName(String path) {
		String[] nameParts = path.split("/");
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < nameParts.length; i++) {
			if (buf.length() > 0) {
				buf.append(".");
			}
			buf.append(toNamePart(nameParts[i]));
		}
		return buf.toString();
	}

	/**
	 * Removes a predicate from each step, so "x[1]/y[2]" becomes "x/y".
	 */
	protected String toPath(String query) {
		String[] nameParts = query.split("/");
		StringBuilder buf = new StringBuilder();
		for (int i = 0; i < nameParts.length; i++) {
			if (i > 0) {
				buf.append("/");
			}
			int index = -1;
			if ((index = nameParts[i].indexOf("[")) >= 0) {
				nameParts[i] = nameParts[i].substring(0, index);
			}
			buf.append(nameParts[i]);
		}
		return buf.toString();
	}

	/**
	 * Convert the text to XML.
	 * 
	 * @param msg
	 * @return
	 */
	protected String toText(String msg) {
		return XmlUtils.attributeValueToXML(msg);
	}

	/**
	 * With no slash, lastIndexOf returns -1 and the whole string is returned.
	 */
	protected String lastPathComponent(String path) {
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/**
	 * Drops a content run that is one character or shorter and is also the last child of its
	 * parent; any longer run, or any run followed by a sibling, is kept.
	 */
	protected boolean isValidContent(Element e) {
		if (!e.getName().equals(HTML.Tag.CONTENT.toString())) {
			return false;
		}
		if (e.getEndOffset() - e.getStartOffset() > 1) {
			return true;
		}
		if (e.getParentElement().getElementCount() != model.getChildIndex(e) + 1) {
			return true;
		}
		return false;

	}

	/**
	 * Add a template to the list
	 * 
	 * @param name
	 *            template name
	 * @param template
	 *            element to be printed
	 */
	protected void addTemplate(String name, Element template, String path)
			throws BadLocationException {
		// The attributes choose the body: a binary, component or page marker gets a div or page
		// wrapper; otherwise the element is written with an n-id and its children are walked using
		// this template's path as the new element path.
		int level = 1;
		StringBuilder buf = new StringBuilder();
		buf.append(println(level, "<xsl:template name=\"" + name + "\" match=\""
				+ path + "\">"));
		if (template.getAttributes().isDefined("n-binary")) {
			addBinaryComponent(buf, level + 1, template);
		} else if (template.getAttributes().isDefined("n-component-id")) {
			addComponent(buf, level + 1, template);
		} else if (template.getAttributes().isDefined("n-page")) {
			addPage(buf, level + 1, template);
		} else {
			buf.append(println(level + 1, buildStartTag(template)));
			buf.append(addChildren(template, level + 2, path));
			buf.append(println(level + 1, model.getEndTag(template)));
		}
		buf.append(println(level, "</xsl:template>"));
		templates.add(buf.toString());
		templateNames.add(name);
	}

	protected void addPage(StringBuilder buf, int level, Element template) {
		buf.append(println(level, model.getStartTag(template)));
		buf.append(println(level + 1,
				"<xsl:call-template name=\"writePageContent\"/>"));
		buf.append(println(level, model.getEndTag(template)));
	}

	/**
	 * Renames the element to a div and outputs the node's value without escaping, so stored markup
	 * is copied into the page as-is.
	 */
	protected void addBinaryComponent(StringBuilder buf, int level,
			Element template) {
		SimpleAttributeSet atts = new SimpleAttributeSet(template
				.getAttributes());
		atts.removeAttribute(StyleConstants.NameAttribute);
		atts.addAttribute(StyleConstants.NameAttribute, HTML.Tag.DIV);
		buf.append(println(level, model.getStartTag(atts)));
		buf.append(println(level + 1,
				"<xsl:value-of disable-output-escaping=\"yes\" select=\".\"/>"));
		buf.append(println(level, model.getEndTag(atts)));
	}

	protected void addComponent(StringBuilder buf, int level, Element template) {
		SimpleAttributeSet atts = new SimpleAttributeSet(template
				.getAttributes());
		atts.removeAttribute(StyleConstants.NameAttribute);
		atts.addAttribute(StyleConstants.NameAttribute, HTML.Tag.DIV);
		buf.append(println(level, model.getStartTag(atts)));
		// In editor mode the component div is written empty.
		if (!editorMode) {
			buf.append(println(level + 1,
					"<xsl:call-template name=\"writePageContent\"/>"));
		}
		buf.append(println(level, model.getEndTag(atts)));
	}

	/**
	 * Add an inline value-of template to the list
	 * 
	 * @param name
	 *            template name
	 * @param template
	 *            element to be printed
	 */
	protected void addInlineTemplate(String name, Element template, String path)
			throws BadLocationException {
		// Mirrors addLeaf, but it wraps the value-of call in the inline tag rebuilt from the
		// content run's attributes.
		int level = 1;
		StringBuilder buf = new StringBuilder();
		buf.append(println(level, "<xsl:template name=\"" + name + "\" match=\""
				+ path + "\">"));
		buf.append(println(level, "<!--" + toText(model.getContent(template))
				+ "-->"));
		buf.append(println(level + 1, buildInlineStartTag(template)));
		buf.append(println(level, "<xsl:call-template name=\"value-of\">"));
		buf.append(println(level + 1,
				"<xsl:with-param name=\"input\" select=\".\"/>"));
		buf.append(println(level, "</xsl:call-template>"));
		buf.append(println(level + 1, "</" + getInlineName(template) + ">"));
		buf.append(println(level, "</xsl:template>"));
		templates.add(buf.toString());
		templateNames.add(name);
	}

	/**
	 * Swing's HTML model stores an inline tag such as B as an attribute key whose value is that
	 * tag's attribute set; the first such key found is returned.
	 */
	protected HTML.Tag getInlineName(Element e) {
		Enumeration names = e.getAttributes().getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			if (name instanceof HTML.Tag) {
				return (HTML.Tag) name;
			}
		}
		return null;
	}

	/**
	 * Needs more than one attribute, because the element name alone does not signal an inline tag.
	 */
	protected boolean isInlineData(Element e) {
		if (e.getAttributes().getAttributeCount() <= 1) {
			return false;
		}
		if (getInlineName(e) == null) {
			return false;
		}
		return true;
	}

	protected String getInlineData(Element e) {
		AttributeSet atts = (AttributeSet) e.getAttributes().getAttribute(
				getInlineName(e));
		String value = (String) atts.getAttribute("n-data");
		return value;
	}

	protected String buildStartTag(Element e) {
		SimpleAttributeSet atts = new SimpleAttributeSet(e.getAttributes());
		atts.addAttribute("n-id", "{@jcr:uuid}");
		return model.getStartTag(atts);

	}

	/**
	 * Flattens the inline tag's own attribute set into a top-level set named by that tag; every
	 * value is cast to String.
	 */
	protected String buildInlineStartTag(Element e) {
		SimpleAttributeSet atts = new SimpleAttributeSet();
		atts.addAttribute(StyleConstants.NameAttribute, getInlineName(e));
		AttributeSet inner = (AttributeSet) e.getAttributes().getAttribute(
				getInlineName(e));
		Enumeration names = inner.getAttributeNames();
		while (names.hasMoreElements()) {
			Object name = names.nextElement();
			String value = (String) inner.getAttribute(name);
			atts.addAttribute(name, value);
		}
		return model.getStartTag(atts);
	}

	/**
	 * Namespace declarations must go on the stylesheet element. Templates are printed in the order
	 * they were added during construction.
	 */
	public void write(PrintStream out) {
		out.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		out
				.println("<xsl:stylesheet "
						+ "version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"");

		out.println(namespaces.write() + ">");
		out.println(println(1, "<xsl:import href=\""
				+ StyleSheetWriter.NAME_BASIC_STYLESHEET + "\"/>"));
		out.println(println(1, "<xsl:output method=\"html\"/>"));
		out.println();
		Iterator i = templates.iterator();
		while (i.hasNext()) {
			String template = (String) i.next();
			out.println(template);
		}
		out.println("</xsl:stylesheet>");
	}

}
