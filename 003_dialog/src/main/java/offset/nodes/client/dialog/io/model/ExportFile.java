package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for exporting the content of a file node. The server copies the
 * content to temporary data, which the client then fetches with {@link ExportData}.
 */
public class ExportFile {

    /**
     * Names the file node.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the file node.
         */
        String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Carries the id of the export data and the file's mime type.
     */
    public static class Response extends ServerResponse {

        /**
         * Id under which the file data can be fetched.
         */
        String exportId;
        /**
         * Mime type of the file.
         */
        String mimeType;

        /**
         * Only the result code is set here; exportId and mimeType stay null until their setters
         * are called.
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

        /**
         * Null unless setMimeType was called, so callers that choose a viewer or file suffix from
         * it have to handle that case.
         */
        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }
}
