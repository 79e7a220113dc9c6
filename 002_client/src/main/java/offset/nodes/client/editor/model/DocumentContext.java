/*
 * Wraps one JEditorPane and returns its document and editor kit cast to EditorDocument and
 * HTMLEditorKit, so the pane must use those types.
 */
package offset.nodes.client.editor.model;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

public class DocumentContext {

    JEditorPane pane;

    public DocumentContext(JEditorPane pane) {
        this.pane = pane;
    }

    public EditorDocument getDocument() {
        return (EditorDocument) pane.getDocument();
    }

    public HTMLEditorKit getKit() {
        return (HTMLEditorKit) pane.getEditorKit();
    }

    public JEditorPane getPane() {
        return pane;
    }
}
