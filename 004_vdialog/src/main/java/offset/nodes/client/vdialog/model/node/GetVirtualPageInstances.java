package offset.nodes.client.vdialog.model.node;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response for all virtual page instances of the repository that name a node type.
 */
public class GetVirtualPageInstances {

    /**
     * Has no fields; every request asks for all instances of the repository.
     */
    public static class Request extends UserRequest {
    }

    public static class Response extends ServerResponse {

        private InstanceInfo[] instances;

        public Response(int result) {
            super(result);
        }

        /**
         * Stays null until setInstances is called.
         */
        public InstanceInfo[] getInstances() {
            return instances;
        }

        public void setInstances(InstanceInfo[] instances) {
            this.instances = instances;
        }
    }
}
