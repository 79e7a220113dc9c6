/*
 * Request-level holder for one search. It keeps the search model to run against, the query text
 * and its type, and slots for the paged result, sorting and column settings. SearchAction fills in
 * the model, text and type, and the other slots start null.
 */
package offset.nodes.server.search.controller;

import offset.nodes.server.controller.Attribute;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.search.model.SearchModel;
import offset.nodes.server.search.model.SearchType;
import offset.nodes.server.view.list.ColumnInfo;
import offset.nodes.server.view.list.PageableList;
import offset.nodes.server.view.list.SortingInfo;

public class QueryAttribute extends Attribute {

    SearchModel model;
    String query = null;
    /**
     * Full-text search is the default when the no-argument constructor is used.
     */
    SearchType queryType = SearchType.text;
    PageableList result = null;
    SortingInfo sortingInfo = null;
    ColumnInfo columnInfo = null;

    /**
     * Serves both as the attribute name given to the superclass and as the request attribute key
     * SearchAction uses.
     */
    public static final String ATT_QUERY = "query";

    /**
     * Takes the shared search model from RepositoryUtils and leaves the query null, so isEmpty
     * stays true until setQuery is called.
     */
    public QueryAttribute() {
        super(ATT_QUERY);
        model = RepositoryUtils.getSearchModel();
    }

    public QueryAttribute(SearchModel model, String query, SearchType queryType) {

        super(ATT_QUERY);
        this.model = model;
        this.query = query;
        this.queryType = queryType;
        // The result starts null, and sorting and column info are also left null.
        this.result = null;
    }

    /**
     * Null and the empty string count the same, but whitespace-only text does not, e.g. " " gives
     * false.
     */
    public boolean isEmpty() {
        return query == null || query.length() == 0;
    }

    public SearchModel getModel() {
        return model;
    }

    public void setModel(SearchModel model) {
        this.model = model;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(String query) {
        this.query = query;
    }

    public SearchType getQueryType() {
        return queryType;
    }

    public void setQueryType(SearchType queryType) {
        this.queryType = queryType;
    }

    public PageableList getResult() {
        return result;
    }

    public void setResult(PageableList result) {
        this.result = result;
    }

    public SortingInfo getSortingInfo() {
        return sortingInfo;
    }

    public void setSortingInfo(SortingInfo sortingInfo) {
        this.sortingInfo = sortingInfo;
    }

    public ColumnInfo getColumnInfo() {
        return columnInfo;
    }

    public void setColumnInfo(ColumnInfo columnInfo) {
        this.columnInfo = columnInfo;
    }

}
