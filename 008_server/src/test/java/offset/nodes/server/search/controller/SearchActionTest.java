/*
 * Runs SearchAction once for each row of a table of form query types and checks the forward and
 * the SearchType recorded in the QueryAttribute. Each pass uses a fresh form and a request whose
 * HTTP session holds a null repository session, so the action must record the query without
 * running it.
 */
package offset.nodes.server.search.controller;

import static org.junit.Assert.assertEquals;

import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.model.WebappRepository;
import offset.nodes.server.search.model.SearchType;

import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.junit.Test;

/**
 * The query type of the search form ("fullText" by default, "xpath", "sql") selects how the query
 * is run.
 */
public class SearchActionTest {

    @Test
    public void queryTypeOfTheFormSelectsTheSearchType() throws Exception {
        ActionMapping mapping = new ActionMapping();
        mapping.addForwardConfig(new ActionForward("search", "/faces/search/search.jsp", false));
        // Pairs of form value and expected SearchType name: null leaves the value set by reset,
        // and both null and "fullText" map to SearchType.text.
        String[][] types = { { null, "text" }, { "fullText", "text" }, { "xpath", "xpath" }, { "sql", "sql" } };
        for (String[] type : types) {
            SearchForm form = new SearchForm();
            form.reset(mapping, null);
            form.setQuery("welcome");
            if (type[0] != null) {
                form.setQueryType(type[0]);
            }
            HttpServletRequest request = WebappRepository.request(WebappRepository.session(null), "/");

            ActionForward forward = new SearchAction().process(mapping, form, request, null);

            QueryAttribute query = (QueryAttribute) request.getAttribute(QueryAttribute.ATT_QUERY);
            assertEquals("search", forward.getName());
            assertEquals(SearchType.valueOf(type[1]), query.getQueryType());
            assertEquals("welcome", query.getQuery());
        }
    }
}
