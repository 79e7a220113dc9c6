/*
 * Drives the template and template instance tree dialogs against a repository that
 * NewNodeObjectTypesTest starts before and stops after each test, then sends the panel's text to
 * the server and checks the stored nodes. Services are registered once per class, since the
 * repository of every test uses them. Each test first checks for a display, then builds a
 * DetailPanelTreeConfiguratorPanel over a configuration read through ServerModel, selects a node,
 * changes it, accepts it and sends the result.
 */
package offset.nodes.client.dialog.newnode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.jcr.Node;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.editor.model.messages.TemplateEditorResult;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;
import offset.nodes.client.vdialog.model.instance.EditTemplateInstanceConfiguration;
import offset.nodes.client.vdialog.model.instance.SetTemplateInstance;
import offset.nodes.client.vdialog.model.template.EditTemplateConfiguration;
import offset.nodes.client.vdialog.model.template.PageNode;
import offset.nodes.client.vdialog.model.template.SetTemplate;
import offset.nodes.client.vdialog.model.template.TemplateNewNodeConfigurator;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The template and template instance dialogs (EditTemplateApplet, EditInstanceApplet): their tree
 * configurations read the node through the services of 010, the tree is changed as the user
 * changes it, and its text is stored with SetTemplate / SetTemplateInstance, on the repository of
 * NewNodeObjectTypesTest. The tree editors need a display.
 */
public class EditTemplateAndInstanceTest {

    /**
     * JUnit creates a new test object per test method, so each test gets its own helper holding
     * the session, service and registry used below.
     */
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

    static void select(DetailPanelTreeConfiguratorPanel panel, int row) {
        // Selects the row-th child of the tree's root by its full path from the root, so row 0 is
        // the first node below the root.
        panel.getTree().setSelectionPath(new TreePath(((DefaultMutableTreeNode) NewNodeObjectTypesTest.root(panel).getChildAt(row)).getPath()));
    }

    @Test
    public void templateIsUpdatedUnderItsUuids() throws Exception {
        NewNodeObjectTypesTest.assumeDisplay();
        // Builds a template with one root and one virtual page below it, saved so the dialog can
        // read it through the service; the UUIDs taken here are compared after the saves.
        Node template = repository.session.getRootNode().addNode("noteTemplate", "nodes:template");
        template.setProperty("nodes:name", "noteTemplate");
        Node templateRoot = template.addNode("nodes:root", "nodes:templateNode");
        templateRoot.setProperty("nodes:primaryQuery", "data:note");
        Node page = templateRoot.addNode("nodes:representation", "nodes:virtualPage");
        page.setProperty("nodes:nodeType", "data:note");
        page.setProperty("nodes:nameProperty", "NAME");
        repository.session.save();

        // saved as the wizard left it (a page without sample HTML), then with the page edited
        for (String sample : new String[] { null, "<p>Note</p>" }) {
            // A new panel each pass reads the template as the previous pass stored it, so the
            // second pass updates what the first one wrote.
            DetailPanelTreeConfiguratorPanel panel = new DetailPanelTreeConfiguratorPanel(
                    new EditTemplateConfiguration(new ServerModel(repository.service), repository.registry, "/noteTemplate"));
            panel.init(null);
            select(panel, 0);
            // The first pass leaves the page as the wizard created it, with no sample HTML; only
            // the second pass edits it.
            if (sample != null) {
                // the page as the template's editor dialog returns it
                TemplateEditorResult edited = ((PageNode) ((DefaultMutableTreeNode) panel.getTree().getSelectionPath()
                        .getLastPathComponent()).getUserObject()).getPage();
                edited.setSampleHtml(sample);
                edited.setStyleSheet("<xsl:stylesheet/>");
                edited.setEditorStyleSheet("<xsl:stylesheet/>");
            }
            // The panel's text is read only after the page's detail panel is accepted, so the
            // edits above are part of what SetTemplate stores.
            NewNodeObjectTypesTest.accept(panel, "nodes:virtualPage");
            SetTemplate.Request request = new SetTemplate.Request();
            request.setPath("/noteTemplate");
            request.setTemplate(panel.getText());
            new ServerModel(repository.service).sendRequest(request);
        }

        Node stored = repository.node("/noteTemplate");
        // After two saves the template, its root and its page keep their original UUIDs and each
        // level still has exactly one child, so storing updated the existing nodes rather than
        // adding new ones.
        assertEquals(template.getUUID(), stored.getUUID());
        assertEquals(1, stored.getNodes().getSize());
        assertEquals(templateRoot.getUUID(), stored.getNode("nodes:root").getUUID());
        assertEquals(1, stored.getNode("nodes:root").getNodes().getSize());
        Node storedPage = stored.getNode("nodes:root/nodes:representation");
        assertEquals(page.getUUID(), storedPage.getUUID());
        assertEquals("NAME", storedPage.getProperty("nodes:nameProperty").getString());
        // The sample of the second pass was stored under nodes:sample, while the name property set
        // before any dialog ran survived both saves.
        assertTrue(storedPage.getProperty("nodes:sample/jcr:content/jcr:data").getString().contains("Note"));
    }

    @Test
    public void folderBelowTheTemplateRootShowsItsPanel() throws Exception {
        NewNodeObjectTypesTest.assumeDisplay();
        // Inserts a virtual folder directly below the root of the panel at index 1 and checks that
        // its own detail panel becomes visible.
        ObjectType type = repository.objectType(new TemplateNewNodeConfigurator());
        DetailPanelTreeConfiguratorPanel panel = (DetailPanelTreeConfiguratorPanel) repository.panel(type, 1);
        NewNodeObjectTypesTest.insert(panel, NewNodeObjectTypesTest.root(panel), "nodes:virtualFolder");
        assertTrue(NewNodeObjectTypesTest.type(panel, "nodes:virtualFolder").getDetailPanel().isVisible());
    }

    @Test
    public void instanceQueryChangesAndSecondaryQueryStays() throws Exception {
        NewNodeObjectTypesTest.assumeDisplay();
        DetailPanelTreeConfiguratorPanel panel = new DetailPanelTreeConfiguratorPanel(
                new EditTemplateInstanceConfiguration(new ServerModel(repository.service), "/notebook"), true, true);
        panel.init(null);
        select(panel, 0);
        // Sets the second text field (index 1) of the page instance's detail panel to the new
        // primary query.
        NewNodeObjectTypesTest.find(NewNodeObjectTypesTest.type(panel, "nodes:virtualPageInstance").getDetailPanel(), JTextField.class, 1)
                .setText("/notes/element(*,data:note)");
        NewNodeObjectTypesTest.accept(panel, "nodes:virtualPageInstance");
        SetTemplateInstance.Request request = new SetTemplateInstance.Request();
        // EditInstanceApplet sends the parent of the instance's path
        request.setTemplateInstancePath("");
        request.setConfiguration(panel.getText());
        new ServerModel(repository.service).sendRequest(request);

        Node child = repository.node("/notebook/nodes:virtualChild");
        // The child keeps its fixed UUID, its primary query is the one typed above, and its first
        // secondary query still holds the "secondary1=" name in front of its query.
        assertEquals("60000000-0000-0000-0000-000000000022", child.getUUID());
        assertEquals("/notes/element(*,data:note)", child.getProperty("nodes:primaryQuery").getString());
        assertEquals("secondary1=/notes//element(*,data:note)", child.getProperty("nodes:secondaryQuery").getValues()[0].getString());
    }
}
