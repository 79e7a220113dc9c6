package offset.nodes.client.veditor.model;

import static org.junit.Assert.assertEquals;

import java.io.StringReader;
import java.util.HashMap;

import javax.swing.JEditorPane;
import javax.swing.text.html.HTMLEditorKit;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.model.StringArrayConverter;

import org.junit.Test;

/**
 * The data of an edited page goes to the server (UploadData) as the XML DataModel.exportData
 * writes from the n-data markup of the page.
 */
public class DataWriterTest {

    static DataModel load(String body) throws Exception {
        HTMLEditorKit kit = new HTMLEditorKit();
        EditorDocument document = new EditorDocument(kit.getStyleSheet());
        kit.read(new StringReader("<html><body>" + body + "</body></html>"), document, 0);
        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(kit);
        pane.setDocument(document);
        return new DataModel(new DocumentContext(pane), new HashMap());
    }

    @Test
    public void editedValuesBecomeNodeXml() throws Exception {
        DataModel model = load("<div n-data=\"nodes:person\" n-schema=\"nodes:person\" n-id=\"1\">"
                + "<p n-data=\"nodes:person/@nodes:name\">Max &amp; Moritz</p>"
                + "<p n-data=\"nodes:person/@nodes:tag\">a</p>"
                + "<p n-data=\"nodes:person/@nodes:tag\">b</p>"
                + "<p n-data=\"nodes:person/@nodes:born\" n-edit=\"false\">1865</p>"
                + "<div n-data=\"nodes:person/nodes:address\" n-id=\"2\">"
                + "<p n-data=\"nodes:person/nodes:address/@nodes:city\">Berlin</p></div></div>");

        String tags = new StringArrayConverter(new String[] {"a", "b"}).toString();
        assertEquals("<document><nodes:person jcr:primaryType=\"nodes:person\" jcr:uuid=\"1\""
                + " nodes:name=\"Max &amp; Moritz\" nodes:tag=\"" + tags + "\">"
                + "<nodes:address jcr:uuid=\"2\" nodes:city=\"Berlin\"></nodes:address>"
                + "</nodes:person></document>", model.exportData());
    }

    @Test
    public void secondaryQueryNodesFollowUnderTheirQueryName() throws Exception {
        DataModel model = load("<div n-data=\"nodes:person\" n-schema=\"nodes:person\" n-id=\"1\">"
                + "<p n-data=\"nodes:person/@nodes:name\">Max</p>"
                + "<div n-data=\"/secondary1/nodes:order\" n-schema=\"nodes:order\" n-id=\"2\">"
                + "<p n-data=\"/secondary1/nodes:order/@nodes:item\">Tea</p></div></div>");

        assertEquals("<document><nodes:person jcr:primaryType=\"nodes:person\" jcr:uuid=\"1\" nodes:name=\"Max\">"
                + "</nodes:person><secondary1><nodes:order jcr:primaryType=\"nodes:order\" jcr:uuid=\"2\""
                + " nodes:item=\"Tea\"></nodes:order></secondary1></document>", model.exportData());
    }

    @Test
    public void binaryAttributeOfRootNodeIsLeftOutOfExport() throws Exception {
        DataModel model = load("<div n-data=\"nodes:file\" n-schema=\"nodes:file\" n-id=\"1\">"
                + "<p n-data=\"nodes:file/@jcr:data\" n-binary=\"true\">x</p></div>");

        assertEquals("<document><nodes:file jcr:primaryType=\"nodes:file\" jcr:uuid=\"1\">"
                + "</nodes:file></document>", model.exportData());
    }
}
