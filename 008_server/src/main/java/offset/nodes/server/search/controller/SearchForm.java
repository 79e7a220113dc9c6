package offset.nodes.server.search.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Search parameters: the query and its type, "fullText" (the default), "xpath" or "sql". Without
 * a query the dispatched node is run as a saved search.
 */
public class SearchForm extends ActionForm {

    public static final String TYPE_FULL_TEXT = "fullText";

    String query = null;
    /**
     * Full text is the default when the parameter is missing.
     */
    String queryType = TYPE_FULL_TEXT;

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public String getQueryType() {
        return queryType;
    }

    public void setQueryType(String queryType) {
        this.queryType = queryType;
    }

    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        query = null;
        // Restored to full text so an earlier type does not stick to a later query.
        queryType = TYPE_FULL_TEXT;
    }
}
