package offset.nodes.client.editor.model.messages;

import java.util.HashMap;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for reading the transformation of a virtual block together with the
 * type information of every data path the transformation uses.
 */
public class GetVirtualInformation {

    /**
     * All three fields are sent exactly as set; the request does not check or normalise any of
     * them.
     */
    public static class Request extends UserRequest {

        /**
         * The primary node type of the data shown by the block.
         */
        String nodeTypeName;
        /**
         * Path of the node holding the transformation.
         */
        String transformationPath;
        /**
         * The virtual page instance whose secondary queries apply.
         */
        String instancePath;

        public String getNodeTypeName() {
            return nodeTypeName;
        }

        public void setNodeTypeName(String nodeTypeName) {
            this.nodeTypeName = nodeTypeName;
        }

        public String getTransformationPath() {
            return transformationPath;
        }

        public void setTransformationPath(String transformationPath) {
            this.transformationPath = transformationPath;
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
         * The transformation read from the node at the request's transformationPath.
         */
        String transformation;
        /**
         * Type information keyed by the data path it applies to, e.g. "/text/nodes:text" or
         * "nodes:page/@nodes:title".
         */
        HashMap<String, TemplateInformation> nodeTypeInformation;

        public Response(int result) {
            super(result);
        }

        public String getTransformation() {
            return transformation;
        }

        public void setTransformation(String transformation) {
            this.transformation = transformation;
        }

        /**
         * Returns the stored map itself, so changes a caller makes to it are seen by every later
         * reader of this response.
         */
        public HashMap<String, TemplateInformation> getNodeTypeInformation() {
            return nodeTypeInformation;
        }

        /**
         * Keeps the given map without copying it; whoever fills it should not change it after
         * passing it in.
         */
        public void setNodeTypeInformation(HashMap<String, TemplateInformation> nodeTypeInformation) {
            this.nodeTypeInformation = nodeTypeInformation;
        }
    }
}
