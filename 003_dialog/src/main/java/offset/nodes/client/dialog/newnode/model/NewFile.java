package offset.nodes.client.dialog.newnode.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for storing a binary file as a new node.
 */
public class NewFile {

    /**
     * Carries the file's path, content type and content.
     */
    public static class Request extends UserRequest {

        /**
         * Full path of the new file node, including its name.
         */
        String path;
        /**
         * Mime type of the content.
         */
        String contentType;
        /**
         * The file content.
         */
        byte[] content;
        /**
         * When true the server saves the new node at once; false leaves it pending in the session
         * until the next save, as the editor does for images inserted into an unsaved page.
         */
        boolean commit = true;

        public String getPath() {
            return path;
        }

        /**
         * The name is the last segment of this path; there is no separate name field.
         */
        public void setPath(String path) {
            this.path = path;
        }

        public String getContentType() {
            return contentType;
        }

        public void setContentType(String contentType) {
            this.contentType = contentType;
        }

        public byte[] getContent() {
            return content;
        }

        /**
         * The array is kept, not copied, so it must not be changed before the request is sent.
         */
        public void setContent(byte[] content) {
            this.content = content;
        }

        public boolean isCommit() {
            return commit;
        }

        /**
         * With false, the node is stored only by a later save of the session.
         */
        public void setCommit(boolean commit) {
            this.commit = commit;
        }
    }

    /**
     * Carries the uuid of the new file node.
     */
    public static class Response extends ServerResponse {

        /**
         * Uuid of the new file node.
         */
        String uuid;

        /**
         * uuid stays null until setUuid is called.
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
