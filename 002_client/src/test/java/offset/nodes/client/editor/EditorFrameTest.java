/*
 * Tests the standalone editor frame on the Swing event thread. One test writes a temporary HTML
 * page, opens it, inserts text after "Hello", then runs the save and exit actions; it checks the
 * file content and that the frame was disposed. The other test edits the blank page the editor
 * starts with, undoes both edits and checks that the text is restored.
 */
package offset.nodes.client.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.io.File;
import java.nio.file.Files;

import javax.swing.SwingUtilities;
import javax.swing.text.Document;

import org.junit.Before;
import org.junit.Test;

/**
 * The standalone editor on a local file: open, edit, save and exit, and the new page it starts
 * with. The editor is an applet, so this needs a display (Xvfb); without one it is skipped.
 */
public class EditorFrameTest {

    @Before
    public void display() {
        // A failed assumption makes JUnit report both tests as ignored rather than failed.
        assumeFalse(GraphicsEnvironment.isHeadless());
    }

    @Test
    public void openEditSaveAndExit() throws Exception {
        File file = File.createTempFile("page", ".html");
        file.deleteOnExit();
        Files.write(file.toPath(), "<html><head><title>t</title></head><body><h1>Title</h1><p>Hello</p></body></html>".getBytes());
        EditorFrame frame = new EditorFrame();
        Editor editor = frame.getEditor();

        // on the event thread, which builds the tree's popups too
        SwingUtilities.invokeAndWait(() -> {
            try {
                editor.open(file.toURI().toURL());
                Document document = editor.getBrowserPane().getDocument();
                // Document offsets match indexes into getText, so indexOf("Hello") + 5 is the
                // offset just past "Hello", and " edited" lands right after it.
                document.insertString(document.getText(0, document.getLength()).indexOf("Hello") + 5, " edited", null);
                // Save runs before exit so that the file read below holds the edited content.
                editor.getSaveFileMenuItem().getAction().actionPerformed(null);
                editor.getExitMenuItem().getAction().actionPerformed(null);
            } catch (Exception e) {
                // The lambda is a Runnable and cannot throw checked exceptions; invokeAndWait
                // rethrows this wrapped, which fails the test.
                throw new RuntimeException(e);
            }
        });

        String saved = new String(Files.readAllBytes(file.toPath()));
        assertTrue(saved, saved.contains("Hello edited"));
        assertTrue(saved, saved.contains("<h1>"));
        // Exit must have disposed the frame, leaving it no longer displayable.
        assertFalse(frame.isDisplayable());
    }

    @Test
    public void newPageEditsAreUndone() throws Exception {
        EditorFrame frame = new EditorFrame();
        Editor editor = frame.getEditor();

        SwingUtilities.invokeAndWait(() -> {
            try {
                Document document = editor.getBrowserPane().getDocument();
                String before = document.getText(0, document.getLength());
                int at = editor.getBrowserPane().getCaretPosition();
                // Two separate insertions at the caret, each undone by one of the two undo calls
                // below.
                document.insertString(at, "a", null);
                document.insertString(at + 1, "b", null);
                editor.getUndoAction().actionPerformed(null);
                editor.getUndoAction().actionPerformed(null);
                assertEquals(before, document.getText(0, document.getLength()));
                // getText returns the page's HTML markup, so this checks that the stylesheet
                // reference survives the undo.
                assertTrue(editor.getBrowserPane().getText().contains("main.css"));
            } catch (Exception e) {
                throw new RuntimeException(e);
            } finally {
                // This test never calls exit, so the frame is disposed here even when an assertion
                // fails.
                frame.dispose();
            }
        });
    }
}
