/*
 * Request and response pair for loading a stored template instance: the request names the instance
 * path, and the response carries the configuration text that EditTemplateInstanceConfiguration
 * parses into a node tree.
 */
package offset.nodes.client.vdialog.model.instance;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class GetTemplateInstance {

    public static class Request extends UserRequest {

        String templateInstancePath = null;

        public String getTemplateInstancePath() {

            return templateInstancePath;

        }

        public void setTemplateInstancePath(String templateInstancePath) {

            this.templateInstancePath = templateInstancePath;

        }

    }

    public static class 	Response extends ServerResponse {

        String configuration;

        /**
         * The result code goes to ServerResponse; the configuration is filled in afterwards
         * through its setter.
         */
        public Response(int result) {

            super(result);

        }

        public String getConfiguration() {

            return configuration;

        }

        public void setConfiguration(String configuration) {

            this.configuration = configuration;

        }

    }

}
