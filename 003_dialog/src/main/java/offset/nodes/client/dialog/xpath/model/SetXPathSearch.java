/*
 * Message pair for storing an XPath query at a repository path: the client fills a Request with
 * the path and the query text and sends it, and the server answers with a Response that carries
 * only an integer result code.
 */
package offset.nodes.client.dialog.xpath.model;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class SetXPathSearch {
  
  public static class Request extends UserRequest {
    
    String path;
    String xpathQuery;

    public String getPath() {
      return path;
    }

    public void setPath(String path) {
      this.path = path;
    }

    public String getXpathQuery() {
      return xpathQuery;
    }

    public void setXpathQuery(String xpathQuery) {
      this.xpathQuery = xpathQuery;
    }
    
  }
  
  public static class Response extends ServerResponse {

    public Response(int result) {
      super(result);
    }
    
  }
  
}
