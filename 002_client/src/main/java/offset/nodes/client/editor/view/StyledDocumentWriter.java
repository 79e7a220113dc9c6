package offset.nodes.client.editor.view;

import java.io.IOException;
import java.io.Writer;

import javax.swing.text.BadLocationException;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyledDocument;

/**
 * Writer that appends everything written to the end of a styled document. Each piece gets a copy
 * of the current attributes, which the styled writers change (e.g. the foreground colour) before
 * they write.
 */
public class StyledDocumentWriter extends Writer {
    StyledDocument doc;
    MutableAttributeSet attributes = new SimpleAttributeSet();

    public StyledDocumentWriter(StyledDocument doc) {
        this.doc = doc;
    }

    /**
     * The attributes used for the text written next.
     *
     * @return the shared attribute set
     */
    public MutableAttributeSet getAttributes() {
        return attributes;
    }

    public void write(char[] cbuf, int off, int len) throws IOException {
        try {
            // Each insert takes a copy of the attributes, so later changes to the shared set do
            // not recolour text already written.
            doc.insertString(doc.getLength(), new String(cbuf, off, len), attributes.copyAttributes());
        } catch (BadLocationException ex) {
            // Wrapped, because Writer methods may throw only IOException.
            throw new IOException(ex);
        }
    }

    /**
     * Each write inserts into the document at once, so there is nothing to flush.
     */
    public void flush() throws IOException {
    }

    /**
     * Leaves the document open, so writes after close still reach it.
     */
    public void close() throws IOException {
    }
}
