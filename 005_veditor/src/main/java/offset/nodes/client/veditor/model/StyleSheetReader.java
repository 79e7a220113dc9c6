package offset.nodes.client.veditor.model;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Stack;

import javax.swing.text.html.HTML;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import offset.nodes.client.editor.model.DummyContentHandler;
import offset.nodes.client.editor.model.messages.TemplateInformation;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.ext.LexicalHandler;

/**
 * SAX handler for parsing style sheets into document fragments of Virtual
 * Elements.
 */
class StyleSheetReader extends DummyContentHandler implements ContentHandler,
		LexicalHandler {

	/**
	 * The template currently processed
	 */
	Template template = null;

	/**
	 * Stack to handle elements
	 */
	Stack<VirtualElement> elements = new Stack<VirtualElement>();
	/**
	 * The whole VirtualElement fragment of the template
	 */
	VirtualElement root = null;

	/**
	 * The html of the template
	 */
	StringBuffer html = new StringBuffer();
	/**
	 * The plain text content of the template
	 */
	StringBuffer content = new StringBuffer();

	/**
	 * Current comment text
	 */
	String comment = null;

	/**
	 * If not empty, element contents are ignored.
	 */
	Stack ignore = new Stack();

	/**
	 * All parsed templates stored by their element path
	 */
	HashMap<String, Template> templates = new HashMap<String, Template>();
	HashMap<String, String> nameToMatch = new HashMap<String, String>();

	VirtualBlock virtualBlock;

	StyleSheetReader(VirtualBlock virtualBlock) {
		this.virtualBlock = virtualBlock;
	}

	/**
	 * Are the tags currently ignored?
	 * 
	 * @return
	 */
	protected boolean ignore() {
		return ignore.size() > 0;
	}

	/**
	 * Remove all enclosing whitespace
	 * 
	 * @param text
	 * @return
	 */
	protected String removeEnclosingSpace(String text) {
		if (text == null) {
			return null;
		}
		int start = 0;
		int end = text.length();
		for (start = 0; start < text.length()
				&& Character.isSpaceChar(text.charAt(start)); start++)
			;
		// The test also returns "" for a single non-space character, e.g. "a" has length 1 and
		// start 0 >= 0.
		if (start >= text.length() - 1) {
			return "";
		}
		for (end = text.length() - 1; end >= 0
				&& Character.isSpaceChar(text.charAt(end)); end--)
			;
		return text.substring(start, end + 1);
	}

	/**
	 * Start a new VElement.
	 * 
	 * @param qName
	 * @param atts
	 */

	protected void addStartTag(String qName, Attributes atts) {
		VirtualElement element = new VirtualElement(qName, virtualBlock);
		if (elements.size() > 0) {
			elements.peek().addChild(element);
		} else {
			root = element;
		}
		elements.push(element);
		// Text is collected per element; a new start tag discards text gathered for the parent so
		// far.
		content = new StringBuffer();
		html.append("<" + qName + " ");
		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getQName(i);
			String value = atts.getValue(i);
			html.append(name + "=\"" + value + "\"");
			elements.peek().getAttributes().addAttribute(name, value);

		}
		html.append(">\n");
	}

	protected void addAttributes(VirtualElement v, Attributes atts) {

		for (int i = 0; i < atts.getLength(); i++) {
			String name = atts.getQName(i);
			String value = atts.getValue(i);
			v.getAttributes().addAttribute(name, value);
		}
	}

	/**
	 * Close a VElement.
	 * 
	 * @param qName
	 */
	protected void addEndTag(String qName) {
		html.append("</" + qName + ">\n");
		// Only elements without child elements get text content; content was reset by the last
		// start tag, so mixed content keeps only the text after the last child.
		if (elements.peek().getElementCount() == 0) {
			elements.peek().setContent(content.toString());
		}
		elements.pop();
	}

	/**
	 * Run the whole thing.
	 * 
	 * @param in
	 *            Stream to read the template.
	 * @param nodeTypeInformation
	 *            For getting leaf- and multiple-status of elements
	 * @return Map of the templates
	 * @throws SAXException
	 *             , ParserConfigurationException ,IOException
	 */
	public HashMap readStyleSheet(InputStream in,
			HashMap<String, TemplateInformation> nodeTypeInformation)
			throws SAXException, ParserConfigurationException, IOException {
		SAXParserFactory factory = SAXParserFactory.newInstance();
		// do not resolve external entities
		factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
		factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
		XMLReader reader = factory.newSAXParser()
				.getXMLReader();
		reader.setContentHandler(this);
		reader
				.setProperty("http://xml.org/sax/properties/lexical-handler",
						this);
		reader.parse(new InputSource(in));

		// set leaf-status and occurs-multiple
		Iterator i = templates.values().iterator();
		while (i.hasNext()) {
			Template currentTemplate = (Template) i.next();
			TemplateInformation templateInformation = (TemplateInformation) nodeTypeInformation
					.get(currentTemplate.getElementPath());
			currentTemplate.setTypeInformation(templateInformation);
			boolean occursMultiple = false;
			// Templates without type information are treated as occurring once.
			if (templateInformation != null && templateInformation.isMultiple()) {
				occursMultiple = true;
			}
			currentTemplate.setOccursMultiple(occursMultiple);

			// now check if there is a call template below in root which is a
			// leaf
			// in the document.
			VirtualElement element = currentTemplate.getRoot();
			for (int j = 0; j < element.getElementCount(); j++) {
				VirtualElement child = (VirtualElement) element.getElement(j);
				if (child.isDataElement()) {
					// A data child is a call-template named by template name; it is marked as
					// non-leaf when the called template's root has a data child itself.
					Template t = (Template) templates.get(nameToMatch
							.get(child.getName()));
					// check if t has a datachild.
					for (int k = 0; k < t.getRoot().getElementCount(); k++) {
						if (((VirtualElement) t.getRoot().getElement(k))
								.isDataElement()) {
							child.setIsLeaf(false);
						}
					}
				}
			}
		}
		return templates;
	}

	/**
	 * Collect text into the content buffer.
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 * @throws SAXException
	 */
	public void characters(char[] ch, int start, int length)
			throws SAXException {

		if (template == null || ignore()) {
			return;
		}
		html.append(ch, start, length);
		content.append(ch, start, length);

	}

	/**
	 * Remove current element from element stack.
	 */
	public void endElement(String uri, String localName, String qName)
			throws SAXException {
		// The pop happens before any other check so the ignore stack stays balanced with the
		// pushes in startElement, even for xsl elements.
		String ignored = null;
		if (ignore()) {
			ignored = (String) ignore.pop();
		}
		if (template == null) {
			return;
		}
		if (qName.equals("xsl:template")) {
			template.setHtml(html.toString());
			template.setDescriptionText(removeEnclosingSpace(comment));
			// A template whose single top element is plain html uses that element as its root;
			// otherwise the data root itself is kept.
			if (root.getElementCount() > 0
					&& !((VirtualElement) root.getElement(0)).isDataElement()) {
				template.setRoot((VirtualElement) root.getElement(0));
			} else {
				template.setRoot(root);
			}

			// Reset so the next template starts with an empty stack and html buffer; root is
			// replaced on the next xsl:template start.
			elements = new Stack<VirtualElement>();
			html= new StringBuffer();
			templates.put(template.getElementPath(), template);
			template = null; // wait for next <xsl:template>
			comment = null;
			return;
		} else if (qName.startsWith("xsl:")) {
			return;
		} else if (ignored != null) {
			if (qName.equals(ignored)) {
				// as if he has not been there
				return;
			}
		}
		addEndTag(qName);
	}

	/**
	 * Add element to Stack and create a Template object for each
	 * xsl:template-Element.
	 */
	public void startElement(String uri, String localName, String qName,
			Attributes atts) throws SAXException {

		// While ignoring, every nested start tag is pushed so endElement can pop exactly one entry
		// per end tag and know when the ignored subtree is closed.
		if (ignore()) {
			ignore.push(qName);
		}

		// xsl:template
		if (template == null) {
			if (qName.equals("xsl:template")) {
				String templateName = (String) atts.getValue("name");
				if (templateName == null) {
					templateName = "";
				}
				String match = atts.getValue("match");
				if (match == null) {
					match = "";
				}
				template = new Template(templateName, match, virtualBlock);
				// The root of a template is a data element named after the match pattern; when its
				// first child is not a data element, endElement later replaces it by that child.
				root = new VirtualElement(atts.getValue("match"), true,
						virtualBlock);
				elements.push(root);
				// Maps the template name to its match pattern, so that readStyleSheet can resolve
				// a call-template child (named by template name) to the template stored under its
				// element path.
				nameToMatch.put(atts.getValue("name"), atts.getValue("match"));
			}
			return;
		}
		// add call-template to the tree.
		if (qName.startsWith("xsl:")) {
			if (qName.equals("xsl:call-template")) {
				String name = atts.getValue("name");
				// A call to "value-of" marks a leaf value, not a nested template, so no child
				// element is added; the remembered comment holds the leaf text written by
				// StyleSheetWriter and becomes part of the html.
				if (!name.equals("value-of")) {
					VirtualElement element = new VirtualElement(atts
							.getValue("name"), true, virtualBlock);
					elements.peek().addChild(element);

				} else if (comment != null) {
					html.append(comment);
				}
			} else if (qName.equals("xsl:if")) {
				return;
			} else if (!ignore()) {
				// Any other xsl element starts an ignored region; xsl:if is let through so the
				// elements it wraps still reach the tree.
				ignore.push(qName);
			}
			return;
		}

		// Must match StyleSheetWriter.isIconImage, which writes icon images as value-of leaves in
		// editor mode.
		if (doIgnoreLeaf(qName, atts)) {
			// not real text but make editable by ignoring.
			ignore.push(qName);
			return;
		}

		if (atts.getValue("n-binary") != null) {
			VirtualElement v = null;
			try {
				v = (VirtualElement) VirtualElement.BINARY.clone();
				addAttributes(v, atts);
			} catch (CloneNotSupportedException ex) {
				throw new SAXException(ex);
			}
			elements.peek().addChild(v);
			return;
		}

		addStartTag(qName, atts);
	}

	/**
	 * Should the element be ignored.
	 * 
	 * @param qName
	 * @param atts
	 * @return true, if ignored
	 */
	protected boolean doIgnoreLeaf(String qName, Attributes atts) {
		// remember changes in stylesheetwriter
		if ((qName.equals(HTML.Tag.IMG.toString()))) {
			String src = atts.getValue(HTML.Attribute.SRC.toString());
			String icon = "contentType=icon";
			if (src != null && src.indexOf(icon) >= 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Memorize the current comment.
	 * 
	 * @param ch
	 * @param start
	 * @param length
	 * @throws SAXException
	 */
	public void comment(char[] ch, int start, int length) throws SAXException {

		// Only the last comment before the end of a template is kept as its description.
		comment = new String(ch, start, length);

	}

}
