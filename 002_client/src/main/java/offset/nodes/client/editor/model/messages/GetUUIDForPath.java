package offset.nodes.client.editor.model.messages;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for looking up the UUID of the node at a repository path.
 */
public class GetUUIDForPath {

    /**
     * Asks for the UUID of the node at path.
     */
    public static class Request extends UserRequest {

        String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Carries the looked-up UUID back with the server's result code.
     */
    public static class Response extends ServerResponse {

        /**
         * The node's UUID, or an empty string when the node is not referenceable.
         */
        String uuid;

        /**
         * The result code is passed to ServerResponse unchanged.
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
