package offset.nodes.client.dialog.chooser.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for moving a node, with its subtree, to another path.
 */
public class MoveNode {

    /**
     * Names the node to move and its new path.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the node to move.
         */
        String fromPath;
        /**
         * New path of the node, including its name.
         */
        String toPath;

        public String getFromPath() {
            return fromPath;
        }

        public void setFromPath(String fromPath) {
            this.fromPath = fromPath;
        }

        public String getToPath() {
            return toPath;
        }

        public void setToPath(String toPath) {
            this.toPath = toPath;
        }
    }

    /**
     * Holds only the result code.
     */
    public static class Response extends ServerResponse {

        /**
         * Unlike CopyNode, no path comes back: the request's toPath already holds the full new
         * path.
         */
        public Response(int result) {
            super(result);
        }
    }
}
