package offset.nodes.client.editor.model.messages;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for running one of the named select queries of a virtual page
 * instance and returning the first column of its result rows.
 */
public class GetQueryResults {

    public static class Request extends UserRequest {

        /**
         * Path of the virtual page instance whose select queries are searched for queryName.
         */
        String instancePath;
        /**
         * The name part of a "name=query" entry of the instance's select queries.
         */
        String queryName;
        /**
         * Path of the document the query refers to. Used instead of referenceUuid when set.
         */
        String referencePath;
        /**
         * Alternative to referencePath for naming the document.
         */
        String referenceUuid;

        public String getInstancePath() {
            return instancePath;
        }

        public void setInstancePath(String instancePath) {
            this.instancePath = instancePath;
        }

        public String getQueryName() {
            return queryName;
        }

        public void setQueryName(String queryName) {
            this.queryName = queryName;
        }

        public String getReferencePath() {
            return referencePath;
        }

        public void setReferencePath(String referencePath) {
            this.referencePath = referencePath;
        }

        public String getReferenceUuid() {
            return referenceUuid;
        }

        public void setReferenceUuid(String referenceUuid) {
            this.referenceUuid = referenceUuid;
        }
    }

    public static class Response extends ServerResponse {

        /**
         * Null until set. It holds one entry per result row, taken from the row's first column.
         */
        String[] results;

        public Response(int result) {
            super(result);
        }

        public String[] getResults() {
            return results;
        }

        public void setResults(String[] results) {
            this.results = results;
        }
    }
}
