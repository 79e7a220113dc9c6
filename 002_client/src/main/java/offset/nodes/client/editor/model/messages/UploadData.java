package offset.nodes.client.editor.model.messages;

import java.util.Calendar;

import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.model.ServerResponse;

/**
 * Request and response pair for storing the data edited in a virtual block, exported as XML, in
 * the repository.
 */
public class UploadData {

    /**
     * The exported data, with the user's name, password and comment inherited from
     * CommentedUserRequest.
     */
    public static class Request extends CommentedUserRequest {

        /**
         * The block's data exported as XML.
         */
        String data;
        /**
         * Path of the data root. When empty, the path of the instance's primary query is used.
         */
        String path;
        /**
         * Also used to find the primary query when path is empty.
         */
        String instancePath;
        /**
         * UUID of the data node. When set, the data root is the parent of that node.
         */
        String uuid;
        /**
         * Schema name of the data.
         */
        String type;
        /**
         * The last-modified stamp in milliseconds, kept as a long because a serialized
         * GregorianCalendar is refused by the server's class filter.
         */
        long lastModified;

        public String getData() {
            return data;
        }

        public void setData(String data) {
            this.data = data;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getInstancePath() {
            return instancePath;
        }

        public void setInstancePath(String instancePath) {
            this.instancePath = instancePath;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public void setType(String type) {
            this.type = type;
        }

        /**
         * Only the milliseconds are kept, so the Calendar's time zone is lost, and a null Calendar
         * throws NullPointerException. Until this is called the stamp stays 0, unlike UploadPage,
         * which starts at the creation time.
         */
        public void setLastModified(Calendar lastModified) {
            this.lastModified = lastModified.getTimeInMillis();
        }
    }

    public static class Response extends ServerResponse {

        /**
         * The page to show after the upload, set when the stored data takes part in a workflow;
         * otherwise null.
         */
        String forward;

        public Response(int result) {
            super(result);
        }

        /**
         * Null unless the stored data takes part in a workflow.
         */
        public String getForward() {
            return forward;
        }

        public void setForward(String forward) {
            this.forward = forward;
        }
    }
}
