/*
 * Builds LazyExpandingNode trees for the chooser from FindNodes answers. initPath sends one
 * request that includes path nodes, then picks a builder. Filtered results go through addNode,
 * which places each node by its path and creates any missing folders. Unfiltered results go
 * through addTreeNodes, which hangs each node under its parent. Every node created gets a
 * ServerPopulator, so its children can later be fetched with a further FindNodes request on its
 * path.
 */
package offset.nodes.client.chooser.model;

import java.util.Collection;
import java.util.Iterator;
import java.util.StringTokenizer;

import offset.nodes.client.chooser.view.LazyExpandingNode;
import offset.nodes.client.model.Server;

public class NodeChooserModel {

  /**
   * Shared by every populator this model creates.
   */
  Server server = null;

  protected class ServerPopulator implements FolderPopulator {

    Server server;
    String filter;

    public ServerPopulator(Server server, String filter) {
      this.server = server;
      this.filter = filter;
    }

    public Collection populate(String path) throws Exception {
      FindNodes.Request request = new FindNodes.Request();
      // A slash is appended, so "/docs" is sent as "/docs/".
      request.setRoot(path + "/");
      request.setFilter(filter);
      return ((FindNodes.Response) server.sendRequest(request)).getResultNodes();
    }
  }

  public NodeChooserModel(Server server) {
    this.server = server;
  }

  public FolderPopulator getPopulator(String filter) {
    return new ServerPopulator(server, filter);
  }

  // Inserts the node's path into the tree, creating missing intermediate folders
  protected LazyExpandingNode addNode(LazyExpandingNode root, FolderNode node, String filter)
      throws Exception {
    LazyExpandingNode current = root;
    String name, path = node.getPath();
    StringBuffer currentPath = new StringBuffer();
    // Delimiters come back as tokens, so currentPath rebuilds the exact prefix: "/a/b" yields "/",
    // "a", "/", "b" and prefixes "/a" then "/a/b".
    StringTokenizer parser = new StringTokenizer(path, "/", true);
    while (parser.hasMoreTokens()) {
      name = parser.nextToken();
      currentPath.append(name);
      if (name.equals("/"))
        continue;
      boolean exists;
      // Intermediate segments always count as having children; only the last segment takes the
      // flag from the server node.
      boolean hasChildren = parser.hasMoreTokens() || node.hasChildren();
      // On the first result, a synthetic "/" root is made with a node for the first segment under
      // it.
      if (current == null) {
        root = new LazyExpandingNode(getPopulator(filter), new FolderNode("/", hasChildren, null, null));
        current = new LazyExpandingNode(getPopulator(filter), new FolderNode(currentPath.toString(), hasChildren, null, null));
        root.add(current);
        continue;
      } else {
        exists = false;
        // The loop stops at the first child with a matching name.
        for (int i = 0; i < current.getChildCount(); i++) {
          LazyExpandingNode child = (LazyExpandingNode) current.getChildAt(i);
          if (child.getName().equals(name)) {
            current = child;
            exists = true;
            break;
          }
        }
        // An existing child of the same name is reused, so results that share a prefix share
        // folders.
        if (exists)
          continue;
        LazyExpandingNode newNode = new LazyExpandingNode(getPopulator(filter), new FolderNode(
            currentPath.toString(), hasChildren, null, null));
        current.add(newNode);
        current = newNode;
        // Only the final segment's placeholder takes the server's FolderNode; intermediate folders
        // keep the placeholders built from currentPath.
        if (!parser.hasMoreTokens()) {
          current.setNode(node);
        }
      }
    }
    return root;
  }

  public LazyExpandingNode initPath(LazyExpandingNode root, String path) throws Exception {
    return initPath(root, path, FindNodes.FILTER_ANY);
  }

  public LazyExpandingNode initPath(String path, String filter) throws Exception {
    return initPath(null, path, filter);
  }

  public LazyExpandingNode initPath(LazyExpandingNode root, String path, String filter)
      throws Exception {
    FindNodes.Request request = new FindNodes.Request();
    request.setRoot(path);
    request.setFilter(filter);
    request.setIncludePathNodes(true);
    FindNodes.Response response = (FindNodes.Response) server.sendRequest(request);
    Collection resultNodes = response.getResultNodes();
    // With a real filter, any root passed in is ignored and a new tree is built from the results
    // alone.
    if (filter != null && !filter.equals(FindNodes.FILTER_ANY)) {
      root = addFilteredTreeNodes(resultNodes, filter);
    } else {
      root = addTreeNodes(root, resultNodes, path);
    }
    return root;
  }

  protected LazyExpandingNode addFilteredTreeNodes(Collection resultNodes, String filter)
      throws Exception {
    Iterator i = resultNodes.iterator();
    LazyExpandingNode root = null;
    while (i.hasNext()) {
      FolderNode node = (FolderNode) i.next();
      // The root returned by addNode is passed to the next call, so the first result creates it
      // and later results extend it.
      root = addNode(root, node, filter);
    }
    return root;
  }

  public LazyExpandingNode addTreeNodes(LazyExpandingNode root, Collection<FolderNode> resultNodes,
      String path) {
    Iterator<FolderNode> it = resultNodes.iterator();
    while (it.hasNext()) {
      FolderNode folderNode = it.next();
      // Below a root other than "/", results more than one level under path are skipped: for "/a",
      // "/a/b" is kept and "/a/b/c" is skipped.
      if (path != null && !path.equals("/")) {
        if (isChildPath(path, folderNode.getPath()))
          continue;
      }
      LazyExpandingNode node = new LazyExpandingNode(getPopulator(FindNodes.FILTER_ANY),
          folderNode);
      // The first kept result becomes the root, so the results must list the root first.
      if (root == null) {
        root = node;
        continue;
      }
      LazyExpandingNode parent = findParent(root, node);
      // Nodes with an empty name, or whose name a sibling already has, are dropped. The parent is
      // marked populated once a child is attached.
      if (node.getName().length() > 0 && !hasChild(parent, node)) {
        parent.add(node);
        parent.setPopulated(true);
      }
    }
    return root;
  }

  /**
   * A plain string prefix test: it is true only when the remainder holds a "/" after its first
   * character. For parent "/a", "/a/b/c" gives "/b/c" and returns true, while "/a/b" returns
   * false.
   */
  protected boolean isChildPath(String parentPath, String path) {
    if (!path.startsWith(parentPath))
      return false;
    String childPath = path.substring(parentPath.length());
    if (childPath.indexOf("/", 1) < 0)
      return false;
    return true;
  }

  /**
   * Splits the node's path on "/" and walks the names from index 1 to the second last, stepping
   * into the child whose FolderNode name matches. "/a/b/c" gives ["", "a", "b", "c"] and looks for
   * "a" then "b". A missing level leaves the walk at the deepest match found.
   */
  LazyExpandingNode findParent(LazyExpandingNode parent, LazyExpandingNode node) {
    if (parent == null)
      return null;
    String[] names = node.getNode().getPath().split("/");
    for (int i = 1; i < names.length - 1; i++) {
      for (int j = 0; j < parent.getChildCount(); j++) {
        if (names[i].equals(((LazyExpandingNode) parent.getChildAt(j)).getNode().getName())) {
          parent = (LazyExpandingNode) parent.getChildAt(j);
          break;
        }
      }
    }
    return parent;
  }

  /**
   * Compares by FolderNode name only, not by full path.
   */
  boolean hasChild(LazyExpandingNode parent, LazyExpandingNode node) {
    String name = node.getName();
    for (int j = 0; j < parent.getChildCount(); j++) {
      if (name.equals(((LazyExpandingNode) parent.getChildAt(j)).getNode().getName()))
        return true;
    }
    return false;
  }

}
