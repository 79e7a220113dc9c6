package offset.nodes.client.veditor.model;

import static org.junit.Assert.assertSame;

import java.awt.GraphicsEnvironment;
import java.io.StringReader;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.veditor.VirtualEditor;

import org.junit.Assume;
import org.junit.Test;

/**
 * A data element of a virtual page finds the virtual block of the template element around it, as
 * the data editor asks when the caret moves.
 */
public class VirtualBlockTest {

    @Test
    public void nestedDataElementFindsTheBlockOfItsTemplateElement() throws Exception {
        // Skipped rather than failed when the JVM has no display.
        Assume.assumeFalse("the editor is an applet, which needs a display", GraphicsEnvironment.isHeadless());
        VirtualEditor editor = new VirtualEditor();
        editor.startUI();
        JEditorPane pane = editor.getBrowserPane();
        HTMLEditorKit kit = new HTMLEditorKit();
        EditorDocument document = new EditorDocument(kit.getStyleSheet());
        // The h1 sits inside the div that carries n-template, so the block must be found through
        // its enclosing template element.
        kit.read(new StringReader("<html><body><div n-data=\"data:note\" n-template=\"/note.xsl\" n-id=\"1\">"
                + "<h1 n-data=\"data:note/@data:title\">Title</h1></div></body></html>"), document, 0);
        pane.setDocument(document);
        VirtualBlock block = new VirtualBlock();
        HashMap<String, VirtualBlock> blocks = new HashMap<String, VirtualBlock>();
        // The key must equal the n-template value of the enclosing div.
        blocks.put("/note.xsl", block);
        editor.getProperties().put("virtualBlocks", blocks);

        DataModel model = new DataModel(new DocumentContext(pane), editor.getProperties());
        // This is an offset inside the h1's text, so the character element found there is the h1's
        // content.
        int title = document.getText(0, document.getLength()).indexOf("Title");
        // The test checks identity: the lookup must return the very instance that was registered.
        assertSame(block, VirtualBlock.getVirtualBlock(document.getCharacterElement(title), model));
    }
}
