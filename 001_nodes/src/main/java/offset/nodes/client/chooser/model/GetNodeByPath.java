package offset.nodes.client.chooser.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for reading the node at a path, returned as XML written by NodeWriter.
 */
public class GetNodeByPath {

    public static class Request extends UserRequest {

        /**
         * Repository path of the node to read.
         */
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * Null when no node exists at the path.
         */
        private String node;

        /**
         * The node text is set separately after construction and is null until then.
         */
        public Response(int result) {
            super(result);
        }

        public String getNode() {
            return node;
        }

        public void setNode(String node) {
            this.node = node;
        }
    }
}
