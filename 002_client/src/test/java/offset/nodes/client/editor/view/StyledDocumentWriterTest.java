/*
 * Writes documents through StyledDocumentWriter into a DefaultStyledDocument, then reads back the
 * text and the foreground colour at chosen offsets. One test turns an HTML document, parsed by a
 * JEditorPane, into coloured source with StyledHTMLWriter. The other gives XML strings to
 * StyledXMLWriter and checks how lines break and tabs indent, and the colour given to a comment.
 */
package offset.nodes.client.editor.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JEditorPane;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.HTMLDocument;

import org.junit.Test;

/**
 * The source view and the XML views write a document through StyledDocumentWriter into a styled
 * document, coloured by kind of markup.
 */
public class StyledDocumentWriterTest {

    @Test
    public void htmlSourceIsWrittenWithTagsAndTextColoured() throws Exception {
        // The pane parses the markup into an HTMLDocument, which is what StyledHTMLWriter reads
        // from.
        JEditorPane pane = new JEditorPane("text/html", "<html><body><p>Hello</p></body></html>");
        DefaultStyledDocument source = new DefaultStyledDocument();

        // write() appends the source text of the HTML document to source, through the
        // StyledDocumentWriter.
        new StyledHTMLWriter(new StyledDocumentWriter(source), (HTMLDocument) pane.getDocument()).write();

        String text = source.getText(0, source.getLength());
        int tag = text.indexOf("<p>");
        int content = text.indexOf("Hello");
        // The whole text is the failure message, so a failed run shows what was written.
        assertTrue(text, tag >= 0 && content > tag);
        assertEquals(StyledHTMLWriter.COLOR_ELEMENT,
                StyleConstants.getForeground(source.getCharacterElement(tag).getAttributes()));
        assertEquals(StyledHTMLWriter.COLOR_TEXT,
                StyleConstants.getForeground(source.getCharacterElement(content).getAttributes()));
    }

    @Test
    public void xmlIsIndentedWithCommentsColoured() throws Exception {
        DefaultStyledDocument view = new DefaultStyledDocument();

        new StyledXMLWriter(new StyledDocumentWriter(view), "<a x=\"1\"><!-- note --><b>t</b></a>");

        String text = view.getText(0, view.getLength());
        // The spaces around note are dropped and an empty line follows the comment; each child
        // starts its own line, one tab deeper per nesting level.
        assertEquals("<a x=\"1\">\n\t<!--note-->\n\n\t<b>\n\t\tt\n\t</b>\n</a>", text);

        DefaultStyledDocument indented = new DefaultStyledDocument();
        new StyledXMLWriter(new StyledDocumentWriter(indented), "<a>\n  <b> </b>\n  <c/>\n</a>");
        // Text of only whitespace is dropped, so b with one space becomes the empty element <b/>,
        // and here an empty line comes before each child.
        assertEquals("<a>\n\n\t<b/>\n\n\t<c/>\n</a>", indented.getText(0, indented.getLength()));
        // The comment is checked in the first view, at the offset of <!--, where it must carry the
        // attribute colour.
        assertEquals(StyledHTMLWriter.COLOR_ATTRIBUTE,
                StyleConstants.getForeground(view.getCharacterElement(text.indexOf("<!--")).getAttributes()));
    }
}
