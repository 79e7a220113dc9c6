package offset.nodes.client.model;

/*
 * Defines the method that handles server responses.
 *
 */
public interface ResponseHandler
{
  
  /**
   * Receives a ServerResponse for the implementer to act upon.
   */
  public void handleResponse(ServerResponse response);
}
