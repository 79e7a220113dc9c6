package offset.nodes.client.chooser.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for creating a node of the given type and name below the node at path.
 */
public class NewNode {

    public static class Request extends UserRequest {

        /**
         * Path of the existing node that becomes the parent.
         */
        private String path;
        private String name;
        /**
         * Name of the primary node type the new node is created with.
         */
        private String nodeType;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNodeType() {
            return nodeType;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * Set only when the new node is referenceable.
         */
        private String uuid;

        /**
         * Built with the result code only; the UUID is added afterwards with setUuid.
         */
        public Response(int result) {
            super(result);
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }
    }
}
