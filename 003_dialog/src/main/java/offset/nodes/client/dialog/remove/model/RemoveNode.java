package offset.nodes.client.dialog.remove.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for removing a node with its subtree.
 */
public class RemoveNode {

    /**
     * Names the node to remove.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the node to remove.
         */
        String path;

        /**
         * Leaves the path null until setPath is called.
         */
        public Request() {
        }

        /**
         * @param path path of the node
         */
        public Request(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Carries the path to show after the removal.
     */
    public static class Response extends ServerResponse {

        /**
         * Path of the removed node's parent.
         */
        String newPath;

        /**
         * The new path stays null until setNewPath is called.
         */
        public Response(int result) {
            super(result);
        }

        /**
         * Null unless setNewPath was called.
         */
        public String getNewPath() {
            return newPath;
        }

        public void setNewPath(String newPath) {
            this.newPath = newPath;
        }
    }
}
