package offset.nodes.client.dialog.xpath.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for reading an XPath query, either from a stored search node or from
 * a temporary search kept by the server under a key.
 */
public class GetXPathSearch {

    /**
     * Names the search by key or, when no key is set, by the path of its node.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the search node.
         */
        String path;
        /**
         * Key of a temporary search; takes priority over the path.
         */
        String key;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Null means the search is looked up by path.
         */
        public String getKey() {
            return key;
        }

        public void setKey(String key) {
            this.key = key;
        }
    }

    /**
     * Carries the query. The result is 2 when the key is unknown.
     */
    public static class Response extends ServerResponse {

        /**
         * The XPath query.
         */
        String xpathQuery;

        /**
         * Result 2 means the key is unknown. The query stays null unless setXpathQuery is called.
         */
        public Response(int result) {
            super(result);
        }

        public String getXpathQuery() {
            return xpathQuery;
        }

        public void setXpathQuery(String xpathQuery) {
            this.xpathQuery = xpathQuery;
        }
    }
}
