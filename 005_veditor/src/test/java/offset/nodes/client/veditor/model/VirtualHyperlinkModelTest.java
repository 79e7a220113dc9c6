/*
 * Links the word note in a small HTML document to the repository node /notes/first through
 * VirtualHyperlinkModel, then writes the document out and checks the href. A VirtualEditor
 * supplies the browser pane, and the test puts its own EditorDocument into that pane. The model
 * reaches that document through a DocumentContext on the pane.
 */
package offset.nodes.client.veditor.model;

import static org.junit.Assert.assertTrue;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.io.StringWriter;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.view.hyperlink.InternalHyperlinkInfo;
import offset.nodes.client.veditor.VirtualEditor;

import org.junit.Assume;
import org.junit.Test;

/**
 * The data editor links selected text to a node of the repository.
 */
public class VirtualHyperlinkModelTest {

    @Test
    public void linkByPathNamesThePropertyShown() throws Exception {
        // VirtualEditor needs a display, so on a headless machine the test is skipped rather than
        // failed.
        Assume.assumeFalse("the editor is an applet, which needs a display", GraphicsEnvironment.isHeadless());
        VirtualEditor editor = new VirtualEditor();
        editor.startUI();
        JEditorPane pane = editor.getBrowserPane();
        HTMLEditorKit kit = new HTMLEditorKit();
        EditorDocument document = new EditorDocument(kit.getStyleSheet());
        document.setParser(new ParserDelegator());
        // The markup is read into the editor document at offset 0 before the document is set on
        // the pane.
        kit.read(new StringReader("<html><body><p>see the note</p></body></html>"), document, 0);
        pane.setDocument(document);
        // Model offsets count text characters, not markup, so the start comes from getText; the
        // range covers the 4 characters of note.
        int start = document.getText(0, document.getLength()).indexOf("note");

        // The link info carries the target path /notes/first, the shown text note and the property
        // data:title.
        new VirtualHyperlinkModel(new DocumentContext(pane), editor).insertInternalHyperlink(new Range(start, start + 4),
                new InternalHyperlinkInfo(null, "/notes/first", "note", "data:title"));

        StringWriter html = new StringWriter();
        kit.write(html, document, 0, document.getLength());
        // The href must be the node path below /nodes/registry, with the property passed as the
        // propertyName query parameter.
        assertTrue(html.toString(), html.toString().contains("href=\"/nodes/registry/notes/first?propertyName=data:title\""));
    }
}
