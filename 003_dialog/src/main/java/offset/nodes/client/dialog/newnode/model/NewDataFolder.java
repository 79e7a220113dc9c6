package offset.nodes.client.dialog.newnode.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for creating a folder of a given node type, e.g. a folder for data of
 * a schema.
 */
public class NewDataFolder {

    /**
     * Names the parent, the new folder and its node type.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the parent node.
         */
        String path;
        /**
         * Name of the new folder.
         */
        String name;
        /**
         * Primary node type of the new folder, either prefixed or in the form {uri}localName.
         */
        String primaryNodeType;

        public String getPath() {
            return path;
        }

        /**
         * The parent path only; the folder's own name goes into name.
         */
        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getPrimaryNodeType() {
            return primaryNodeType;
        }

        public void setPrimaryNodeType(String primaryNodeType) {
            this.primaryNodeType = primaryNodeType;
        }
    }

    /**
     * Holds only the result code.
     */
    public static class Response extends ServerResponse {

        /**
         * The result code is all that comes back; the new folder's path is not returned.
         */
        public Response(int result) {
            super(result);
        }
    }
}
