/*
 * Request and response pair for creating a template instance: the request names the template to
 * instantiate and the path for the new instance, and the response returns the generated
 * configuration text, which NewTemplateInstanceConfiguration.setupTree reads into nodes.
 */
package offset.nodes.client.vdialog.model.instance;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class NewTemplateInstance {

    public static class Request extends UserRequest {

        /**
         * Filled in setupTree from the NameProvider of the wizard's template step.
         */
        String templatePath;
        
        String templateInstancePath = null;

        public String getTemplateInstancePath() {

            return templateInstancePath;

        }

        public void setTemplateInstancePath(String templateInstancePath) {

            this.templateInstancePath = templateInstancePath;

        }

        public String getTemplatePath() {
        
            return templatePath;
            
        }
        
        public void setTemplatePath(String templatePath) {
            
            this.templatePath = templatePath;
            
        }
        
    }

    public static class 	Response extends ServerResponse {

        /**
         * Null until set.
         */
        String configuration;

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
