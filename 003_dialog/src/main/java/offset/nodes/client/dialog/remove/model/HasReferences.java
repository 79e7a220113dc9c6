package offset.nodes.client.dialog.remove.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for asking whether a node, or one of its descendants, is the target
 * of a reference, which would keep it from being removed.
 */
public class HasReferences {

    /**
     * Names the node to check.
     */
    public static class Request extends UserRequest {

        /**
         * Path of the node to check.
         */
        String path;

        /**
         * Leaves path null until setPath is called.
         */
        public Request() {
        }

        /**
         * @param path path of the node
         */
        public Request(String path) {
            this.path = path;
        }

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    /**
     * Tells whether the node or a descendant is referenced.
     */
    public static class Response extends ServerResponse {

        /**
         * Where references to the checked subtree were found; a reference to the node itself is
         * reported in preference to one to a descendant.
         */
        public enum ReferenceResult {
            noReference, hasReference, descendantHasReference
        }

        /**
         * Where a reference was found.
         */
        ReferenceResult references;

        /**
         * references stays null until setReferences is called, a state outside the three enum
         * values that callers have to handle.
         */
        public Response(int result) {
            super(result);
        }

        public ReferenceResult getReferences() {
            return references;
        }

        public void setReferences(ReferenceResult references) {
            this.references = references;
        }
    }
}
