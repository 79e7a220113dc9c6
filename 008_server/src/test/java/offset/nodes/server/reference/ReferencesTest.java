package offset.nodes.server.reference;

import static org.junit.Assert.assertEquals;

import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import javax.jcr.Session;

import offset.nodes.server.model.WebappRepository;
import offset.nodes.server.reference.view.ReferenceListManager;
import offset.nodes.server.reference.view.ReferenceWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The references of a node are the properties that point at it, each shown with the node holding
 * it: in the default content the password and the role of the user admin.
 */
public class ReferencesTest {

    WebappRepository repository;
    Session admin;

    @Before
    public void start() throws Exception {
        repository = new WebappRepository("references-test-repository");
        admin = repository.login("admin");
    }

    @After
    public void stop() {
        admin.logout();
        repository.stop();
    }

    @Test
    public void referencesListThePropertiesPointingAtTheNode() throws Exception {
        // The admin user is the node referred to; the list holds the properties pointing at it.
        List references = new ReferenceListManager(admin.getRootNode().getNode("jcr:system/nodes/users/admin")).getResult();

        // A sorted set, so the assertion does not depend on the order in which the repository
        // reports references.
        Set<String> found = new TreeSet<String>();
        for (int i = 0; i < references.size(); i++) {
            ReferenceWrapper reference = (ReferenceWrapper) references.get(i);
            found.add(reference.getName() + " " + reference.getPath());
        }
        // Each entry is the property name and the path of the node holding it.
        assertEquals("[nodes:user /jcr:system/nodes/passwords/admin, nodes:user /jcr:system/nodes/roles/administrators]",
                found.toString());
    }
}
