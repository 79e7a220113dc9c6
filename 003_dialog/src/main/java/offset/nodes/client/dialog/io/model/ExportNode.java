package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for exporting a node as system view XML. The server writes the export
 * to temporary data, which the client then fetches with {@link ExportData}.
 */
public class ExportNode {

    /**
     * Names the node and the export options.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the node to export.
         */
        String path;
        /**
         * When true, binary properties are left out.
         */
        boolean ignoreBinary;
        /**
         * When true, the subtree is exported as well, otherwise the node alone.
         */
        boolean recursive;

        /**
         * A new request has both flags false, so unless the setters are called it exports the node
         * alone, binary properties included. ExportPanel, by contrast, starts with its recursive
         * box ticked.
         */
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public boolean isIgnoreBinary() {
            return ignoreBinary;
        }

        public void setIgnoreBinary(boolean ignoreBinary) {
            this.ignoreBinary = ignoreBinary;
        }

        public boolean isRecursive() {
            return recursive;
        }

        public void setRecursive(boolean recursive) {
            this.recursive = recursive;
        }
    }

    /**
     * Carries the id of the export data.
     */
    public static class Response extends ServerResponse {

        /**
         * Id under which the export data can be fetched.
         */
        String exportId;

        /**
         * Only the result code is set here; exportId stays null until setExportId is called.
         */
        public Response(int result) {
            super(result);
        }

        public String getExportId() {
            return exportId;
        }

        public void setExportId(String exportId) {
            this.exportId = exportId;
        }
    }
}
