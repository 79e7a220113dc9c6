/*
 * Covers the two save paths of the virtual editors: the page editor, which maps a sample element
 * and uploads the generated style sheets, and the data editor, which exports edited values and
 * uploads them. The load helper puts an HTML string into an EditorDocument shown in a JEditorPane
 * and wraps it in a DataModel, the state each test reads from and exports. The first test builds
 * its page with CreateNewVirtualPage; the others write the data HTML by hand, naming each value
 * with n-data and each node with n-id, and send it with UploadData to an instance path. Each
 * upload must report a result of 1 before the repository is checked.
 */
package offset.nodes.client.dialog.newnode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.StringReader;
import java.util.HashMap;

import javax.jcr.Node;
import javax.swing.JEditorPane;
import javax.swing.text.ElementIterator;
import javax.swing.text.html.HTMLEditorKit;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.editor.model.messages.TemplateInstanceEditorResult;
import offset.nodes.client.editor.model.messages.UploadData;
import offset.nodes.client.editor.model.messages.UploadVirtualPage;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.vdialog.model.page.CreateNewVirtualPage;
import offset.nodes.client.veditor.model.DataModel;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The virtual page editor and the data editor save through their own writers (StyleSheetWriter,
 * DataWriter) and ServerModel to VirtualServices, on the repository of NewNodeObjectTypesTest.
 */
public class VirtualEditorUploadTest {

    NewNodeObjectTypesTest repository = new NewNodeObjectTypesTest();

    @BeforeClass
    public static void registerServices() {
        NewNodeObjectTypesTest.registerServices();
    }

    @Before
    public void startRepository() throws Exception {
        repository.startRepository();
    }

    @After
    public void stopRepository() {
        repository.stopRepository();
    }

    static DataModel load(String html) throws Exception {
        HTMLEditorKit kit = new HTMLEditorKit();
        EditorDocument document = new EditorDocument(kit.getStyleSheet());
        // The document is built from the kit's own style sheet so the parsed HTML is styled the
        // way the pane will show it.
        kit.read(new StringReader(html), document, 0);
        JEditorPane pane = new JEditorPane();
        pane.setEditorKit(kit);
        // setEditorKit installs a fresh default document, so the parsed document must be set
        // afterwards or the pane would show an empty one.
        pane.setDocument(document);
        return new DataModel(new DocumentContext(pane), new HashMap());
    }

    @Test
    public void pageEditorMapsTheSampleAndUploadsTheStyleSheets() throws Exception {
        ServerModel server = new ServerModel(repository.service);
        CreateNewVirtualPage.Request create = new CreateNewVirtualPage.Request();
        create.setPath("/wizard");
        create.setName("notePage");
        create.setNodeType("data:note");
        // The instance path returned by the wizard request is where the upload below stores the
        // instance side of the page.
        String instancePath = ((CreateNewVirtualPage.Response) server.sendRequest(create)).getInstancePath();
        Node page = repository.node("/wizard/notePage/nodes:template/nodes:representation");
        // The sample HTML the wizard stored with the page is the document the editor maps.
        DataModel model = load(page.getProperty("nodes:sample/jcr:content/jcr:data").getString());
        ElementIterator elements = new ElementIterator(model.getDocument());
        // Steps through the elements until the first one named p, relying on the wizard's sample
        // containing a paragraph.
        while (!elements.next().getName().equals("p")) {
        }
        // Maps that paragraph to the title attribute of data:note, the mapping the generated style
        // sheets must reflect.
        model.mapDataElement(elements.current(), "data:note/@data:title");

        TemplateEditorResult template = new TemplateEditorResult();
        template.setStyleSheet(model.saveTemplate());
        template.setEditorStyleSheet(model.saveEditorTemplate());
        template.setSampleHtml(model.getContext().getPane().getText());
        template.setSelectQueries(model.saveSelectQueries());
        // Empty arrays stand for no secondary queries on both the template and the instance side.
        template.setSecondaryQueries(new String[0]);
        TemplateInstanceEditorResult instance = new TemplateInstanceEditorResult();
        instance.setSecondaryQueries(new String[0]);
        instance.setSelectQueries(new String[0]);
        UploadVirtualPage.Request upload = new UploadVirtualPage.Request();
        upload.setTemplateInfo(template);
        upload.setInstanceInfo(instance);
        upload.setInstancePath(instancePath);
        server.sendRequest(upload);

        page = repository.node("/wizard/notePage/nodes:template/nodes:representation");
        for (String transformation : new String[] { "nodes:transformation", "nodes:editorTransformation" }) {
            String xsl = page.getProperty(transformation + "/jcr:content/jcr:data").getString();
            // Both the page and the editor transformation must hold a named template for the
            // mapped path, which appears in its name as data_note.data_title and in its match as
            // data:note/@data:title.
            assertTrue(xsl, xsl.contains("<xsl:template name=\"data_note.data_title\" match=\"data:note/@data:title\">"));
        }
    }

    @Test
    public void dataEditorStoresTheValuesAndLinksANewRelatedNote() throws Exception {
        // The primary note 11 changes its title and typed values and names itself as related; the
        // list holds secondary1 entries, where note 12 exists and the entry with an empty n-id is
        // a new note named memo.
        DataModel model = load("<html><body><div n-data=\"data:note\" n-schema=\"data:note\" n-id=\"60000000-0000-0000-0000-000000000011\">"
                + "<h1 n-data=\"data:note/@data:title\">Changed note</h1><p n-data=\"data:note/@NAME\">first</p>"
                + "<p n-data=\"data:note/@data:done\">true</p><p n-data=\"data:note/@data:priority\">high</p>"
                + "<p n-data=\"data:note/@data:category\" n-select=\"categories\">home</p>"
                + "<p n-data=\"data:note/@data:related\">60000000-0000-0000-0000-000000000011</p><ul>"
                + "<li n-schema=\"data:note\" n-data=\"/secondary1/data:note\" n-id=\"60000000-0000-0000-0000-000000000012\">"
                + "<p n-data=\"/secondary1/data:note/@data:title\">Second note</p><p n-data=\"/secondary1/data:note/@NAME\">second</p></li>"
                + "<li n-schema=\"data:note\" n-data=\"/secondary1/data:note\" n-id=\"\">"
                + "<p n-data=\"/secondary1/data:note/@data:title\">Memo</p><p n-data=\"/secondary1/data:note/@NAME\">memo</p></li>"
                + "</ul></div></body></html>");
        UploadData.Request upload = new UploadData.Request();
        upload.setData(model.exportData());
        // Uploads to the instance of the primary note type, keyed by the UUID of the note being
        // edited.
        upload.setInstancePath("/jcr:system/nodes/templateInstances/data:note/nodes:instance");
        upload.setUuid("60000000-0000-0000-0000-000000000011");
        assertEquals(1, ((UploadData.Response) new ServerModel(repository.service).sendRequest(upload)).getResult());

        Node note = repository.node("/notes/first");
        assertEquals("Changed note", note.getProperty("data:title").getString());
        // The string "true" comes back as a boolean property, and data:related resolves to a node,
        // here note 11 itself.
        assertTrue(note.getProperty("data:done").getBoolean());
        assertEquals("high", note.getProperty("data:priority").getString());
        assertEquals("home", note.getProperty("data:category").getString());
        assertTrue(note.isSame(note.getProperty("data:related").getNode()));
        assertEquals("Second note", repository.node("/notes/second").getProperty("data:title").getString());
        // The memo entry, which had no id, was created under /notes and linked back to the primary
        // note through data:related.
        assertTrue(note.isSame(repository.node("/notes/memo").getProperty("data:related").getNode()));
    }

    @Test(timeout = 60000) // a failed upload opens a modal error box
    public void aSecondaryQueryWithoutReferenceOnlyUpdatesItsNodes() throws Exception {
        // Here note 12 is primary and note 11 is the only secondary1 entry, uploaded through the
        // child instance whose secondary query is the one kept by the instance dialog test.
        DataModel model = load("<html><body><div n-data=\"data:note\" n-schema=\"data:note\" n-id=\"60000000-0000-0000-0000-000000000012\">"
                + "<h1 n-data=\"data:note/@data:title\">Edited</h1><p n-data=\"data:note/@NAME\">second</p><ul>"
                + "<li n-schema=\"data:note\" n-data=\"/secondary1/data:note\" n-id=\"60000000-0000-0000-0000-000000000011\">"
                + "<p n-data=\"/secondary1/data:note/@data:title\">First</p><p n-data=\"/secondary1/data:note/@NAME\">first</p></li>"
                + "</ul></div></body></html>");
        UploadData.Request upload = new UploadData.Request();
        upload.setData(model.exportData());
        upload.setInstancePath("/notebook/nodes:virtualChild");
        upload.setUuid("60000000-0000-0000-0000-000000000012");
        assertEquals(1, ((UploadData.Response) new ServerModel(repository.service).sendRequest(upload)).getResult());

        assertEquals("Edited", repository.node("/notes/second").getProperty("data:title").getString());
        assertEquals("First", repository.node("/notes/first").getProperty("data:title").getString());
        // Both notes get their new titles, while note 11's data:related is expected to hold the
        // UUID of note 12 as a string.
        assertEquals("60000000-0000-0000-0000-000000000012", repository.node("/notes/first").getProperty("data:related").getString());
    }
}
