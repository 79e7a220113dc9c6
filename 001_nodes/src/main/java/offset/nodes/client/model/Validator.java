package offset.nodes.client.model;

/*
 * Validates the nodes model
 *
 */
public interface Validator
  {
    /**
     * True when the pane's current input passes validation.
     */
    public boolean isValidPane();
  }
