package offset.nodes.server.search.model;

/**
 * Kind of a search: full text, XPath or SQL query.
 */
public enum SearchType {

    /**
     * text lists nodes; xpath and sql list rows of columns.
     */
    text, xpath, sql

}
