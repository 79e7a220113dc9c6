/*
 * Request and response for asking the server for nodes below a root path. The request carries the
 * root, a filter and a flag for including the nodes along the path. The response returns the
 * matches as a collection of FolderNode.
 */
package offset.nodes.client.chooser.model;

import java.util.Collection;

import offset.nodes.client.model.ServerResponse;
import offset.nodes.client.model.UserRequest;

public class FindNodes {

  /**
   * NodeChooserModel treats this value, like null, as no filter and builds a plain tree.
   */
  public static final String FILTER_ANY = "*";

  public static class Request extends UserRequest {

    private String root;
    private String filter = "";
    /**
     * Off by default: initPath turns it on, while ServerPopulator leaves it off.
     */
    private boolean includePathNodes = false;

    public String getFilter() {
      return filter;
    }

    public void setFilter(String filter) {
      this.filter = filter;
    }

    public String getRoot() {
      return root;
    }

    public void setRoot(String root) {
      this.root = root;
    }

    public boolean isIncludePathNodes() {
      return includePathNodes;
    }

    public void setIncludePathNodes(boolean includePathNodes) {
      this.includePathNodes = includePathNodes;
    }
  }

  public static class Response extends ServerResponse {

    private Collection<FolderNode> resultNodes;

    public Response() {
      // Defaults the result code to 1.
      this(1);
    }

    public Response(int result) {
      super(result);
    }

    public Collection<FolderNode> getResultNodes() {
      return resultNodes;
    }

    public void setResultNodes(Collection<FolderNode> resultNodes) {
      this.resultNodes = resultNodes;
    }
  }

}
