package offset.nodes.client.model;

import java.io.Serializable;
import java.net.URL;

/*
 * Interface that defines the method that is capable to communicate with the server.
 *
 */
public interface Server
{
  
  /**
   * Sends one serializable request and returns the reply object.
   */
  public Serializable sendRequest(Serializable request) throws Exception;
  
  public URL getURL();
 
}
