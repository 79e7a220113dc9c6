package offset.nodes.client.dialog.newnode.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for creating a new HTML page, holding a heading with its name, below
 * a parent path.
 */
public class NewHtmlFile {

    /**
     * path and name stay null until set; the new page goes below path under that name.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the parent node.
         */
        String path;
        /**
         * Name of the new page node.
         */
        String name;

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
    }

    /**
     * Carries only the result code.
     */
    public static class Response extends ServerResponse {

        public Response(int result) {
            super(result);
        }
    }
}
