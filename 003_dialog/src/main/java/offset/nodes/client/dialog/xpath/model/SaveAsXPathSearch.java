package offset.nodes.client.dialog.xpath.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for storing the search last executed in the user's session as a new
 * search node. The query itself is not sent; the server takes it from the session.
 */
public class SaveAsXPathSearch {

    /**
     * Names the parent and the new search node.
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
         * Unlike NewXPathSearch, there is no query field to fill.
         */
        public String getParent() {
            return parent;
        }

        public void setParent(String parent) {
            this.parent = parent;
        }

        /**
         * A single node name under parent, not a path.
         */
        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    /**
     * Holds only the result code.
     */
    public static class Response extends ServerResponse {

        /**
         * The path of the new node is not returned, only the result code.
         */
        public Response(int result) {
            super(result);
        }
    }
}
