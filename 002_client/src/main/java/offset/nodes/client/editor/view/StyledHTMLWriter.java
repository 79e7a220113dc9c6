/*
 * Extends Swing's HTMLWriter so every piece of HTML it writes carries a foreground color on the
 * shared StyledDocumentWriter's attribute set. Tags are blue, attribute lists gray and text black.
 * Each override sets its color, lets the superclass write, then sets a base color back.
 * StyledXMLWriter reuses the static colors.
 */
package offset.nodes.client.editor.view;

import java.awt.Color;
import java.io.IOException;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLWriter;

public class StyledHTMLWriter extends HTMLWriter {
	/**
	 * The same object handed to the superclass as its output, kept with its own type so its
	 * attributes can be recolored before each write.
	 */
	StyledDocumentWriter writer;

	public StyledHTMLWriter(StyledDocumentWriter w, HTMLDocument doc, int pos,
			int len) {
		super(w, doc, pos, len);
		writer = w;
	}

	public StyledHTMLWriter(StyledDocumentWriter w, HTMLDocument doc) {
		super(w, doc);
		writer = w;
	}

	/**
	 * Non-final statics shared by every instance and by StyledXMLWriter, so changing one recolors
	 * all later output; text and the normal color are both black.
	 */
	protected static Color COLOR_TEXT = Color.BLACK;
	protected static Color COLOR_ELEMENT = Color.BLUE;
	protected static Color COLOR_ATTRIBUTE = Color.GRAY;
	protected static Color COLOR_NORMAL = Color.BLACK;

	protected void endTag(Element elem) throws java.io.IOException {
		StyleConstants.setForeground(writer.getAttributes(), COLOR_ELEMENT);
		super.endTag(elem);
		StyleConstants.setForeground(writer.getAttributes(), COLOR_NORMAL);
	}

	protected void startTag(Element elem) throws java.io.IOException,
			BadLocationException {
		StyleConstants.setForeground(writer.getAttributes(), COLOR_ELEMENT);
		super.startTag(elem);
		StyleConstants.setForeground(writer.getAttributes(), COLOR_NORMAL);
	}

	protected void text(Element elem) throws BadLocationException,
			java.io.IOException {
		StyleConstants.setForeground(writer.getAttributes(), COLOR_TEXT);
		super.text(elem);
		StyleConstants.setForeground(writer.getAttributes(), COLOR_NORMAL);
	}

	protected void emptyTag(Element elem) throws BadLocationException, IOException {
		StyleConstants.setForeground(writer.getAttributes(), COLOR_ELEMENT);
		super.emptyTag(elem);
		StyleConstants.setForeground(writer.getAttributes(), COLOR_NORMAL);
	}

	/**
	 * HTMLWriter calls this from inside startTag and emptyTag before writing the closing ">", so
	 * the color goes back to element color rather than normal; the enclosing override then
	 * switches to normal after the whole tag.
	 */
	protected void writeAttributes(AttributeSet attr) throws IOException {
		StyleConstants.setForeground(writer.getAttributes(), COLOR_ATTRIBUTE);
		super.writeAttributes(attr);
		StyleConstants.setForeground(writer.getAttributes(), COLOR_ELEMENT);
	}

}
