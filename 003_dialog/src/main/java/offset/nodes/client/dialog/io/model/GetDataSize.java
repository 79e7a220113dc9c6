package offset.nodes.client.dialog.io.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

/**
 * Request and response pair for reading the size of export data, e.g. to show the progress of
 * fetching it.
 */
public class GetDataSize {

    /**
     * Names the data.
     */
    public static class Request extends UserRequest {

        /**
         * Id of the export data.
         */
        String dataId;

        public String getDataId() {
            return dataId;
        }

        public void setDataId(String dataId) {
            this.dataId = dataId;
        }
    }

    /**
     * Carries the size of the data.
     */
    public static class Response extends ServerResponse {

        /**
         * Size of the data in bytes.
         */
        long size;

        /**
         * size stays 0 until setSize is called, which reads the same as data that really is empty.
         */
        public Response(int result) {
            super(result);
        }

        /**
         * A long, so sizes above Integer.MAX_VALUE bytes, about 2 GB, are not cut off.
         */
        public long getSize() {
            return size;
        }

        public void setSize(long size) {
            this.size = size;
        }
    }
}
