package offset.nodes.client.vdialog.view.template;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.net.URL;

import javax.swing.SwingUtilities;

import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.view.ResultState;

import org.junit.Test;

/**
 * The page editor of the template dialog: the virtual editor in template mode keeps the page's
 * HTML, and its save action leaves the page, its XSL and the editor's XSL as the dialog's result.
 * The editor needs a display (Xvfb); without one this is skipped.
 */
public class EditorDialogTest {

    @Test
    public void saveLeavesTheTemplatePage() throws Exception {
        assumeFalse(GraphicsEnvironment.isHeadless());
        SwingUtilities.invokeAndWait(() -> {
            try {
                EditorDialog dialog = new EditorDialog(null, false,
                        "<html><head></head><body><div n-schema=\"data:note\" n-data=\"data:note\"><p>Hello</p></div></body></html>",
                        null, new URL("http://localhost/nodes/dialog"), new URL("http://localhost/nodes/registry"), null, "/notes");
                dialog.editor.getSaveMenuItem().getAction().actionPerformed(null);

                assertEquals(ResultState.Success, dialog.getReturnCode());
                TemplateEditorResult page = dialog.getResult();
                assertTrue(page.getSampleHtml(), page.getSampleHtml().contains("Hello"));
                assertTrue(page.getStyleSheet(), page.getStyleSheet().contains("xmlns:data=\"http://offset.nodes.com/data/1.0\""));
                assertTrue(page.getEditorStyleSheet(), page.getEditorStyleSheet().contains("Hello"));
                dialog.dispose();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
    }
}
