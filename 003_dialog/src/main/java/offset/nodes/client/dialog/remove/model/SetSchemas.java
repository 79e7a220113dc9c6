package offset.nodes.client.dialog.remove.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for registering, changing and removing node types. Each set of
 * types is sent as node type definition XML.
 */
public class SetSchemas {

    /**
     * Carries the added, modified and removed node types.
     */
    public static class Request extends UserRequest {

        /**
         * Definitions of the node types to register.
         */
        String added;
        /**
         * Definitions of the node types to change.
         */
        String modified;
        /**
         * Definitions of the node types to unregister.
         */
        String removed;

        /**
         * Stays null unless setAdded is called.
         */
        public String getAdded() {
            return added;
        }

        /**
         * One string carries the whole set of added types, not one type per call.
         */
        public void setAdded(String added) {
            this.added = added;
        }

        public String getModified() {
            return modified;
        }

        /**
         * One string carries every changed type in a single definition document.
         */
        public void setModified(String modified) {
            this.modified = modified;
        }

        public String getRemoved() {
            return removed;
        }

        /**
         * One string carries every type to unregister, in the same XML form as the others.
         */
        public void setRemoved(String removed) {
            this.removed = removed;
        }
    }

    /**
     * Holds only the result code.
     */
    public static class Response extends ServerResponse {

        /**
         * Only the result code travels back; the schemas are not returned.
         */
        public Response(int result) {
            super(result);
        }
    }
}
