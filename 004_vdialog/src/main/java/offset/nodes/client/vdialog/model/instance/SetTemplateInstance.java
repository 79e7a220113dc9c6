/*
 * Request and response pair for storing a template instance: the request carries the instance path
 * and the configuration text taken from the wizard's tree panel, and the response holds only the
 * result code passed to ServerResponse.
 */
package offset.nodes.client.vdialog.model.instance;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class SetTemplateInstance {

    public static class Request extends UserRequest {

        String templateInstancePath = null;
        /**
         * Text form of the edited tree, as sent by the wizard's processor.
         */
        String configuration;

        public String getTemplateInstancePath() {

            return templateInstancePath;

        }

        public void setTemplateInstancePath(String templateInstancePath) {

            this.templateInstancePath = templateInstancePath;

        }

        public String getConfiguration() {
            return configuration;
        }
        
        public void setConfiguration(String configuration) {
        
            this.configuration = configuration;
            
        }
        
    }

    public static class 	Response extends ServerResponse {

        public Response(int result) {

            super(result);

        }

    }

}
