package offset.nodes.client.editor.model.messages;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for reading the workflow transitions available to a template, taken
 * from the workflow state the template node lies in.
 */
public class GetWorkflowTransitions {

    /**
     * The template's workflow state is found from this path.
     */
    public static class Request extends UserRequest {

        String templateNodePath;

        public String getTemplateNodePath() {
            return templateNodePath;
        }

        public void setTemplateNodePath(String templateNodePath) {
            this.templateNodePath = templateNodePath;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * The transition names of the enclosing state, or null when the template is not part of a
         * workflow.
         */
        String[] transitions;

        public Response(int result) {
            super(result);
        }

        /**
         * May be null; callers must check before iterating, because a template outside any
         * workflow has no transitions.
         */
        public String[] getTransitions() {
            return transitions;
        }

        public void setTransitions(String[] transitions) {
            this.transitions = transitions;
        }
    }
}
