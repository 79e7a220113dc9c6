/*
 * Request and response classes for asking the server for the path of the node with a given UUID.
 */
package offset.nodes.client.vdialog.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for finding the path of the node with a UUID.
 */
public class GetPathForUUID {

    public static class Request extends UserRequest {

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
         * Set on the response from the node found for the request's UUID.
         */
        private String path;

        public Response(int result) {
            super(result);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }
}
