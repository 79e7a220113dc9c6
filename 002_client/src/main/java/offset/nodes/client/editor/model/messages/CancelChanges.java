package offset.nodes.client.editor.model.messages;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for discarding the unsaved changes of the user's repository session,
 * sent when the editor is left without saving.
 */
public class CancelChanges {

    /**
     * Carries no data; the server refreshes the session of the requesting user.
     */
    public static class Request extends UserRequest {
    }

    /**
     * Carries only the result code; no data comes back.
     */
    public static class Response extends ServerResponse {

        public Response(int result) {
            super(result);
        }
    }
}
