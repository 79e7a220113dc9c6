package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for sending one fragment of import data started by {@link ImportNode}.
 */
public class ImportData {

    /**
     * Carries one fragment.
     */
    public static class Request extends UserRequest {

        /**
         * Id of the import, as returned by {@link ImportNode}.
         */
        String dataId;
        /**
         * The bytes of this fragment.
         */
        byte[] data;
        /**
         * True for the last fragment, which starts the import.
         */
        boolean lastFragment;

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }

        public byte[] getData() {
            return data;
        }

        /**
         * The array is stored, not copied, so a buffer reused to read the next fragment must not
         * be handed in before this request has been sent.
         */
        public void setData(byte[] data) {
            this.data = data;
        }

        public boolean isLastFragment() {
            return lastFragment;
        }

        /**
         * Defaults to false, so the request for the final fragment has to set it, or the import is
         * never started.
         */
        public void setLastFragment(boolean lastFragment) {
            this.lastFragment = lastFragment;
        }
    }

    /**
     * Holds only the result code.
     */
    public static class Response extends ServerResponse {

        public Response(int result) {
            super(result);
        }
    }
}
