package offset.nodes.client.dialog.chooser.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for copying a node, with its subtree, to another place in the
 * repository.
 */
public class CopyNode {

    /**
     * Names the node to copy and the destination.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the node to copy.
         */
        String fromPath;
        /**
         * Destination path. Where the copy ends up is decided by the server and returned in the
         * response.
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
     * Carries the path at which the copy was created.
     */
    public static class Response extends ServerResponse {

        /**
         * Path of the new copy.
         */
        String resultNodePath;

        /**
         * result is the server's status code. The copy's path stays null until setResultNodePath
         * is called.
         */
        public Response(int result) {
            super(result);
        }

        /**
         * The server chooses this path, so it can differ from the request's toPath.
         */
        public String getResultNodePath() {
            return resultNodePath;
        }

        public void setResultNodePath(String resultNodePath) {
            this.resultNodePath = resultNodePath;
        }
    }
}
