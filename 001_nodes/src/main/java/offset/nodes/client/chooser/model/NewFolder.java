package offset.nodes.client.chooser.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for creating a folder with the given name below the node at path.
 */
public class NewFolder {

    public static class Request extends UserRequest {

        /**
         * Path of the existing node that becomes the parent of the folder.
         */
        private String path;
        /**
         * Name of the new folder below path.
         */
        private String name;
        /**
         * Content type offered for files created later inside the folder; null sets none.
         */
        private String defaultContentType;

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

        public String getDefaultContentType() {
            return defaultContentType;
        }

        public void setDefaultContentType(String defaultContentType) {
            this.defaultContentType = defaultContentType;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * No payload: the result code alone tells whether the folder was created.
         */
        public Response(int result) {
            super(result);
        }
    }
}
