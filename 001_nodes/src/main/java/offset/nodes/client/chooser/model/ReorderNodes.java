/*
 * Request that sends the server a list of ReorderedFolder entries, each a parent with its children
 * in the wanted order. The response carries only a result code.
 */
package offset.nodes.client.chooser.model;

import java.util.List;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class ReorderNodes {

  public static class Request extends UserRequest {

    List<ReorderedFolder> reorderedNodes;

    public List<ReorderedFolder> getReorderedNodes() {
      return reorderedNodes;
    }

    public void setReorderedNodes(List<ReorderedFolder> reorderedNodes) {
      this.reorderedNodes = reorderedNodes;
    }

  }

  public static class Response extends ServerResponse {

    public Response(int resultCode) {
      super(resultCode);
    }

  }

}
