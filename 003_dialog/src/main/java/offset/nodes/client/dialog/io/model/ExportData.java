package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for fetching export data fragment by fragment. The request is sent
 * repeatedly until the response is the last fragment; the server then discards the data.
 */
public class ExportData {

    /**
     * Names the data and the largest fragment to return.
     */
    public static class Request extends UserRequest {

        /**
         * Id of the export data.
         */
        String dataId;
        /**
         * Largest number of bytes returned in one fragment, 64 KB by default.
         */
        int maxLength = 64 * 1024;

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        /**
         * The default is 65536 bytes, the same as ImportApplet.FRAGMENT_LENGTH. Nothing checks the
         * value that is set.
         */
        public int getMaxLength() {
            return maxLength;
        }

        public void setMaxLength(int maxLength) {
            this.maxLength = maxLength;
        }
    }

    /**
     * Carries one fragment.
     */
    public static class Response extends ServerResponse {

        /**
         * The bytes of this fragment.
         */
        byte[] data;
        /**
         * True when no data remains after this fragment.
         */
        boolean lastFragment;

        public Response(int result) {
            super(result);
        }

        /**
         * A fragment can be shorter than maxLength. Only lastFragment marks the end.
         */
        public byte[] getData() {
            return data;
        }

        public void setData(byte[] data) {
            this.data = data;
        }

        public boolean isLastFragment() {
            return lastFragment;
        }

        /**
         * Once this is true, no further request for the same data id should follow, because the
         * server has discarded the data.
         */
        public void setLastFragment(boolean lastFragment) {
            this.lastFragment = lastFragment;
        }
    }
}
