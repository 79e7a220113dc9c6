package offset.nodes.client.editor.model.messages;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for storing a virtual page edited in the virtual page editor: the
 * queries of the instance and, when it changed, its template.
 */
public class UploadVirtualPage {

    /**
     * Both parts are serializable, so the whole request can be serialized and sent.
     */
    public static class Request extends UserRequest {

        String instancePath;
        /**
         * Null when the template is unchanged and need not be stored.
         */
        TemplateEditorResult templateInfo;
        /**
         * Holds the instance's queries; unlike templateInfo, no meaning is given to null here.
         */
        TemplateInstanceEditorResult instanceInfo;

        public String getInstancePath() {
            return instancePath;
        }

        public void setInstancePath(String instancePath) {
            this.instancePath = instancePath;
        }

        public TemplateEditorResult getTemplateInfo() {
            return templateInfo;
        }

        public void setTemplateInfo(TemplateEditorResult templateInfo) {
            this.templateInfo = templateInfo;
        }

        public TemplateInstanceEditorResult getInstanceInfo() {
            return instanceInfo;
        }

        public void setInstanceInfo(TemplateInstanceEditorResult instanceInfo) {
            this.instanceInfo = instanceInfo;
        }
    }

    public static class Response extends ServerResponse {

        public Response(int result) {
            super(result);
        }
    }
}
