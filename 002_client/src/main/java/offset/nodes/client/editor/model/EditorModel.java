package offset.nodes.client.editor.model;

import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.Shape;
import java.io.IOException;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;

import javax.swing.JEditorPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.View;
import javax.swing.text.html.CSS;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.HTMLWriter;

/**
 * Helper over the pane's HTMLDocument. It finds elements, rebuilds HTML text from elements and
 * writes edits back by replacing a parent's inner HTML. Every offset is a document position, and
 * elements cover the half-open span [start, end).
 */
public class EditorModel {
	DocumentContext context;
	
	/**
	 * Elements that can hold block content; getContainer stops at the first one of these.
	 */
	static HTML.Tag []containers = {HTML.Tag.BODY, HTML.Tag.DIV, HTML.Tag.TD, HTML.Tag.LI};
	
	/**
	 * Maps a child tag name to the tags allowed to enclose it, e.g. "li" to OL or UL. The "" key
	 * maps to P. Lookups are exact and case-sensitive.
	 */
	static final HashMap<String, HTML.Tag[]> structureParents = new HashMap<String, HTML.Tag[]>();
	static {
		structureParents.put("td", new HTML.Tag[] {HTML.Tag.TR});
		structureParents.put("tr", new HTML.Tag[] {HTML.Tag.TABLE});
		structureParents.put("th", new HTML.Tag[] {HTML.Tag.TR});
		structureParents.put("li", new HTML.Tag[] {HTML.Tag.OL, HTML.Tag.UL});
		structureParents.put("", new HTML.Tag[] {HTML.Tag.P});
	};
	
	public EditorModel(DocumentContext context) {
		this.context = context;
	}
	
	public DocumentContext getContext() {
		return context;
	}
	
	public boolean isElementTag(Element element, HTML.Tag tag) {
		return element.getName().equalsIgnoreCase(tag.toString());
	}
	
	/**
	 * @param position
	 * @param tag
	 * @return True if this paragraph in this position has the specified tag, false otherwise
	 */
	public boolean isElementTag(int position, HTML.Tag tag) {
		return isElementTag(context.getDocument().getParagraphElement(position), tag);
	}
	
	/**
	 * @param position
	 * @param tag
	 * @return True if this paragraph in this position has a parent with the specified tag, false otherwise
	 */
	public boolean isParentElementTag(int position, HTML.Tag tag) {
		Element element = context.getDocument().getParagraphElement(position);
		return isElementTag(element.getParentElement(), tag);
	}
	
	/**
	 * @param e
	 * @return True if e is a <p>aragraph or has the "implied" tag
	 */
	public boolean isParagraph(Element e) {
		return e.getName().equals(HTML.Tag.IMPLIED.toString()) || e.getName().equals(HTML.Tag.P.toString()); 
	}
	
	/**
	 * 
	 * @param e
	 * @param range
	 * @return True if the element's range overlaps the selection's range, false otherwise.
	 */
	public boolean isWithinRange(Element e, Range range) {
		// Three cases: the element holds the range start, the element holds the range end, or the
		// element lies inside the range. E.g. the element [5,10) against the range [7,20]
		// matches by the first case.
		return 	e.getStartOffset() <= range.getStartOffset() && e.getEndOffset() > range.getStartOffset() ||
				e.getStartOffset() <= range.getEndOffset() &&   e.getEndOffset() > range.getEndOffset() ||
				range.getStartOffset() < e.getStartOffset() && range.getEndOffset() >= e.getEndOffset();
	}
	
	/**
	 * An element with name "implied" may be created, which is illegal to do HTMLDocument operations against.
	 * This method returns what *should* be the paragraph containing pos.
	 * @param pos
	 * @return
	 */
	public Element getRealParagraph(int pos) {
		// An implied paragraph cannot be the target of HTMLDocument edits, so its parent stands in
		// for it.
		Element e  = getDocument().getParagraphElement(pos);
		if(e.getName().equals(HTML.Tag.IMPLIED.toString()))
			e = e.getParentElement(); // assume this is not null
		return e;
	}
	
	/**
	 * @param e
	 * @return The Elements in an array from the root Element to this Element
	 */
	Element[] getPathArray(Element e) {
		// Prepending as we climb gives root-first order, e.g. [html, body, p].
		LinkedList<Element> pathList = new LinkedList<Element>();
		while (e != null){
			pathList.addFirst(e);
			e = e.getParentElement();
		}
		return pathList.toArray(new Element[pathList.size()]);
	}
		
	public Element getCommonParent(Element e1, Element e2) {
		// With only one element given, its parent is returned.
		if(e1 == null && e2 != null)
			return e2.getParentElement();
		
		if(e1 != null && e2 == null)
			return e1.getParentElement();
		
		if(e1 == null && e2 == null)
			return null;
		
		Element commonParent = null;
		Element [] ea1 = getPathArray(e1);		
		Element [] ea2 = getPathArray(e2);
		
		int i = 0;
		// The last entry of each path is left out, so e1 and e2 themselves are never returned. For
		// [html, body, p1] and [html, body, p2] the result is body. For e1 == e2 it is their
		// parent. Paths with different roots give null.
		for (i = 0; i < ea1.length-1 && i < ea2.length-1; i++){
			if (ea1[i] == ea2[i])
				commonParent = ea1[i];
			else
				break;
		}
		return commonParent;
	}
	
	/*
	 * Returns true if the paragraph containing i or one of its ancestors has the given tag
	 * 
	 */
	public boolean hasAncestor(int i, HTML.Tag tag) {
		Element e = context.getDocument().getParagraphElement(i);	
		// The html element itself is never tested. The paragraph must have an html ancestor,
		// otherwise the walk reaches null.
		while(!isElementTag(e, HTML.Tag.HTML)) {
			if(isElementTag(e, tag))
				return true;
			e = e.getParentElement();
		} 
		
		return false;
	}	
	
	public HTMLEditorKit getKit() {
		return context.getKit();
	}
	
	public EditorDocument getDocument() {
		return context.getDocument();
	}
	
	public JEditorPane getPane() {
		return context.getPane();
	}
	
	public boolean isContainer(Element e) {
		for(int i=0; i<containers.length; i++)
			if(isElementTag(e, containers[i]))
				return true;
		return false;
	}
	
	public Element getContainer(Element e) {
		while(e != null) {
			if(isContainer(e))
				return e;
			e = e.getParentElement();
		}
		return null;
	}
	
	/**
	 * 
	 * @param tag to check
	 * @return True if structure parents are defined for <code>tag</code>
	 */
	public boolean isStructureTag(String tag) {
		return structureParents.containsKey(tag); 
	}
	
	/**
	 * 
	 * @param e element from which to look for a parent
	 * @param tag whose structure parents are searched for
	 * @return The first of <code>e</code> and its ancestors that is a structure parent of <code>tag</code>
	 */
	public Element getStructureParent(Element e, String tag) {
		// Unlike getAncestor, this tests e itself before its ancestors.
		HTML.Tag[] parents = structureParents.get(tag);
		
		if(parents == null)
			return null;				
		
		while(e != null) {
			for(HTML.Tag parent : parents) {
				if(isElementTag(e, parent))
					return e;
			}
			e = e.getParentElement();
		}
		
		return null;
	}
	
	/**
	 * 
	 * @param i
	 * @return The element in the aggregate document representing the parent container of the paragraph containing <code>i</code> 
	 */
	public Element getContainer(int i) {
		Element e = context.getDocument().getParagraphElement(i);
		return getContainer(e);
	}
	
	/**
	 * 
	 * @param child
	 * @param tag
	 * @return First ancestor of <code>child</code> with tag = <code>tag</code>
	 */
	public Element getAncestor(Element child, HTML.Tag tag) {
		// Starts at the parent, so child itself is never returned.
		Element e = child.getParentElement();
		while(e != null) {
			if(isElementTag(e, tag))
				return e;
			e = e.getParentElement();
		}
		
		return null;
	}
	
	public Element getAncestor(Element child, String name) {
		Element e = child.getParentElement();
		while(e != null) {
			if(e.getName().equalsIgnoreCase(name))
				return e;
			e = e.getParentElement();
		}
		
		return null;
	}
	

	public Element getAncestor(int offset, HTML.Tag tag) {
		Element e = context.getDocument().getParagraphElement(offset);
		return getAncestor(e, tag);
	}
	
	/**
	 * 
	 * @param child
	 * @return <code>child's</code> position relative to child.getParentElement()
	 */
	public int getChildIndex(Element child) {
		if(child == null)
			return -1;
		
		Element parent = child.getParentElement();
		// The root counts as index 0. A child not found under its parent gives -1.
		if (parent == null)
			return 0;

		for (int i = 0; i < parent.getElementCount(); i++) {
			if (parent.getElement(i) == child)
				return i;
		}
		
		return -1;
	}
	
	/**
	 * 
	 * @param parent
	 * @param pos
	 * @return The index of child containing pos or -1 if child is not found.
	 */
	public int getChildIndex(Element parent, int pos) {
		for(int i=0; i<parent.getElementCount(); i++)  {
	 		Element e  = parent.getElement(i);
	 		// Half-open test, so a position on a boundary belongs to the later child.
	 		if(e.getStartOffset() <= pos && e.getEndOffset() > pos)
	 			return i;
	 	}
		return -1;
	}
	
	/**
	 * 
	 * @param element Retrieve the previous sibling of this element
	 * @return The previous sibling of this element or null if not found.
	 */
	public Element getPreviousSibling(Element element) {
		Element parent = element.getParentElement();
		
		if (parent == null) 
			return null;
		 		
		Element previous = null;
		for(int i=0; i<parent.getElementCount(); i++) {
	 		if(parent.getElement(i) == element)
	 			return previous;
	 		previous = parent.getElement(i);
	 	}
		
		return null;
	}
	
	/**
	 * 
	 * @param element Retrieve the next sibling of this element
	 * @return The next sibling of this element or null if not found.
	 */
	public Element getNextSibling(Element element) {
		Element parent = element.getParentElement();
		
		if (parent == null) 
			return null;
		 		
		for(int i=0; i<parent.getElementCount(); i++)  {
	 		if(parent.getElement(i) == element) {
	 			if(i+1 < parent.getElementCount())
	 				return parent.getElement(i+1);
	 			return null;
	 		}
	 	}
		
		return null;
	}
	
	
	/**
	 * Performs a depth-first search for the element representing tag.
	 * @param e starting element
	 * @param tag to search for
	 * @return First matching Element or null if tag is not a descendant of e.
	 */
	public Element findNextElement(Element e, String tag) {
		// Pre-order search that includes e itself, and the name match is case-sensitive.
		if(e.getName().equals(tag))
			return e;
		
		for(int i=0; i<e.getElementCount(); i++) {
			Element found = findNextElement(e.getElement(i), tag);
			
			if(found != null)
				return found;
		}
		
		return null;
	}
	
	/**
	 * Parses the first tag from html.
	 * @param html
	 * @return First tag.  If no tag returns html.
	 */
	protected String firstTag(String html) {
		
		if(html.indexOf("<") < 0 || html.indexOf(">") < 0)
			return html;
		
		// E.g. "<p class=x>hi</p>" gives "p class=x", attributes included.
		return html.substring(html.indexOf("<")+1, html.indexOf(">"));
	}
	
/**
 * Parses the last tag from html.
 * @param html
 * @return Last tag.  If no tag returns html.
 */
	protected String lastTag(String html) {

		if(html.indexOf("<") < 0 || html.indexOf(">") < 0)
			return html;
		
		// E.g. "<p>hi</p>" gives "/p", since the last tag is usually a closing one.
		return html.substring(html.lastIndexOf("<")+1, html.lastIndexOf(">"));
	}
	
	/**
	 * Returns html with the last tag removed, i.e. for "<html><body>my buffer</body></html>" returns "<html><body>my buffer</body>"
	 * @param html
	 * @return Html with the last tag removed
	 */
	protected String removeLastTag(String html) {
		if(html.indexOf("<") < 0)
			return html;
		
		return html.substring(0, html.lastIndexOf("<"));
	}
	
	protected String removeFirstTag(String html) {
		if(html.indexOf(">") < 0)
			return html;
		
		// E.g. "<p>hi</p>" gives "hi</p>".
		return html.substring(html.indexOf(">") + 1);
	}

	public String getFirstTag(String html) {
		int start = html.indexOf("<");
		if(start < 0)
			return "";
		
		int end = html.indexOf(">");
		// A ">" before the first "<" means there is no well-formed first tag, and "" is returned.
		if(end < 0 || end < start)
			return "";
		
		// The name is lowercased and cut at the first space, e.g. "<TD align=x>" gives "td".
		String tagWithAttributes = html.substring(start + 1, end).trim().toLowerCase();
		int startSpace = tagWithAttributes.indexOf(" ");
		
		if(startSpace < 0)
			return tagWithAttributes;

		return tagWithAttributes.substring(0, startSpace);
	}	

	/**
	 * Strips the envelopes of e and all its ancestors from html
	 * @param e
	 * @param html
	 * @return
	 */
	protected String getInnerHTML(Element e, String html) {
	
		// Recursing first strips the envelopes from the root down to e, matching the nesting of
		// the writer output. E.g. "<html><body><p>x</p></body></html>" for p gives "x".
		if(e.getParentElement() != null)
			html = getInnerHTML(e.getParentElement(), html);
		
		html = getInnerHTML(e.getName(), html);
		
		return html;
	} 
	
	public String getOuterHTML(Element e, String innerHtml) {
		// An implied element has no markup of its own, so it adds no envelope.
		if(e.getName().equals(HTML.Tag.IMPLIED.toString())) // don't do anything for this. just return content.
			return innerHtml;
		
		return getStartTag(e.getAttributes()) + innerHtml + 
				getEndTag(e.getAttributes());
				
	}
		/**
	 * 
	 * @param tag
	 * @param outerHtml
	 * @return the inner HTML buffer from tag
	 */
	public static String getInnerHTML(String tag, String outerHtml) {
		// An image has no inner HTML. A single space is returned instead.
		if(tag.equals(HTML.Tag.IMG.toString()))
			return " ";
		
		if(outerHtml.indexOf("<" + tag) < 0)
			return outerHtml;
		
		int last =  outerHtml.lastIndexOf("</" + tag);
		
		// Takes the text from the end of the first opening tag to the last closing tag, so nested
		// tags of the same name stay. E.g. for "div", "<div a=1><div>x</div></div>" gives
		// "<div>x</div>".
		return outerHtml.substring(outerHtml.indexOf(">", outerHtml.indexOf("<" + tag)) +1, last);
	}

	public String getInnerHTML(String outerHtml) {
		return getInnerHTML(getFirstTag(outerHtml), outerHtml);
	}
	
	// Condensed version of the javadoc-defined "standard" implementation of HTMLWriter
	class CondensedHTMLWriter extends HTMLWriter {
		int originalIndentSpace;
		/**
		 * The defaults are captured before setCondensed(true) overwrites them, so PRE can get them
		 * back.
		 */
		String originalLineSeparator = getLineSeparator();
		
		public CondensedHTMLWriter(Writer w, HTMLDocument doc,
				int pos, int len) {
			super(w, doc, pos, len);
			originalIndentSpace = getIndentSpace();
			setCondensed(true);
		}
		
		protected void startTag(Element elem) throws IOException,
				BadLocationException {
			if (elem.getName().equals(HTML.Tag.PRE.toString()))
				setCondensed(false);

			super.startTag(elem);
		}

		protected void endTag(Element elem) throws IOException {
			super.endTag(elem);

			if (elem.getName().equals(HTML.Tag.PRE.toString()))
				setCondensed(true);
		}
		
		public void setCondensed(boolean condensed) {
			if(condensed) {
				setLineSeparator("");
				setIndentSpace(0);
			}
			else {
				setLineSeparator(originalLineSeparator);
				setIndentSpace(originalIndentSpace);
			}
		}
	}
	
	public String getInnerHTML( Element e,  int start,  int end) throws BadLocationException, IOException {
		StringWriter writer = new StringWriter();
		HTMLWriter htmlWriter = null;
		// A PRE element is written uncondensed as a whole.
		if(e.getName().equals(HTML.Tag.PRE.toString())) {
			// HTMLWriter takes a length, not an end offset.
			htmlWriter = new HTMLWriter(writer, getDocument(), start, end - start);				
		}
		else
			htmlWriter = new CondensedHTMLWriter(writer, getDocument(), start, end - start);		
		
		htmlWriter.write();
		
		// The writer emits the full html/body envelope around the range, and it is stripped here.
		return getInnerHTML(e, writer.toString());
	}
	
	/**
	 * Returns an HTML string whose start tag is taken from e and body is getInnerHTML(e)
	 * @param e
	 * @return
	 * @throws BadLocationException  
	 */
	public String getOuterHTML(Element e) throws BadLocationException, IOException {
		return getOuterHTML(e, getInnerHTML(e));
	}
	
	public String getHTML(Element e) throws BadLocationException {
		// Implied and content elements return their plain text with no tags.
		if(e.getName().equals(HTML.Tag.IMPLIED.toString())|| e.getName().equals(HTML.Tag.CONTENT.toString()))
			return getContent(e);
		
		StringBuffer buf = new StringBuffer();
		
		buf.append(getStartTag(e));
		
		for(int i=0; i<e.getElementCount(); i++)
			buf.append(getHTML(e.getElement(i)));
		
		buf.append(getEndTag(e));
		
		return buf.toString();
	}
	
	public String stripEnvelopeWhiteSpace(String in) {
		int start=0, end=-1;
		
		for(int i=0; i<in.length(); i++) {
			if(!Character.isWhitespace(in.charAt(i))) {
				start = i;
				break;
			}
		}
		
		for(int i=in.length()-1; i>=0; i--) {
			if(!Character.isWhitespace(in.charAt(i))) {
				end = i;
				break;
			}
		}
		
		// All-whitespace or empty input leaves start 0 and end -1, which gives "". E.g. "  a b \n"
		// gives "a b".
		return in.substring(start, end+1);
	}
	
	/**
	 * Expands the htm buffer of e
	 * @param e
	 * @return
	 * @throws BadLocationException  
	 * @throws IOException  
	 */
	public String getInnerHTML(Element e) throws BadLocationException, IOException {
	   return getInnerHTML(e, e.getStartOffset(), e.getEndOffset());
	}
	
	
	public void splitElement(Element e, int pos) throws BadLocationException, IOException {
		splitElementAndInsertBetween(e, pos, "");
	}
	
	public void splitElementAndInsertBetween(Element e, int pos, String html) throws BadLocationException, IOException {
		// Both halves get copies of e's start tag and attributes. E.g. splitting <b>abcd</b> at c
		// gives <b>ab</b>, then html, then <b>cd</b>.
		String first = getOuterHTML(e, getInnerHTML(e, e.getStartOffset(), pos));
		String second = getOuterHTML(e, getInnerHTML(e, pos, e.getEndOffset()));

		getDocument().setOuterHTML(e, first + html + second);
	}
	
	/**
	 * Removes <code>e</code> and its contents from the document.
	 * @param e
	 * @throws BadLocationException  
	 * @throws IOException  
	 */
	public void remove(Element e) throws BadLocationException, IOException {
		// The parent must exist. The parent's whole inner HTML is rebuilt from the remaining
		// siblings and written back.
		Element parent = e.getParentElement();
		StringBuilder buf = new StringBuilder();
		
				
		for(int i=0; i < parent.getElementCount(); i++)
			if(parent.getElement(i) != e)
				buf.append(getOuterHTML(parent.getElement(i)));
		
		getDocument().setInnerHTML(parent, buf.toString());
	}
	
	/**
	 * Children are excluded by set membership. All other children are rewritten through
	 * getOuterHTML.
	 */
	public void removeChildren(Element parent, HashSet<Element> children) throws BadLocationException, IOException {
		StringBuilder buf = new StringBuilder();
		
		for(int i=0; i < parent.getElementCount(); i++)
			if(!children.contains(parent.getElement(i)))
				buf.append(getOuterHTML(parent.getElement(i)));
		
		getDocument().setInnerHTML(parent, buf.toString());
	}
	
	public void setOuterHTML(Element e, String html) throws BadLocationException, IOException {
		Element parent = e.getParentElement();
		// The root has no parent to rewrite, so the call does nothing.
		if(parent == null)
			return;
		
		getDocument().setInnerHTML(parent, substituteElementByOuterHTMLGetParentInnerHTML(e, html));
	}
	
	/*
	 * Get the start tag for the given attributes
	 */
	public String getStartTag(AttributeSet atts) {
		return getStartTag(atts, null);
	}

	public String getStartTag(AttributeSet atts, String additionalAttribute) {
		StringBuffer buf = new StringBuffer();

		// The name attribute must be present. An implied element yields no tag.
		Object name = atts.getAttribute(StyleConstants.NameAttribute);
		
		if(name.equals(HTML.Tag.IMPLIED))
			return "";
			
		buf.append("<" + name);
		
		StringBuffer style = new StringBuffer();
		
		// CSS attributes are collected into one style attribute placed after the others. E.g.
		// align=center with font-size 12pt gives <p align="center" style = "font-size:12pt;">.
		for (Enumeration i = atts.getAttributeNames(); i.hasMoreElements();) {
			Object key = i.nextElement();
			if (key.equals(StyleConstants.NameAttribute))
				continue;
			Object value = atts.getAttribute(key);
			value = XmlUtils.attributeValueToXML(value.toString());
			if (key instanceof CSS.Attribute)
				style.append(" " + key + ":" + value + ";"); 
			else
				buf.append(" " + key + "=\"" + value + "\"");
		}
		
		if(style.length() > 0)// assumed to be last
			buf.append(" style = \"" + style.toString() + "\"");
			
		// Appended as given, with no escaping.
		if(additionalAttribute != null) 
			buf.append(" " + additionalAttribute);
		
		buf.append(">");
		
		return buf.toString();
	}

	public String getStartTag(Element e) {
		return getStartTag(e.getAttributes());
	}

	public String getStartTag(Element e, String additionalAttribute) {
		return getStartTag(e.getAttributes(), additionalAttribute);
	}
	
	public String getStartTag(Element e, String key, String value)  {
		return getStartTag(e, key + "=\"" + value +"\"");
	}
	
	public String getEndTag(AttributeSet atts) {
		Object name = atts.getAttribute(StyleConstants.NameAttribute);
		
		if(name.equals(HTML.Tag.IMPLIED))
			return "";
		
		return "</" + name + ">";
	}

	public String getEndTag(Element e) {
		return getEndTag(e.getAttributes());
	}
	
	public String getContent(Element e) throws BadLocationException {
		return getDocument().getText(e.getStartOffset(), e.getEndOffset() - e.getStartOffset());
	}
	
	public void addAttribute(Element e, Object name, Object value) {
		// Works on a copy; replace=true then installs the full copied set as the element's
		// attributes.
		SimpleAttributeSet atts = new SimpleAttributeSet(e.getAttributes());
		atts.addAttribute(name, value);
		
		context.getDocument().setElementAttributes(e, atts, true);
	}
	
	public void removeAttribute(Element e, Object name) {
		SimpleAttributeSet atts = new SimpleAttributeSet(e.getAttributes());
		atts.removeAttribute(name);
		
		context.getDocument().setElementAttributes(e, atts, true);
	}
	
	public AttributeSet substituteAttribute(AttributeSet attributes, Object name, Object value) {
		// Yields a new set, and the given set is left unchanged.
		SimpleAttributeSet atts = new SimpleAttributeSet(attributes);
		atts.removeAttribute(name);
		atts.addAttribute(name, value);
		
		return atts;
	}
	
	/**
	 * Attribute view for a synthetic inline element. Local attributes come first, and lookups fall
	 * back to the parent element's attributes. Count, names and isDefined cover only the local
	 * set.
	 */
	class InlineHtmlAttributeSet implements AttributeSet
	{
		Element parent; 
		AttributeSet atts;
		
		public InlineHtmlAttributeSet(Element parent,  AttributeSet atts) {
			this.parent = parent;
			this.atts = atts;
		}
		
		
		public boolean containsAttribute(Object name, Object value) {
			if(atts.containsAttribute(name, value))
				return true;

			return parent.getAttributes().containsAttribute(name, value);
		}

		public boolean containsAttributes(AttributeSet attributes) {
			if(atts.containsAttributes(attributes))
				return true;

			return parent.getAttributes().containsAttributes(attributes);
		}

		public AttributeSet copyAttributes() {
			return new InlineHtmlAttributeSet(parent, atts);
		}

		public Object getAttribute(Object key) {
			Object value = atts.getAttribute(key);
			
			if(value != null)
				return value;
			
			return parent.getAttributes().getAttribute(key);
		}

		public int getAttributeCount() {
			return atts.getAttributeCount();
		}

		public Enumeration<?> getAttributeNames() {
			return atts.getAttributeNames();
		}

		public AttributeSet getResolveParent() {
			return parent.getAttributes();
		}

		public boolean isDefined(Object attrName) {
			return atts.isDefined(attrName);
		}

		/**
		 * Equal only if the local attributes match one by one and the parent's attributes equal
		 * attr's resolve parent.
		 */
		public boolean isEqual(AttributeSet attr) {
			if(atts.getAttributeCount() != attr.getAttributeCount())
				return false;
			
			if(!parent.getAttributes().isEqual(attr.getResolveParent()))
				return false;
			
			for(Enumeration<?> i = atts.getAttributeNames(); i.hasMoreElements(); ) {
				Object name = i.nextElement();
				
				if(!atts.getAttribute(name).equals(attr.getAttribute(name)))
					return false;
			}
			
			return true;
		}	
	}
	
	/**
	 * Synthetic leaf for an inline tag. It spans the whole of its parent's offsets and reports the
	 * tag from its own attributes as its name.
	 */
	public class InlineHtmlElement implements Element
	{
		Element e;
		AttributeSet atts;
		
		public InlineHtmlElement(Element e, AttributeSet atts) {
			// An implied parent is replaced by its own parent, the same as in getHtmlElement.
			if (isArtificialElement(e))
				e = e.getParentElement();
			this.e = e;
			this.atts = atts;
		}

		public AttributeSet getAttributes() {
			return new InlineHtmlAttributeSet(e, atts);
		}

		public Document getDocument() {
			return e.getDocument();
		}

		public Element getElement(int index) {
			throw new IndexOutOfBoundsException();
		}

		public int getElementCount() {
			return 0;
		}

		public int getElementIndex(int offset) {
			throw new IndexOutOfBoundsException();
		}

		public int getEndOffset() {
			return e.getEndOffset();
		}

		public String getName() {
			// The name attribute must hold an HTML.Tag, otherwise this cast fails.
			HTML.Tag tag = (HTML.Tag) atts.getAttribute(StyleConstants.NameAttribute);
			return tag.toString();
		}

		public Element getParentElement() {
			return e;
		}

		public int getStartOffset() {
			return e.getStartOffset();
		}

		public boolean isLeaf() {
			return true;
		}
	}
	
	/**
	 * Presents e as having a single inline child, built from the inline tag and attributes of e's
	 * first child.
	 */
	class HtmlElement implements Element
	{
		Element e;
		
		public HtmlElement(Element e) {
			this.e = e;
		}

		public AttributeSet getAttributes() {
			return e.getAttributes();
		}

		public Document getDocument() {
			return e.getDocument();
		}

		public Element getElement(int index) {
			// Any index up to 1 yields the child built from child 0, and larger indices throw.
			if(index > 1)
				throw new IndexOutOfBoundsException();
			
			// substitute a single inline child
			SimpleAttributeSet atts = new SimpleAttributeSet(getInlineAttributes(e.getElement(0)));
			HTML.Tag tag = getInlineElementTag(e.getElement(0).getAttributes());
			atts.addAttribute(StyleConstants.NameAttribute, tag);
			return new InlineHtmlElement(e, atts);
		}

		public int getElementCount() {
			return 1;
		}

		public int getElementIndex(int offset) {
			return 0;
		}

		public int getEndOffset() {
			return e.getEndOffset();
		}

		public String getName() {
			return e.getName();
		}

		public Element getParentElement() {
			return e.getParentElement();
		}

		public int getStartOffset() {
			return e.getStartOffset();
		}

		public boolean isLeaf() {
			return e.isLeaf();
		}
	}
	
	public boolean hasSubstitutableInlineElement(Element e) {
		// Applies only when e has exactly two children and one of them carries an inline tag.
		if(hasInlineElement(e) && e.getElementCount() == 2)
			return true;
		return false;
	}

	public Element getHtmlElement(Element e) {
		if(hasSubstitutableInlineElement(e))
			return new HtmlElement(e);
		
		if(isArtificialElement(e))
			return e.getParentElement();
		return e;
	}
	
	public boolean isArtificialElement(Element e) {
		if(e.getName().equals(HTML.Tag.IMPLIED.toString()))
			return true;
		
		return false;
	}
	
	public HTML.Tag getInlineElementTag(Element e) {
		return getInlineElementTag(e.getAttributes());
	}
	

	/**
	 * 
	 * @param atts
	 * @return The first enumeration attribute with instance HTML.Tag
	 */
	public HTML.Tag getInlineElementTag(AttributeSet atts) {
		// Swing's HTML model keeps an inline tag such as b as an HTML.Tag attribute key on content
		// elements. The value is that tag's own attribute set.
		for(Enumeration en = atts.getAttributeNames(); en.hasMoreElements(); ) {
			Object next = en.nextElement();
			
			if(next instanceof HTML.Tag)	 
				return (HTML.Tag)next;
		}
		
		return null;
	}

	public boolean isInlineElement(Element e) {
		if(!e.getName().equals(HTML.Tag.CONTENT.toString()))
			return false;
		
		return getInlineElementTag(e) != null;
	}
	
	public AttributeSet getInlineAttributes(Element e) {
		HTML.Tag tag = getInlineElementTag(e);
		
		if(tag != null)
			return (AttributeSet)e.getAttributes().getAttribute(tag);
		
		return null;
	}
	
	public boolean isArtificialWithInlineElement(Element e) {
		String name = e.getName();
		
		// Only implied elements are considered.
		if(name.equals(HTML.Tag.IMPLIED.toString())) {
			for(int i=0; i<e.getElementCount(); i++)
				if(isInlineElement(e.getElement(i)))
					return true;
		}
		
		return false;
	}

	public boolean hasInlineElement(Element e) {
		for(int i=0; i<e.getElementCount(); i++)
			if(isInlineElement(e.getElement(i)))
				return true;
		
		return false;
		
	}
	
	public String getInlineHTML(Element e) throws Exception {
		if(!isArtificialWithInlineElement(e))
			return "";
		
		StringBuffer buf = new StringBuffer();
		
		for(int i=0; i<e.getElementCount(); i++) {
			HTML.Tag tag = getInlineElementTag(e.getElement(i));
			
			if(tag != null) {
				// Rebuilds the inline tag around the element's text. Children without an inline
				// tag contribute their bare text.
				SimpleAttributeSet atts = new SimpleAttributeSet((AttributeSet) e.getElement(i).getAttributes().getAttribute(tag));
				atts.addAttribute(StyleConstants.NameAttribute, tag);
				
				buf.append(getStartTag(atts));
				buf.append(getContent(e.getElement(i)));
				buf.append(getEndTag(atts));
			} else
				// assume this is content
				buf.append(getContent(e.getElement(i)));
		}
		return buf.toString();
	}
	
	/**
	 * 
	 * @param e
	 * @return  True if e is a leaf or its only children are elements w/ tag <code>HTML.Tag.CONTENT</code>
	 */
	public boolean isLeaf(Element e) {
		if(e.isLeaf())
			return true;
		
		for(int i=0; i<e.getElementCount(); i++)
			if(!e.getElement(i).getName().equals(HTML.Tag.CONTENT.toString()))
				return false;
		
		return true;
	}
	
	/*
	 * Returns e or its nearest ancestor that is not an implied paragraph and has no implied siblings
	 */
	public Element getParagraphWithNoImpliedSiblings(Element e) {
		// Climbs past implied elements and past elements that have an implied sibling. Each
		// visited element needs a parent, otherwise the walk reaches null.
		if(e.getName().equals(HTML.Tag.IMPLIED.toString()))
			return getParagraphWithNoImpliedSiblings(e.getParentElement());
		
		boolean hasImpliedSibling = false;
		Element parent = e.getParentElement();
		
		for(int i=0; i<parent.getElementCount(); i++) {
			if(parent.getElement(i).getName().equals(HTML.Tag.IMPLIED.toString())) {
				hasImpliedSibling = true;
				break;
			}
		}
		
		
		if(hasImpliedSibling)
			return getParagraphWithNoImpliedSiblings(e.getParentElement());
		else
			return e;
	}
	
	protected String getLeafHtml(String content, Element e) throws BadLocationException {
		StringBuffer buf = new StringBuffer();
		
		HTML.Tag tag = getInlineElementTag(e);
		
		if(tag != null) {
			SimpleAttributeSet atts = new SimpleAttributeSet((AttributeSet) e.getAttributes().getAttribute(tag));
			atts.addAttribute(StyleConstants.NameAttribute, tag);
			
			buf.append(getStartTag(atts));
			buf.append(content);
			buf.append(getEndTag(atts));
		} else
			// assume this is content
			buf.append(content);
		
		return buf.toString();
	}
	
		
	
	protected String substituteRange(Element e, String html, int startOffset, int endOffset) throws BadLocationException, IOException, Exception {
		StringBuilder buf = new StringBuilder();
		
		buf.append(getStartTag(e));
		// Keeps e's content before startOffset and from endOffset onward, and html replaces the
		// span between. Both offsets must lie within e.
		buf.append(getInnerHTML(e, e.getStartOffset(), startOffset));
		buf.append(html);
		buf.append(getInnerHTML(e, endOffset, e.getEndOffset()));
		buf.append(getEndTag(e));
		
		return buf.toString();
	}
		
	/**
	 * 
	 * @param e
	 * @return Returns the innerHTML of e's parent but with e substituted by outerHTML - for use in outerHTML missing operations such as split
	 * @throws BadLocationException  
	 * @throws IOException  
	 */
	protected String substituteElementByOuterHTMLGetParentInnerHTML(Element e, String html) throws BadLocationException, IOException {
		Element parent = e.getParentElement();
		
		if(parent == null)
			return "";
		
		StringBuilder buf = new StringBuilder();
		
		for(int i=0; i<parent.getElementCount(); i++) {
			Element child = parent.getElement(i);
			
			// Children are matched by identity, so only e itself is replaced.
			if(child == e)
				buf.append(html);
			else
				buf.append(getOuterHTML(child));
		}
		
		return buf.toString();
	}

	/**
	 * @return The pane's bounds within its insets, relative to the pane, or null if the pane has no size
	 */
	public Rectangle getVisibleEditorRect() {
		// Offsets are reset to 0 so the result is relative to the pane. E.g. a 300x200 pane with
		// insets of 5 gives (5,5,290,190).
		Rectangle alloc = context.getPane().getBounds();
		if (alloc.width > 0 && alloc.height > 0) {
			alloc.x = alloc.y = 0;
			Insets insets = context.getPane().getInsets();
			alloc.x += insets.left;
			alloc.y += insets.top;
			alloc.width -= insets.left + insets.right;
			alloc.height -= insets.top + insets.bottom;
			return alloc;
		}
		return null;
	}

	public int getViewIndex(View parent, Element childElement) {
		for (int i = 0; i < parent.getViewCount(); i++)
			if (parent.getView(i).getElement() == childElement)
				return i;
    	return -1;
    }


	public Shape getElementShape(Element e) {
		Element[] path = getPathArray(e);
		View v = context.getPane().getUI().getRootView(context.getPane());

		Shape shape = getVisibleEditorRect();

        // Walks the view tree alongside the element path from the root. Each element on the path
        // must have a view among the current view's children, because an index of -1 would fail
        // here.
        for (int i = 0; i < path.length; i++) {
        	int child = getViewIndex(v, path[i]);
        	shape = v.getChildAllocation(child, shape);
        	v = v.getView(child);
        }

        return shape;
	}
}
