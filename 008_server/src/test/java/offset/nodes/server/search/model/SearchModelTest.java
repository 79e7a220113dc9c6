/*
 * Checks the statement SearchModel hands to the query manager, without a repository. A chain of
 * proxies from Session to Workspace to QueryManager records the statement and language of the
 * query it is asked to create, and returns a Query proxy that answers everything with null. The
 * fields hold the values of the last call, and the test compares them afterwards.
 */
package offset.nodes.server.search.model;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.jcr.Session;
import javax.jcr.Workspace;
import javax.jcr.query.Query;
import javax.jcr.query.QueryManager;

import offset.nodes.server.view.list.SortingInfo;
import offset.nodes.server.view.list.XPathSorter;

import org.junit.Test;

/**
 * A column clicked in the result of an XPath search replaces the query's own order, and the query
 * is rooted at /jcr:root.
 */
public class SearchModelTest {

    String statement;
    String language;

    /**
     * A session whose query manager records the query it is asked to create.
     */
    protected Session recordingSession() {
        final Query query = (Query) proxy(Query.class, null);
        // Every call on this manager is taken as createQuery(statement, language), and the
        // returned Query is the inert proxy.
        final QueryManager queryManager = (QueryManager) proxy(QueryManager.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                statement = (String) args[0];
                language = (String) args[1];
                return query;
            }
        });
        // Any Workspace call returns the manager, and any Session call below returns this
        // workspace, so the model reaches the manager through any chain of calls.
        final Workspace workspace = (Workspace) proxy(Workspace.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return queryManager;
            }
        });
        return (Session) proxy(Session.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return workspace;
            }
        });
    }

    protected Object proxy(Class<?> type, InvocationHandler handler) {
        // A null handler gives a proxy whose every method returns null; the Query proxy is built
        // this way.
        if (handler == null) {
            handler = new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return null;
                }
            };
        }
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, handler);
    }

    @Test
    public void clickedColumnReplacesOrderOfXPathQuery() throws Exception {
        SortingInfo sortingInfo = new SortingInfo();
        // One click sorts the column ascending.
        sortingInfo.columnClicked("nodes:title");

        new SearchModel(recordingSession()).executeQuery(
                "/Project//element(*, nodes:document) [@nodes:state = 'open'] order by @nodes:modified descending",
                SearchType.xpath, new XPathSorter(sortingInfo));

        // /jcr:root is put in front of the leading "/Project", and the query's own "order by
        // @nodes:modified descending" is replaced by the clicked column in ascending order.
        assertEquals("/jcr:root/Project//element(*, nodes:document) [@nodes:state = 'open'] order by @nodes:title ascending",
                statement);
        assertEquals(Query.XPATH, language);
    }
}
