/*
 * Wraps a text Element and keeps a copy of its text from construction time. isModified compares
 * that copy with the element's current text and adopts the new text, so each edit is reported
 * once. The Element methods are passed straight to the wrapped element, while toString and equals
 * work on the cached text.
 */
package offset.nodes.client.editor.view;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;

public class Heading implements Element {
    Element element = null;
    String content = null;

    public Heading(Element e) {
        try {

            element = e;
            // The text runs from the start offset to the end offset, for a length of end minus
            // start. If reading it fails, content stays null.
            content = e.getDocument().getText(e.getStartOffset(), 
                e.getEndOffset() - e.getStartOffset());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Example: the cached text is "Intro" and the element now reads "Intro 2". The first call
     * stores "Intro 2" and returns true, and a second call returns false.
     */
    public boolean isModified() {
        try {
            if (content.equals(element.getDocument().getText(
                    element.getStartOffset(), 
                    element.getEndOffset() - element.getStartOffset()))) {
                return false;
            }
            else {
                content = element.getDocument().getText(
                    element.getStartOffset(), 
                    element.getEndOffset() - element.getStartOffset());
                return true;
            }
        }
        catch (Exception e) {
            e.printStackTrace();
            // A failed read is reported as unmodified.
            return false;
        }
    }

    public Element getElement() {
        return element;
    }

    public AttributeSet getAttributes() {
        return element.getAttributes();
    }

    public Document getDocument() {
        return element.getDocument();
    }

    public Element getElement(int i) {
        return element.getElement(i);
    }

    public int getElementCount() {
        return element.getElementCount();
    }

    public int getElementIndex(int i) {
        return element.getElementIndex(i);
    }

    public int getEndOffset() {
        return element.getEndOffset();
    }

    public String getName() {
        return element.getName();
    }

    public Element getParentElement() {
        return element.getParentElement();
    }

    public int getStartOffset() {
        return element.getStartOffset();
    }

    public boolean isLeaf() {
        return element.isLeaf();
    }

    public String toString() {
        return content;
    }
    
    /**
     * Equality depends only on the cached text, so headings over different elements with the same
     * text are equal.
     */
    public boolean equals(Object e) {
        if (!(e instanceof Heading)) return false;
        return content.equals(e.toString());
    }
}
