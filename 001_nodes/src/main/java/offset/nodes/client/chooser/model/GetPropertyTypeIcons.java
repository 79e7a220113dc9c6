/*
 * Request and response for fetching property type icons. The request can carry a modifiedSince
 * date. The response holds a result code and a list of PropertyTypeIcon.
 */
package offset.nodes.client.chooser.model;

import java.io.Serializable;
import java.util.Date;
import java.util.List;

import offset.nodes.client.model.PropertyTypeIcon;
import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class GetPropertyTypeIcons {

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

    List<PropertyTypeIcon> icons;

    public Response(int result) {
      super(result);
    }

    public List<PropertyTypeIcon> getIcons() {
      return icons;
    }

    public void setIcons(List<PropertyTypeIcon> icons) {
      this.icons = icons;
    }

  }

}
