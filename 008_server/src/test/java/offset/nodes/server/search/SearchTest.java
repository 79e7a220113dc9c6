/*
 * Starts one webapp repository for the whole class, logged in as admin, and drives SearchAction
 * through request and session proxies from WebappRepository. SearchAction only stores a
 * QueryAttribute on the request. run then executes it the way the result list does: through the
 * query's model, with a sorter chosen by query type, and the rows are wrapped in an IteratorList
 * for paging. The first test relies on the default content holding more than one page of nt:base
 * nodes. The second adds and saves a search node, which stays in the shared repository for the
 * rest of the class.
 */
package offset.nodes.server.search;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.query.QueryResult;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.dispatch.controller.DispatchAction;
import offset.nodes.server.dispatch.controller.DispatchForm;
import offset.nodes.server.model.WebappRepository;
import offset.nodes.server.search.controller.QueryAttribute;
import offset.nodes.server.search.controller.SearchAction;
import offset.nodes.server.search.controller.SearchForm;
import offset.nodes.server.search.model.SearchType;
import offset.nodes.server.search.view.QueryListManager;
import offset.nodes.server.view.list.IteratorList;
import offset.nodes.server.view.list.ListPager;
import offset.nodes.server.view.list.SortingInfo;
import offset.nodes.server.view.list.SqlSorter;
import offset.nodes.server.view.list.XPathSorter;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Searches as the search form and a saved search run them: SearchAction hands the query to the
 * result list, which runs it in the user's session with the sort order of the clicked columns and
 * pages through its rows.
 */
public class SearchTest {

    static WebappRepository repository;
    static Session admin;

    /**
     * JUnit builds a new instance for each test method, so every test gets its own mapping; both
     * forward names are ones SearchAction is expected to return.
     */
    ActionMapping mapping = new ActionMapping();

    public SearchTest() {
        mapping.addForwardConfig(new ActionForward("search", "/faces/search/search.jsp", false));
        mapping.addForwardConfig(new ActionForward("persistedSearch", "/faces/search/search.jsp", false));
    }

    @BeforeClass
    public static void start() throws Exception {
        repository = new WebappRepository("search-test-repository");
        admin = repository.login("admin");
    }

    @AfterClass
    public static void stop() {
        admin.logout();
        repository.stop();
    }

    /**
     * The paths of the rows on the current page of the list.
     */
    protected List<String> paths(IteratorList list) throws Exception {
        List<String> paths = new ArrayList<String>();
        for (int i = 0; i < list.size(); i++) {
            // Each row is a RowWrapper, and its view reference is the node path, as the second
            // test's "/sample/welcome" shows.
            paths.add(((QueryListManager.RowWrapper) list.get(i)).getViewReference());
        }
        return paths;
    }

    /**
     * The rows of the query as the result list (QueryListManager) gets them.
     */
    protected IteratorList run(QueryAttribute query, SortingInfo sortingInfo) throws Exception {
        // SQL queries get an SqlSorter, and every other type, full text included, gets an
        // XPathSorter, matching the syntax of the query language.
        QueryResult result = query.getModel().executeQuery(query.getQuery(), query.getQueryType(),
                query.getQueryType() == SearchType.sql ? new SqlSorter(sortingInfo) : new XPathSorter(sortingInfo));
        // The rows are not counted up front; IteratorList pages through the RowIterator as it is
        // read.
        return new IteratorList(result.getRows(), new QueryListManager.RowsWrapper(result));
    }

    @Test
    public void sqlSearchOfTheFormIsPagedAndSortedByTheClickedColumn() throws Exception {
        SearchForm form = new SearchForm();
        form.setQuery("select * from nt:base");
        form.setQueryType("sql");
        // The HTTP session carries the admin's repository session, which the query later runs in.
        HttpServletRequest request = WebappRepository.request(WebappRepository.session(admin), "/");
        new SearchAction().process(mapping, form, request, null);
        // SearchAction stores the query under ATT_QUERY without running it; run executes it here.
        QueryAttribute query = (QueryAttribute) request.getAttribute(QueryAttribute.ATT_QUERY);

        // the repository does not know the number of these rows in advance
        IteratorList list = run(query, new SortingInfo());
        ListPager pager = new ListPager(list);
        assertTrue(pager.isPagingRequired());
        List<String> firstPage = paths(list);
        pager.next();
        // One step of the pager moves the page start from 0 to 20, so a page holds 20 rows, and
        // the second page must show other paths.
        assertEquals(20, list.getPageStart());
        assertNotEquals(firstPage, paths(list));

        // the second click on a column sorts it the other way
        form.setQuery("select * from nodes:privilege");
        new SearchAction().process(mapping, form, request, null);
        query = (QueryAttribute) request.getAttribute(QueryAttribute.ATT_QUERY);
        SortingInfo sortingInfo = new SortingInfo();
        sortingInfo.columnClicked("nodes:presence");
        sortingInfo.columnClicked("nodes:presence");
        list = run(query, sortingInfo);
        // Descending string order puts "granted" before "denied", so the first row is granted and
        // the last is denied; ascending would reverse both.
        assertEquals("granted", ((QueryListManager.RowWrapper) list.get(0)).getColumns().get("nodes:presence"));
        assertEquals("denied", ((QueryListManager.RowWrapper) list.get(list.size() - 1)).getColumns().get("nodes:presence"));
    }

    @Test
    public void savedXPathSearchRunsItsQueryWhenOpened() throws Exception {
        // nodes:xpathSearch is the type of a saved search; admin.save makes it visible to the
        // dispatch through the same session.
        Node search = admin.getRootNode().getNode("sample").addNode("pages", "nodes:xpathSearch");
        search.setProperty("nodes:query", "//element(welcome, nodes:htmlDiv)");
        admin.save();

        HttpServletRequest request = WebappRepository.request(WebappRepository.session(admin), "/sample/pages");
        // DispatchAction turns the saved search node at /sample/pages into a redirect to the
        // search action with the node's path as parameter.
        ActionForward dispatch = new DispatchAction().process(mapping, new DispatchForm(), request, null);
        assertEquals("/struts/search.do?path=/sample/pages", dispatch.getPath());
        SearchForm form = new SearchForm();
        // reset gets the request, so the form can take the saved search from the request's path;
        // the forward "persistedSearch" shows the action chose that branch.
        form.reset(mapping, request);
        ActionForward forward = new SearchAction().process(mapping, form, request, null);

        assertEquals("persistedSearch", forward.getName());
        // The saved XPath matches only the htmlDiv named welcome, so exactly one row is expected.
        assertEquals("[/sample/welcome]", paths(run((QueryAttribute) request.getAttribute(QueryAttribute.ATT_QUERY), new SortingInfo())).toString());
    }
}
