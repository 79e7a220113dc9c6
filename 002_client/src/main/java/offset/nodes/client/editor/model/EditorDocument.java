/*
 * Extends HTMLDocument in two ways. It adds an attribute update that runs under the write lock and
 * is reported both as a change event and as an undoable edit. It also supplies a reader that
 * handles comments with unknown-tag preservation turned off.
 */
package offset.nodes.client.editor.model;

import javax.swing.event.DocumentEvent;
import javax.swing.event.UndoableEditEvent;
import javax.swing.text.AbstractDocument;
import javax.swing.text.AttributeSet;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTMLDocument;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class EditorDocument extends HTMLDocument {

    public EditorDocument() {
    }

    public EditorDocument(AbstractDocument.Content c, StyleSheet styles) {
        super(c, styles);
    }

    public EditorDocument(StyleSheet styles) {
        super(styles);
    }

    /**
     * Wraps the update in one CHANGE event that covers the element's whole range, so listeners and
     * the undo manager each see a single edit; with replace true, all existing attributes are
     * removed before s is added.
     */
    public void setElementAttributes(Element e, AttributeSet s, boolean replace) {
        try {
            writeLock();
            int offset1 = e.getStartOffset();
            int length = e.getEndOffset() - e.getStartOffset();
            AbstractDocument.DefaultDocumentEvent changes =
                    new AbstractDocument.DefaultDocumentEvent(offset1, length, DocumentEvent.EventType.CHANGE);
            // The undo edit receives a copy, so later changes to s do not alter what an undo
            // restores.
            AttributeSet sCopy = s.copyAttributes();
            MutableAttributeSet attr = (MutableAttributeSet) e.getAttributes();
            changes.addEdit(new DefaultStyledDocument.AttributeUndoableEdit(e, sCopy, replace));
            if (replace) {
                attr.removeAttributes(attr);
            }
            attr.addAttributes(s);
            changes.end();
            fireChangedUpdate(changes);
            fireUndoableEditUpdate(new UndoableEditEvent(this, changes));
        } finally {
            writeUnlock();
        }
    }

    /**
     * Open the superclass method just to get the logic, but then
     * return an HTMLReader that ignores comments.
     *
     * @param pos
     * @return
     */
    @Override
    public HTMLEditorKit.ParserCallback getReader(int pos) {
        super.getReader(pos);
        return new CommentIgnoringHTMLReader(pos);
    }

    class CommentIgnoringHTMLReader extends HTMLDocument.HTMLReader {

        public CommentIgnoringHTMLReader(int pos) {
            super(pos);
        }

        @Override
        public void handleComment(char[] data, int pos) {
            // The previous setting is saved and restored afterwards, so only comment handling sees
            // preservation turned off.
            boolean preserve = getPreservesUnknownTags();
            setPreservesUnknownTags(false);
            super.handleComment(data, pos);
            setPreservesUnknownTags(preserve);
        }
    }
}
