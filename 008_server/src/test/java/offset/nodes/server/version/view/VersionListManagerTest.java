package offset.nodes.server.version.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jcr.Node;

import org.junit.Test;

/**
 * A node that is not nodes:versionable (an HTML page may be one, and its page view offers the
 * version list) has an empty version list that pages like any other.
 */
public class VersionListManagerTest {

    @Test
    public void nonVersionableNodeHasAnEmptyPageableVersionList() throws Exception {
        // Every call answers FALSE, so isNodeType reports the node as not nodes:versionable. A
        // called method returning any other type would fail with a ClassCastException.
        Node node = (Node) Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { Node.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        return Boolean.FALSE; // isNodeType
                    }
                });

        VersionListManager manager = new VersionListManager(node);
        // Asking for a page start on an empty list leaves it at 0.
        manager.setPageStart(0);

        assertEquals(0, manager.getResult().size());
        assertEquals(0, manager.getPageStart());
        assertFalse(manager.getPager().isPagingRequired());
        assertFalse(manager.isNotEmpty());
    }
}
