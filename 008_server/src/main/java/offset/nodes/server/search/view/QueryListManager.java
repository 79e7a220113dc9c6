package offset.nodes.server.search.view;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.jcr.RepositoryException;
import javax.jcr.Value;
import javax.jcr.query.QueryResult;
import javax.jcr.query.Row;
import javax.jcr.query.RowIterator;

import offset.nodes.server.data.view.NodesWrapper;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.search.model.SearchCache;
import offset.nodes.server.search.model.SearchEntry;
import offset.nodes.server.search.model.SearchType;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.list.AbstractListManager;
import offset.nodes.server.view.list.ColumnInfo;
import offset.nodes.server.view.list.DefaultColumnManager;
import offset.nodes.server.view.list.IteratorList;
import offset.nodes.server.view.list.ListManager;
import offset.nodes.server.view.list.ListPager;
import offset.nodes.server.view.list.ObjectWrapper;
import offset.nodes.server.view.list.PageableList;
import offset.nodes.server.view.list.Pager;
import offset.nodes.server.view.list.SortOrderChangeListener;
import offset.nodes.server.view.list.Sorter;
import offset.nodes.server.view.list.SortingInfo;
import offset.nodes.server.view.list.SqlSorter;
import offset.nodes.server.view.list.TextSorter;
import offset.nodes.server.view.list.XPathParser;
import offset.nodes.server.view.list.XPathSorter;

/**
 * Pages and sorts the result of a search. The query runs in the user's repository session when the
 * result is first asked for, and again after the sort order changed. Full text searches list the
 * found nodes, XPath and SQL searches list rows of columns.
 */
public class QueryListManager extends AbstractListManager implements ListManager {

    String query = null;
    /**
     * A full text search unless set otherwise.
     */
    SearchType queryType = SearchType.text;
    /**
     * false for a search restored from the cache; only setQuery turns it true.
     */
    boolean newQuery = false;
    SortingInfo sortingInfo = null;
    ColumnInfo columnInfo = null;
    QueryResult queryResult = null;
    PageableList result = null;
    SearchEntry entry = null;

    public QueryListManager() {
    }

    /**
     * Restores the search stored under key in the session's search cache, with its sort order.
     */
    public QueryListManager(String key) {
        // An unknown key leaves query null, so the result is empty and no query runs.
        entry = SearchCache.getInstance(FacesUtils.getRequest()).getSearch(key);
        if (entry != null) {
            query = entry.getValue();
            queryType = entry.getType();
        }
    }

    public String getQuery() {
        return query;
    }

    /**
     * A query set here was entered in this request, so it is a new query.
     */
    public void setQuery(String query) {
        this.query = query;
        // Dropping the result makes the next getResult run the new query.
        newQuery = true;
        clearResult();
    }

    public SearchType getQueryType() {
        return queryType;
    }

    public void setQueryType(SearchType queryType) {
        this.queryType = queryType;
        clearResult();
    }

    public boolean isEmpty() {
        // An empty string counts as no query.
        return query == null || query.length() == 0;
    }

    public boolean isNewQuery() {
        return newQuery;
    }

    /**
     * A change of the sort order runs the query again. The sort columns are kept in the search's
     * cache entry, so the next request (another click, another page) sorts the same way.
     */
    public SortingInfo getSortingInfo() {
        if (sortingInfo == null) {
            sortingInfo = new SortingInfo();
            if (entry != null) {
                // Copying before sharing matters. Sharing first would replace the entry's stored
                // columns with the empty new list. After sharing, every later sort change is also
                // stored in the entry.
                sortingInfo.getSortColumns().addAll(entry.getSortColumns());
                entry.setSortColumns(sortingInfo.getSortColumns());
            }
            sortingInfo.addSortOrderChangeListener(new SortOrderChangeListener() {
                public void sortOrderChanged() {
                    // The next getResult runs the query again in the new order.
                    clearResult();
                }
            });
        }
        return sortingInfo;
    }

    /**
     * The columns given in the XPath query, else all result columns except jcr:path and jcr:score.
     */
    public ColumnInfo getColumnInfo() {
        if (columnInfo == null) {
            // An empty query gets no columns, and no query runs.
            if (isEmpty()) {
                columnInfo = new DefaultColumnManager(new String[0], new String[0]);
            } else {
                try {
                    String[] availableColumns = getQueryResult().getColumnNames();
                    String[] selectedColumns = null;
                    // Only XPath queries can name their columns; SQL results show all available
                    // ones.
                    if (queryType == SearchType.xpath) {
                        selectedColumns = new XPathParser(query).getColumnSpecifier();
                    }
                    if (selectedColumns != null) {
                        columnInfo = new DefaultColumnManager(availableColumns, selectedColumns);
                    } else {
                        columnInfo = new DefaultColumnManager(availableColumns);
                    }
                } catch (RepositoryException e) {
                    // Getters used by the view cannot throw checked exceptions.
                    throw new RuntimeException(e);
                }
            }
        }
        return columnInfo;
    }

    public Pager getPager() {
        // A new pager on each call, over the cached result.
        return new ListPager((PageableList) getResult());
    }

    public List getResult() {
        if (result == null) {
            result = createResult();
        }
        return result;
    }

    public boolean isNotEmpty() {
        return getResult().size() > 0;
    }

    protected PageableList createResult() {
        if (isEmpty()) {
            // Empty without touching the repository.
            return new IteratorList(Collections.EMPTY_LIST.iterator());
        }
        try {
            if (queryType == SearchType.text) {
                // Full text lists nodes; the other types list rows.
                return new IteratorList(getQueryResult().getNodes(), new NodesWrapper());
            }
            // Both calls return the same cached result.
            return new IteratorList(getQueryResult().getRows(), new RowsWrapper(getQueryResult()));
        } catch (RepositoryException e) {
            throw new RuntimeException(e);
        }
    }

    protected QueryResult getQueryResult() throws RepositoryException {
        if (queryResult == null) {
            // Runs at most once until clearResult. Asking for the sorter may create the sorting
            // info and its listener.
            queryResult = RepositoryUtils.getSearchModel().executeQuery(query, queryType, getSorter());
        }
        return queryResult;
    }

    protected Sorter getSorter() {
        switch (queryType) {
        case xpath:
            return new XPathSorter(getSortingInfo());
        case sql:
            return new SqlSorter(getSortingInfo());
        case text:
        default:
            // Full text sorting does not use the sorting info.
            return new TextSorter();
        }
    }

    protected void clearResult() {
        queryResult = null;
        result = null;
    }

    /**
     * Wraps the rows of an XPath or SQL result for the view.
     */
    public static class RowsWrapper implements ObjectWrapper {

        QueryResult queryResult;
        String[] columnNames;
        /**
         * -1 means not yet known.
         */
        int totalSize = -1;

        public RowsWrapper(QueryResult queryResult) throws RepositoryException {
            this.queryResult = queryResult;
            this.columnNames = queryResult.getColumnNames();
        }

        /**
         * Some queries, e.g. "//*", do not know the number of their rows in advance (-1); then
         * the rows of a second iterator are counted, once.
         */
        public int getTotalSize(Object container) {
            if (totalSize < 0) {
                // The container is the iterator being paged; its size is -1 when unknown.
                totalSize = (int) ((RowIterator) container).getSize();
            }
            if (totalSize < 0) {
                try {
                    totalSize = 0;
                    // A second iterator is used, so the one being paged is not advanced.
                    for (RowIterator rows = queryResult.getRows(); rows.hasNext(); rows.nextRow()) {
                        totalSize++;
                    }
                } catch (RepositoryException e) {
                    throw new RuntimeException(e);
                }
            }
            return totalSize;
        }

        public boolean isWrappedObject(Object object) {
            return object instanceof Row;
        }

        public boolean isWrappedObjectContainer(Object container) {
            return container instanceof RowIterator;
        }

        public Object wrapObject(Object object) {
            // Every row shares the column names read once from the result.
            return new RowWrapper((Row) object, columnNames);
        }
    }

    /**
     * A result row: its column values as strings (null where the node has no value) and links to
     * the node it was found in.
     */
    public static class RowWrapper {

        Row row;
        String[] columnNames;
        Map<String, String> columns = null;

        public RowWrapper(Row row, String[] columnNames) {
            this.row = row;
            this.columnNames = columnNames;
        }

        public Map<String, String> getColumns() throws RepositoryException {
            if (columns == null) {
                // Built on the first call and kept.
                columns = new HashMap<String, String>();
                for (String columnName : columnNames) {
                    Value value = row.getValue(columnName);
                    // The key stays present with a null value.
                    columns.put(columnName, value == null ? null : value.getString());
                }
            }
            return columns;
        }

        /**
         * Path of the node below the repository URL, e.g. "/a/b".
         */
        public String getViewReference() throws RepositoryException {
            return row.getValue("jcr:path").getString();
        }

        /**
         * The node shown as data, e.g. "/a/b?contentType=data".
         */
        public String getDataReference() throws RepositoryException {
            // For the view "/a/b" this gives "/a/b?contentType=data".
            return getViewReference() + "?contentType=data";
        }
    }
}
