/*
 * Request and response pair for fetching schemas. The request adds no fields of its own; the
 * response adds the schema XML text to the result code it passes to ServerResponse.
 */
package offset.nodes.client.virtual.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class GetSchemas {

    public static class Request extends UserRequest {
    }

    public static class Response extends ServerResponse {

        private String schemaXml;

        public Response(int result) {
            super(result);
        }

        public String getSchemaXml() {
            return schemaXml;
        }

        public void setSchemaXml(String schemaXml) {
            this.schemaXml = schemaXml;
        }
    }
}
