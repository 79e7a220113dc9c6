package offset.nodes.client.vdialog.model.instance;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for the path and the secondary queries of the template node of a virtual
 * page, given by its UUID.
 */
public class GetVirtualPageInformation {

    public static class Request extends UserRequest {

        /**
         * UUID of the virtual page; the response describes that page's template node, not the
         * page.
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
         * Path of the template node, not of the page given by the UUID.
         */
        private String path;
        /**
         * Entries of the form "name=query"; null when the template node has none.
         */
        private String[] secondaryQueries;

        public Response(int result) {
            super(result);
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Can be null, so callers check it before splitting the entries at "=".
         */
        public String[] getSecondaryQueries() {
            return secondaryQueries;
        }

        public void setSecondaryQueries(String[] secondaryQueries) {
            this.secondaryQueries = secondaryQueries;
        }
    }
}
