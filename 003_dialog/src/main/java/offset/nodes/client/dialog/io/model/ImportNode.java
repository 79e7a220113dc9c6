package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for starting an import of system or document view XML below a node.
 * The XML is then sent with {@link ImportData}; the import runs when its last fragment arrives.
 */
public class ImportNode {

    /**
     * Names the target node and how uuids are treated.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the node that receives the imported nodes.
         */
        String path;
        /**
         * One of the {@link javax.jcr.ImportUUIDBehavior} constants.
         */
        int uuidBehaviour;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * Defaults to 0, ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW, so imported nodes get new
         * uuids unless another behaviour is set.
         */
        public int getUuidBehaviour() {
            return uuidBehaviour;
        }

        /**
         * Stored as given, with no check that it is one of the ImportUUIDBehavior constants.
         */
        public void setUuidBehaviour(int uuidBehaviour) {
            this.uuidBehaviour = uuidBehaviour;
        }
    }

    /**
     * Carries the id under which the import data is sent.
     */
    public static class Response extends ServerResponse {

        /**
         * Id to send the import data to.
         */
        String importId;

        /**
         * importId stays null until setImportId is called.
         */
        public Response(int result) {
            super(result);
        }

        public String getImportId() {
            return importId;
        }

        public void setImportId(String importId) {
            this.importId = importId;
        }
    }
}
