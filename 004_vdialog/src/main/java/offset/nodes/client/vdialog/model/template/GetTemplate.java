package offset.nodes.client.vdialog.model.template;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for reading the template at a path. The result is 2 if the node there is
 * not a nodes:template.
 */
public class GetTemplate {

    public static class Request extends UserRequest {

        /**
         * Path of the node expected to be a nodes:template.
         */
        private String path;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * The template node tree as XML, read by TemplateDefinitionReader.
         */
        private String template;

        public Response(int result) {
            super(result);
        }

        /**
         * The result is 2 when the node is not a nodes:template, so check the result before
         * reading this.
         */
        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }
    }
}
