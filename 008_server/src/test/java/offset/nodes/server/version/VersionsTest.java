package offset.nodes.server.version;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.dispatch.controller.DispatchAction;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.dispatch.controller.DispatchForm;
import offset.nodes.server.model.WebappRepository;
import offset.nodes.server.version.model.FrozenNode;
import offset.nodes.server.version.view.VersionListManager;
import offset.nodes.server.version.view.VersionWrapper;

import org.apache.struts.action.ActionMapping;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Each save of a page (a nodes:versionable node) by a user makes a version (CheckinStartupExtension);
 * the version list shows them with the user and comment of each save, and an old version opens
 * with the content it had.
 */
public class VersionsTest {

    WebappRepository repository;
    Session admin;

    @Before
    public void start() throws Exception {
        // Each test runs on its own repository, which stop() shuts down again.
        repository = new WebappRepository("versions-test-repository");
        admin = repository.login("admin");
    }

    @After
    public void stop() {
        admin.logout();
        repository.stop();
    }

    /**
     * Saves the page as the HTML editor does, and waits for the version of the save and the
     * checkout after it.
     */
    protected void save(Node page, String text, String comment, int versions) throws Exception {
        // These are the three properties the editor sets; creator and comment become the user and
        // comment of the version.
        page.setProperty("nodes:text", text);
        page.setProperty("nodes:creator", admin.getUserID());
        page.setProperty("nodes:comment", comment);
        admin.save();
        // Polls at most 100 times at 50 ms, about 5 s, until the list has the expected count and
        // the node is checked out again. On timeout it goes on without failing, and the asserts
        // report it.
        for (int i = 0; i < 100 && (new VersionListManager(page).getResult().size() < versions || !page.isCheckedOut()); i++) {
            Thread.sleep(50);
        }
        // the session may see the new version before the checkout that follows it
        Thread.sleep(500);
    }

    @Test
    public void savingAPageMakesAVersionThatOpensWithItsOldContent() throws Exception {
        Node page = admin.getRootNode().getNode("sample/welcome");
        // The count includes a version that exists before the first save, so the first save
        // expects 2 and the second 3.
        save(page, "first edition", "first", 2);
        save(page, "second edition", "second", 3);

        List versions = new VersionListManager(page).getResult();
        assertEquals(3, versions.size());
        // Index 0 is that earlier version, 1.0 comes from the first save and 1.1 from the second.
        VersionWrapper first = (VersionWrapper) versions.get(1);
        assertEquals("1.0", first.getName());
        assertEquals("admin", first.getUser());
        assertEquals("first", first.getComment());
        assertEquals("1.1", ((VersionWrapper) versions.get(2)).getName());

        // Requesting the frozen node's path with contentType "data" opens the old version.
        HttpServletRequest request = WebappRepository.request(WebappRepository.session(admin), first.getFrozenNodePath(),
                "contentType", "data");
        new DispatchAction().process(new ActionMapping(), new DispatchForm(), request, null);
        Node old = ((DispatchAttribute) request.getAttribute(DispatchAttribute.ATT_DISPATCH)).getNode();
        assertTrue(old instanceof FrozenNode);
        assertEquals("first edition", old.getProperty("nodes:text").getString());
        // Opening the old version leaves the current page's text unchanged.
        assertEquals("second edition", page.getProperty("nodes:text").getString());
    }
}
