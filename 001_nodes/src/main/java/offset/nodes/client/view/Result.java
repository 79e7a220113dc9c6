package offset.nodes.client.view;

/**
 * The outcome of an editor: a value and whether it was produced successfully.
 */
public class Result {

    /**
     * Independent of state: setting a value leaves the state at Failure until setState is called.
     */
    Object value;
    /**
     * Failure until the editor reports success.
     */
    ResultState state = ResultState.Failure;

    public Result() {
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    public ResultState getState() {
        return state;
    }

    public void setState(ResultState state) {
        this.state = state;
    }
}
