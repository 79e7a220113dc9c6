package offset.nodes.client.chooser.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for reading the node with a UUID, returned as XML written by NodeWriter.
 */
public class GetNodeByUuid {

    public static class Request extends UserRequest {

        /**
         * UUID of the node to read; in JCR only referenceable nodes have one.
         */
        private String uuid;

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * XML text of the node, null until setNode is called.
         */
        private String node;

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
