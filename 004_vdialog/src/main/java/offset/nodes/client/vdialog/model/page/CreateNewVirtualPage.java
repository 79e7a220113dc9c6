package offset.nodes.client.vdialog.model.page;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for creating a virtual page: a node with the given name below the path,
 * holding a template for the node type and an instance of it.
 */
public class CreateNewVirtualPage {

    public static class Request extends UserRequest {

        /**
         * Parent path; the page node is created below it.
         */
        private String path;
        /**
         * Name of the new page node below path.
         */
        private String name;
        /**
         * The prefixed name of the node type shown by the page.
         */
        private String nodeType;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getNodeType() {
            return nodeType;
        }

        public void setNodeType(String nodeType) {
            this.nodeType = nodeType;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * The path of the new nodes:instance node.
         */
        private String instancePath;

        public Response(int result) {
            super(result);
        }

        /**
         * The instance node's path, which differs from path plus name of the page node created.
         */
        public String getInstancePath() {
            return instancePath;
        }

        public void setInstancePath(String instancePath) {
            this.instancePath = instancePath;
        }
    }
}
