package offset.nodes.client.editor.model.messages;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for listing the existing templates that could present the node type
 * found at a data path of a virtual page instance.
 */
public class GetTemplatesForNodeTypePath {

    /**
     * One template of the list: the template node and the sample HTML of its representation.
     */
    public static class TemplateInformation implements Serializable {

        /**
         * Path and uuid of the template node. This class is Serializable because its objects
         * travel in the response's list.
         */
        String path;
        String uuid;
        /**
         * HTML that shows what the template's representation looks like.
         */
        String sampleHtml;
        /**
         * Node type the template presents.
         */
        String nodeType;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getUuid() {
            return uuid;
        }

        public void setUuid(String uuid) {
            this.uuid = uuid;
        }

        public String getSampleHtml() {
            return sampleHtml;
        }

        public void setSampleHtml(String sampleHtml) {
            this.sampleHtml = sampleHtml;
        }

        public String getNodeType() {
            return nodeType;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }
    }

    public static class Request extends UserRequest {

        /**
         * Data path whose node type the templates are searched for.
         */
        String nodeTypePath;
        /**
         * The instance whose own template is left out of the list.
         */
        String instancePath;

        public String getNodeTypePath() {
            return nodeTypePath;
        }

        public void setNodeTypePath(String nodeTypePath) {
            this.nodeTypePath = nodeTypePath;
        }

        public String getInstancePath() {
            return instancePath;
        }

        public void setInstancePath(String instancePath) {
            this.instancePath = instancePath;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * Starts empty; the server adds the templates it finds to this list.
         */
        List<TemplateInformation> templates = new ArrayList<TemplateInformation>();

        public Response(int result) {
            super(result);
        }

        /**
         * Returns the list itself, not a copy, so templates added through it are the ones the
         * response carries.
         */
        public List<TemplateInformation> getTemplates() {
            return templates;
        }
    }
}
