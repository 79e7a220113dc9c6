/*
 * Request and response for fetching node type icons. The request can carry a modifiedSince date.
 * The response holds a result code and a list of NodeTypeIcon.
 */
package offset.nodes.client.chooser.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import offset.nodes.client.model.NodeTypeIcon;
import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class GetNodeTypeIcons {

  public static class Request extends UserRequest implements Serializable {

    /**
     * Stays null until setModifiedSince is called.
     */
    Date modifiedSince;

    public Date getModifiedSince() {
      return modifiedSince;
    }

    public void setModifiedSince(Date modifiedSince) {
      this.modifiedSince = modifiedSince;
    }
  }

  public static class Response extends ServerResponse {

    List<NodeTypeIcon> icons;


    public Response(int result) {
      super(result);
    }


    public List<NodeTypeIcon> getIcons() {
      return icons;
    }


    public void setIcons(List<NodeTypeIcon> icons) {
      this.icons = icons;
    }
  }
}
