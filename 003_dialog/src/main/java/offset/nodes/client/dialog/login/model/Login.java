package offset.nodes.client.dialog.login.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for logging in to the repository with the user name and password of
 * the request.
 */
public class Login {

    /**
     * Carries only the user name and password inherited from {@link UserRequest}.
     */
    public static class Request extends UserRequest {
    }

    /**
     * Carries the page registered to be shown after the login, if any.
     */
    public static class Response extends ServerResponse {

        /**
         * Path of the page to show, without a leading slash, or null.
         */
        String forward;

        /**
         * forward stays null until setForward is called, which stands for no page to show.
         */
        public Response(int result) {
            super(result);
        }

        public String getForward() {
            return forward;
        }

        /**
         * Stored as given; nothing here removes or adds a leading slash.
         */
        public void setForward(String forward) {
            this.forward = forward;
        }
    }
}
