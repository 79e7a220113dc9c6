package offset.nodes.client.model;

import java.io.Serializable;

/**
 * Base of all server responses. The result code 1 means success, other codes are defined by the
 * individual messages.
 */
public class ServerResponse implements Serializable {

    /**
     * Set at construction, changeable later through setResult.
     */
    int result;

    public ServerResponse(int result) {
        this.result = result;
    }

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }
}
