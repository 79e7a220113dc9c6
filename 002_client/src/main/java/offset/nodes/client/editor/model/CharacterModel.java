package offset.nodes.client.editor.model;

import java.io.IOException;

import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;

public class CharacterModel  extends EditorModel {

    public CharacterModel(DocumentContext context) {
        super(context);
    }

    /**
     * If the tag is null, then that means just cancel the formatting for that range.
     * 
     * @param tag
     * @param range
     * @throws BadLocationException
     * @throws IOException
     */
    protected void highlightRange(String tag, Range range)
                 throws BadLocationException, IOException, Exception {
        // The enclosing element is looked up before any change, because setOuterHTML below
        // replaces the paragraph and later lookups would see the new tree.
        Element noImplied = getParagraphWithNoImpliedSiblings(getRealParagraph(range.getStartOffset()));
        Element e = getRealParagraph(range.getStartOffset());
        String html = substituteRange(e, buildSpan(tag, range),
                range.getStartOffset(), range.getEndOffset());
        // When the real paragraph has implied siblings, the whole enclosing element is rewritten
        // with its own start and end tags around the new inner HTML; otherwise only the paragraph
        // itself is replaced.
        if (noImplied != e) {
            setOuterHTML(noImplied, getStartTag(noImplied) + 
                    substituteElementByOuterHTMLGetParentInnerHTML(e, html) +
                    getEndTag(noImplied));
        } else {
            setOuterHTML(e, html);
        }
    }

    /**
     * Returns the document text of the range, with '&' and '<' escaped, wrapped in the tag when
     * one is given. A null tag yields the bare text, which is how setStandard removes formatting.
     */
    protected String buildSpan(String tag, Range range)
                throws BadLocationException {
        String html = null;
        if (tag != null) {
            // The length is end minus start, so a range of 5..9 reads 4 characters.
            html = "<" + tag + ">" +
              getDocument().getText(range.getStartOffset(), range.getEndOffset() - range.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;") +
                "</" + tag + ">";
        } else {
            html = getDocument().getText(range.getStartOffset(), range.getEndOffset() - range.getStartOffset()).replace("&", "&amp;").replace("<", "&lt;");
        }
        return html;
    }
    
    public void setBold(Range range)
            throws BadLocationException, IOException, Exception {
        highlightRange(HTML.Tag.B.toString(), range);
    }

    public void setItalic(Range range)
            throws BadLocationException, IOException, Exception {
        highlightRange(HTML.Tag.I.toString(), range);
    }

    public void setUnderline(Range range)
            throws BadLocationException, IOException, Exception {
        highlightRange(HTML.Tag.U.toString(), range);
    }

    public void setCode(Range range)
            throws BadLocationException, IOException, Exception {
        highlightRange(HTML.Tag.CODE.toString(), range);
    }

    public void setStandard(Range range)
            throws BadLocationException, IOException, Exception {
        // A null tag makes buildSpan return the plain text, so the range is rewritten without a
        // wrapping element.
        highlightRange(null, range);
    }

}
