/*
 * One cached search: its type, its query text and the sort columns chosen for its results.
 */
package offset.nodes.server.search.model;

import java.util.LinkedList;
import java.util.List;

public class SearchEntry {
    SearchType type;
    String value;
    /**
     * The sort columns (SortingInfo.SortColumn) chosen on the result page; a new query starts
     * unsorted.
     */
    List sortColumns = new LinkedList();
    
    public void setType(SearchType type) {
        this.type = type;
    }

    /**
     * Setting the text also starts a new empty sort list, so a reused slot does not keep the
     * previous query's sorting.
     */
    public void setValue(String value) {
        this.value = value;
        sortColumns = new LinkedList();
    }

    public SearchType getType() {
        return type;
    }

    public String getValue() {
        return value;
    }

    public List getSortColumns() {
        return sortColumns;
    }

    /**
     * Keeps the given list itself, not a copy.
     */
    public void setSortColumns(List sortColumns) {
        this.sortColumns = sortColumns;
    }
}
