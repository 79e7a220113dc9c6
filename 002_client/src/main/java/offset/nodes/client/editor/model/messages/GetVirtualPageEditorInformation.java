package offset.nodes.client.editor.model.messages;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for loading what the virtual page editor needs to edit the template
 * of a virtual page instance.
 */
public class GetVirtualPageEditorInformation {

    public static class Request extends UserRequest {

        String instancePath;

        public String getInstancePath() {
            return instancePath;
        }

        public void setInstancePath(String instancePath) {
            this.instancePath = instancePath;
        }
    }

    /**
     * The two query arrays hold the template's queries, and the instance's value replaces the
     * template's wherever the instance defines the same name.
     */
    public static class Response extends ServerResponse {

        /**
         * Path of the template node of the requested instance.
         */
        String templateNodePath;
        String sampleHtml;
        /**
         * Entries of the form "name=query": the template's queries, with the instance's value
         * where the instance has one.
         */
        String[] secondaryQueries;
        /**
         * Entries of the form "name=query", merged like the secondary queries.
         */
        String[] selectQueries;

        public Response(int result) {
            super(result);
        }

        public String getTemplateNodePath() {
            return templateNodePath;
        }

        public void setTemplateNodePath(String templateNodePath) {
            this.templateNodePath = templateNodePath;
        }

        public String getSampleHtml() {
            return sampleHtml;
        }

        public void setSampleHtml(String sampleHtml) {
            this.sampleHtml = sampleHtml;
        }

        /**
         * Returns the stored array, not a copy.
         */
        public String[] getSecondaryQueries() {
            return secondaryQueries;
        }

        public void setSecondaryQueries(String[] secondaryQueries) {
            this.secondaryQueries = secondaryQueries;
        }

        public String[] getSelectQueries() {
            return selectQueries;
        }

        public void setSelectQueries(String[] selectQueries) {
            this.selectQueries = selectQueries;
        }
    }
}
