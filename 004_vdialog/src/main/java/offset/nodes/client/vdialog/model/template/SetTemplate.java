package offset.nodes.client.vdialog.model.template;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for storing a template below a path. The result is 2 if no node was
 * updated.
 */
public class SetTemplate {

    public static class Request extends UserRequest {

        /**
         * Parent path under which the template node tree is stored.
         */
        private String path;
        /**
         * The template node tree as XML, written by TemplateDefinitionWriter.
         */
        private String template;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }
    }

    /**
     * Carries only the result code, so callers check it for the case where no node was updated.
     */
    public static class Response extends ServerResponse {

        public Response(int result) {
            super(result);
        }
    }
}
