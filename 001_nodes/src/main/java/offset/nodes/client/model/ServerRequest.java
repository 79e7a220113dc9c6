/*
 * Serializable base request; getId returns the runtime class's fully qualified name.
 */
package offset.nodes.client.model;

import java.io.Serializable;

public class ServerRequest implements Serializable
{
  
  public ServerRequest() {}
  
  public String getId()
  {
    String id = getClass().getName();
    return id;
  }
}
