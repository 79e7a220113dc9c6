package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for exporting a node and the pages below it as a book. The server
 * writes the book to temporary data, which the client then fetches with {@link ExportData}.
 */
public class ExportBook {

    /**
     * Names the start node and the book options.
     */
    public static class Request extends UserRequest {

        /**
         * Format of the book.
         */
        BookType type;
        /**
         * Path of the book's start node.
         */
        String path;
        /**
         * How many levels below the start node are included.
         */
        int maxRecursionLevel;
        /**
         * When true, pages linked from included pages are included as well.
         */
        boolean followLinks;

        public BookType getType() {
            return type;
        }

        public void setType(BookType type) {
            this.type = type;
        }

        /**
         * This is the start node's path, not the location the book is written to.
         */
        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        /**
         * An unset request sends 0 here and false for followLinks. type and path stay null.
         */
        public int getMaxRecursionLevel() {
            return maxRecursionLevel;
        }

        public void setMaxRecursionLevel(int maxRecursionLevel) {
            this.maxRecursionLevel = maxRecursionLevel;
        }

        public boolean isFollowLinks() {
            return followLinks;
        }

        public void setFollowLinks(boolean followLinks) {
            this.followLinks = followLinks;
        }
    }

    /**
     * Carries the id of the export data.
     */
    public static class Response extends ServerResponse {

        /**
         * Id under which the book data can be fetched.
         */
        String exportId;

        /**
         * The export id stays null until set. It is passed as the dataId of ExportData requests to
         * fetch the book.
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
