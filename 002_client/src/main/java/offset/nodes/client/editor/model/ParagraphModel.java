package offset.nodes.client.editor.model;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

/**
 *	Paragraafniveau
 * 
 */
public class ParagraphModel extends EditorModel {

    /**
	 * Instantieer het editormodel.
	 * 
	 * @param context
	 *            De Documentcontextinformatie.
	 */
	public ParagraphModel(DocumentContext context) {
		super(context);
	}

	/**
	 * Gaat na of dit element een paragraaf is: p, implied of pre.
	 * 
	 * @param e
	 *            Het element waarvan we willen opzoeken of het een paragraaf is.
	 * @returns Of het een paragraaf is.
	 */
	public boolean isParagraph(Element e) {
		// A paragraph here means a p, an implied paragraph or a pre element, compared by element
		// name.
		return e.getName().equals(HTML.Tag.P.toString())
				|| (e.getName()).equals(HTML.Tag.IMPLIED.toString())
				|| (e.getName()).equals(HTML.Tag.PRE.toString());
	}

	/**
	 * Is dit de positie aan de start van de paragraaf?
	 * 
	 * @param pos
	 *            De positie in het document.
	 * @returns Of het aan de start van de paragraaf staat.
	 */
	public boolean isStartOfParagraph(int pos) {
		// A position counts as a paragraph start only when the paragraph sits directly under body,
		// so paragraphs inside lists or tables never qualify.
		Element paragraph = getDocument().getParagraphElement(pos);		
		return (paragraph.getStartOffset() == pos && (paragraph
				.getParentElement()).getName().equals(HTML.Tag.BODY.toString()));
	}

	/**
	 * Is dit de positie aan het eind van de kop?
	 * 
	 * @param pos
	 *            De positie in het document.
	 * @returns Of het aan het eind van een kop staat.
	 */
	public boolean isEndOfHeading(int pos) {		
		// Verkrijg de huidige paragraaf
		Element e = (Element) getDocument().getParagraphElement(pos);
		// Als we aan het eind van de kop staan
		return (e.getEndOffset() - 1 == pos && (isHeading(e)));
	}

	/**
	 * Gaat na of dit element een kop is, h1-h6.
	 * 
	 * @param e
	 *            Het element waarvan we willen opzoeken of het een kop is.
	 * @returns Of het een kop is.
	 */
	public boolean isHeading(Element e) {
		// Headings are matched by name only; any other element, including a paragraph, returns
		// false.
		return e.getName().equals(HTML.Tag.H1.toString())
				|| e.getName().equals(HTML.Tag.H2.toString())
				|| e.getName().equals(HTML.Tag.H3.toString())
				|| e.getName().equals(HTML.Tag.H4.toString())
				|| e.getName().equals(HTML.Tag.H5.toString())
				|| e.getName().equals(HTML.Tag.H6.toString());
	}

	/**
	 * Geef de koptekst de gegeven waarde.
	 * 
	 * @param range
	 *            Het bereik waarvoor we de setting willen uitvoeren.
	 * @param level
	 *            Het koptekstniveau.
	 */
	public void setHeading(Range range, int level) throws BadLocationException,
			IOException {
		// Verkrijg de paragraaf aan het begin van het bereik
		Element element = (Element) getDocument().getParagraphElement(
				range.getStartOffset());
		// Verkrijg de omgevende container
		Element container = (Element) element.getParentElement();
		// Corrigeer hierop
		if (container.getName().equals(HTML.Tag.PRE.toString()))
			container = container.getParentElement();
		// Andere dan blokelementen nemen we niet mee
		if (!isContainer(container))
			return;
		// Only direct children of the container are rewritten, so paragraphs nested deeper inside
		// the range are left alone.
		for (int i = 0; i < container.getElementCount(); i++) {
			Element e = container.getElement(i);
			if (!isWithinRange(e, range))
				continue;
			// Only headings and paragraphs are converted, so lists or tables inside the range keep
			// their markup.
			if (!isHeading(e) && !isParagraph(e))
				continue;
			// For level 2 the child becomes "<h2>" + inner HTML + "</h2>", and its attributes are
			// dropped.
			StringBuffer buf = new StringBuffer("<h" + level + ">"
					+ getInnerHTML(e) + "</h" + level + ">");
			getDocument().setOuterHTML(e, buf.toString());
		}
	}

	/**
	 * Geef de paragraaf de gegeven waarde. Reeds bestaand binnen de
	 * selectiegrenzen.
	 * 
	 * @param range
	 *            Het bereik waarvoor we de setting willen uitvoeren.
	 * @param type
	 *            Het paragraafelement.
	 */
	public void setParagraph(Range range, String type)
			throws BadLocationException, IOException {
		// Verkrijg de paragraaf aan het begin van het bereik
		Element first = (Element) getDocument().getParagraphElement(
				range.getStartOffset());
		// Inside a pre block the paragraph's parent is the pre itself, so the walk moves up one
		// level to reach its siblings.
		Element parent = first.getParentElement();
		// Corrigeer hierop
		if (parent.getName().equals(HTML.Tag.PRE.toString()))
			parent = parent.getParentElement();
		// Bouw de nieuwe paragraaf op
		for (int i = 0; i < parent.getElementCount(); i++) {
			Element e = parent
					.getElement(i);
			if ((!isParagraph(e) && !isHeading(e))
					|| !isWithinRange(e, range))
				continue;
			// Leading and trailing white space is stripped from the inner HTML before it is
			// wrapped in the new tag.
			getDocument().setOuterHTML(
					e,
					"<" + type + ">"
							+ stripEnvelopeWhiteSpace(getInnerHTML(e))
							+ "</" + type + ">");
		}
	}

	// Voeg een paragraaf toe na de kop op deze positie
	public void addParagraphAfterHeading(int pos) throws BadLocationException,
			IOException {
		// Verkrijg de huidige element
		Element e = (Element) getDocument().getParagraphElement(pos);
		// Alleen na een kop
		if (!isHeading(e))
			return;
		// Nothing is added unless the element at pos is a heading.
		addParagraphAfterElement(e);
	}

	/**
	 * Voeg een paragraafelement toe na het gegeven paragraafniveau, zonder te
	 * veel aanpassingen in de hiërarchie aan te brengen.
	 * 
	 * @param e
	 *            Het paragraafelement waarna we een gewone paragraaf willen
	 *            toevoegen.
	 */
	public void addParagraphAfterElement(Element e) throws BadLocationException,
			IOException {
		// The element is rewritten as itself followed by an empty paragraph, which keeps its place
		// in the hierarchy.
		getDocument().setOuterHTML(e, getOuterHTML(e) + "<p></p>");
	}

	// Voeg een paragraaf toe voor het element
	public void addParagraphBeforeElement(Element e)
			throws BadLocationException, IOException {
		// The element is rewritten as an empty paragraph followed by itself.
		getDocument().setOuterHTML(e, "<p></p>" + getOuterHTML(e));
	}

	/**
	 * Searches backwards from e among its siblings, e included, for the nearest heading. If none
	 * is found it repeats from the parent and returns null only at the root.
	 */
	public Element findHeading(Element e) {
		if (e == null || e.getParentElement() == null)
			return null;
		int childIndex = getChildIndex(e);
		for (int i = childIndex; i >= 0; i--) {
			Element child = e.getParentElement().getElement(i);
			if (isHeading(child))
				return child;
		}
		// Probeer maar hoger
		Element result = findHeading(e.getParentElement());
		return result;
	}

	/**
	 * Bepaal het kopniveau.
	 * 
	 * @param heading
	 *            De kop
	 */
	protected int getHeadingLevel(Element heading) {
		// The level comes from the tag name: "h3" gives 3. Names not starting with 'h' give -1,
		// and a suffix that is not a number also leaves -1.
		String h = (heading).getName();
		if (h.charAt(0) != 'h')
			return -1;
		int level = -1;
		try {
			level = Integer.parseInt(h.substring(1));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return level;
	}

	/**
	 * Indenteer de aangeboden kop.
	 * 
	 * @param heading
	 *            De kop
	 * @param levels
	 *            Het aantal niveau's
	 */
	protected void headingIndent(Element heading, int levels)
			throws BadLocationException, IOException {
		int level = getHeadingLevel(heading);
		if (level < 0)
			return;
		// Only levels 1 to 9 are shifted. The new level is level + levels and is not clamped
		// again, so h1 shifted by -1 becomes "h0".
		if (level >= 10 || level <= 0)
			return;
		level += levels;
		StringBuffer buf = new StringBuffer("<h" + level + ">"
				+ getInnerHTML(heading) + "</h" + level + ">");
		getDocument().setOuterHTML(heading, buf.toString());
	}

	/**
	 * Indenteer de aangeboden koppen.
	 * 
	 * @param heading
	 *            De kop
	 * @param levels
	 *            Het aantal niveau's
	 */
	protected void headingsIndent(Element heading, int levels)
			throws BadLocationException, IOException {
		int startLevel = getHeadingLevel(heading);
		// Nothing is shifted for non-headings or for level 9.
		if (startLevel < 0 || startLevel == 9)
			return;
		int index = getChildIndex(heading);
		Element parent = heading.getParentElement();
		int i = index;
		// Starting at the heading itself, following siblings are shifted until the next sibling
		// heading of the same level.
		for (; i < parent.getElementCount(); i++) {
			int level = getHeadingLevel(parent.getElement(i));
			// Non-heading siblings also pass through headingIndent, which returns for them because
			// their level is -1.
			if (i != index && level == startLevel)
				break;
			headingIndent(parent.getElement(i), levels);
		}
	}

	/**
	 * Indenteer alle koppen vanaf deze naar rechts<br />
	 * tot de volgende kop van hetzelfde niveau.
	 * 
	 * @param heading
	 *            De kop
	 */
	public void headingRightIndent(Element heading)
			throws BadLocationException, IOException {
		headingsIndent(heading, 1);
	}

	/**
	 * Indenteer alle koppen vanaf deze naar links<br />
	 * tot de volgende kop van hetzelfde niveau.
	 * 
	 * @param heading
	 *            De kop
	 */
	public void headingLeftIndent(Element heading)
			throws BadLocationException, IOException {
		headingsIndent(heading, -1);
	}

	/**
	 * Schuif een kop met eventuele onderliggende omhoog in het document
	 * 
	 * @param heading
	 */
	public void headingUp(Element heading) throws BadLocationException,
			IOException {
		// The heading and its following siblings, up to the next heading of the same level, are
		// moved in front of the previous heading of that level.
		int index = getChildIndex(heading);
		int startLevel = getHeadingLevel(heading);
		int start = heading.getStartOffset();
		int end = heading.getEndOffset();
		Element parent = heading.getParentElement();
		StringBuffer buf = new StringBuffer();
		int i = index;
		for (; i < parent.getElementCount(); i++) {
			int level = getHeadingLevel(parent.getElement(i));
			if (i != index && level == startLevel)
				break;
			// buf collects the moved block in document order, and end ends up at the end offset of
			// its last element.
			buf.append(getOuterHTML(parent.getElement(i)));
			end = parent.getElement(i).getEndOffset();
		}
		// The final element's end offset can lie one past the document length, so end is clamped
		// before remove.
		if (end > getDocument().getLength())
			end = getDocument().getLength();
		Element found = null;
		// Walks backwards to find the previous same-level heading. If there is none, the heading
		// is already first and nothing changes.
		for (i = index; i >= 0; i--) {
			int level = getHeadingLevel(parent.getElement(i));
			if (i != index && level == startLevel) {
				found = parent.getElement(i);
				break;
			}
		}
		if (found == null)
			return;
		buf.append(getOuterHTML(found));
		// The block is removed first. found lies before start, so its offsets are still valid for
		// the rewrite that follows.
		getDocument().remove(start, end - start);
		getDocument().setOuterHTML(found, buf.toString());
	}

	/**
	 * Schuif een kop met eventuele onderliggende omlaag in het document
	 * 
	 * @param heading
	 */
	public void headingDown(Element heading) throws BadLocationException,
			IOException {
		// The heading's block is moved after the block of the next same-level heading.
		int index = getChildIndex(heading);
		int startLevel = getHeadingLevel(heading);
		int start = heading.getStartOffset();
		int end = heading.getEndOffset();
		Element parent = heading.getParentElement();
		StringBuffer buf = new StringBuffer();
		// 1. Vind de volgende heading
		int i;
		Element element = null;
		for (i = index; i < parent.getElementCount(); i++) {
			element = parent.getElement(i);
			int level = getHeadingLevel(element);
			if (i != index && level == startLevel)
				break;
			buf.append(getOuterHTML(element));
			end = parent.getElement(i).getEndOffset();
		}
		// Without a later heading of the same level the block is already last, so nothing is done.
		if (i == parent.getElementCount())
			return;
		// 2. Vind de volgende
		int endIndex = getChildIndex(element);
		// Finds where the next heading's block ends: at the following same-level heading, or at
		// the end of the parent.
		for (i = endIndex; i < parent.getElementCount(); i++) {
			int level = getHeadingLevel(parent.getElement(i));
			if (i != endIndex && level == startLevel)
				break;
		}
		// 3. Verplaats
		if (i < parent.getElementCount()) {
			heading = parent.getElement(i);
			buf.append(getOuterHTML(heading));
			getDocument().setOuterHTML(heading, buf.toString());
		} else {
			element = parent.getElement(i - 1);
			buf.insert(0, getOuterHTML(element));
			getDocument().setOuterHTML(element, buf.toString());
		}
		// The old block is removed last. The insertion lies after it, so start and end were not
		// shifted by the rewrite.
		getDocument().remove(start, end - start);
	}

	/**
	 * Pas de styling toe op de aangeboden paragraaf.
	 * 
	 * @param range
	 *            Het bereik waarvoor we de setting willen uitvoeren.
	 * @param styleClassName
	 *            De namen van de styleclass
	 * @param isClassStyle
	 *            Is het toegevoegde CSS-stijl een klasse (true) of een ID
	 *            (false)?
	 */
	public void setStyle(Range range, String styleClassName,
			boolean isClassStyle) throws BadLocationException, IOException {
		Element element = (Element) getDocument().getParagraphElement(
				range.getStartOffset());
		// Styles the paragraph returned by getParagraphWithNoImpliedSiblings rather than the raw
		// paragraph element at the start offset.
		Element e = getParagraphWithNoImpliedSiblings(element);
		setStyle(e, styleClassName, isClassStyle);
	}

	/**
	 * Pas de nieuwe CSS-klassen toe op de gegeven elementen.
	 * 
	 * @param e
	 *            Het element dat we hiermee van nieuwe stijlklassen willen
	 *            voorzien.
	 * @param styleClassName
	 *            De CSS-stijlklassen, gescheiden door spaties.
	 * @param isClassStyle
	 *            Is het toegevoegde CSS-stijl een klasse (true) of een ID
	 *            (false)?
	 */
	public void setStyle(Element e, String styleClassName, boolean isClassStyle)
			throws BadLocationException, IOException {
		// Voeg het als nieuw attribuut toe.
		SimpleAttributeSet atts = new SimpleAttributeSet(e.getAttributes());

		// A class style writes the class attribute, otherwise the id attribute. Any existing value
		// is replaced, not appended to.
		HTML.Attribute styleAttribute;
		if (isClassStyle)
			styleAttribute = HTML.Attribute.CLASS;
		else
			styleAttribute = HTML.Attribute.ID;
		// Probeer eerst te verwijderen...
		atts.removeAttribute(styleAttribute);
		// Nu kunnen we veilig het attribuut toevoegen
		atts.addAttribute(styleAttribute, styleClassName);
		// Maak nu nieuwe HTML op basis van de nieuwe attributen
		StringBuffer buf = new StringBuffer();
		// The new start tag is built from the copied attributes while the end tag comes from the
		// original element, so the tag name stays the same.
		buf.append(getStartTag(atts));
		buf.append(getInnerHTML(e));
		buf.append(getEndTag(e));
		setOuterHTML(e, buf.toString());
	}

	/**
	 * Removes both class and id, keeping every other attribute.
	 */
	public void removeStyle(Element e) throws BadLocationException, IOException {
		// Verwijder de stijlattributen.
		SimpleAttributeSet atts = new SimpleAttributeSet(e.getAttributes());
		atts.removeAttribute(HTML.Attribute.CLASS);
		atts.removeAttribute(HTML.Attribute.ID);
		// Maak nieuwe HTML op basis van de overgebleven attributen
		StringBuilder buf = new StringBuilder();
		buf.append(getStartTag(atts));
		buf.append(getInnerHTML(e));
		buf.append(getEndTag(e));
		setOuterHTML(e, buf.toString());
	}

	/**
	 * Plaats alle elementen in de gegeven paragraaf tussen <div>-tags<br />
	 * De selectie bepaalt de waarden min en max.
	 * 
	 * @param parent
	 *            De omgevende paragraaf
	 * @param min
	 *            De minimumwaarde
	 * @param max
	 *            De maximumwaarde
	 */
	public void createContainerDiv(Element parent, int min, int max)
			throws BadLocationException, IOException {
		// A div opens before child min and closes after child max; both are child indexes within
		// parent.
		StringBuffer buf = new StringBuffer();
		buf.append(getStartTag(parent));
		for (int i = 0; i < parent.getElementCount(); i++) {
			if (i == min)
				buf.append("<div>");
			buf.append(getOuterHTML(parent.getElement(i)));
			// If min or max lies outside 0 to elementCount-1, only one of the div tags is written.
			if (i == max)
				buf.append("</div>");
		}
		buf.append(getEndTag(parent));
		setOuterHTML(parent, buf.toString());
	}
	
}
