package offset.nodes.server.virtual.model.sax;

/**
 * A SAX content source driven by a query, whose query can be replaced before it writes, e.g. with
 * the values of the primary data substituted into a secondary query.
 */
public interface UpdatableSAXContentSource extends SAXContentSource {

    /**
     * Return the query the content is read with.
     *
     * @return the query string, empty if the source is not query based
     */
    String getQueryString();

    /**
     * Replace the query the content is read with.
     *
     * @param queryString the new query
     */
    void setQueryString(String queryString);
}
