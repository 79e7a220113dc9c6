package offset.nodes.client.dialog.xpath.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for storing an XPath query as a new search node.
 */
public class NewXPathSearch {

    /**
     * Names the parent, the new search node and its query.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the parent node.
         */
        String parent;
        /**
         * Name of the new search node.
         */
        String name;
        /**
         * The XPath query to store.
         */
        String xpathQuery;

        /**
         * The new search node is made a child of this path.
         */
        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        public String getName() {
            return name;
        }

        /**
         * A single node name, not a path.
         */
        public void setName(String name) {
            this.name = name;
        }

        public String getXpathQuery() {
            return xpathQuery;
        }

        public void setXpathQuery(String xpathQuery) {
            this.xpathQuery = xpathQuery;
        }
    }

    /**
     * Holds only the result code.
     */
    public static class Response extends ServerResponse {

        /**
         * No search data comes back; the caller learns only the result code.
         */
        public Response(int result) {
            super(result);
        }
    }
}
