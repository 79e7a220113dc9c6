/*
 * Pairs a parent FolderNode with its children, in the order addChild was called. getChildren
 * returns the list itself, so changes to it change this entry.
 */
package offset.nodes.client.chooser.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ReorderedFolder implements Serializable {

  FolderNode parent;
  List<FolderNode> children = new ArrayList<FolderNode>();
  
  public ReorderedFolder(FolderNode parent) {
    this.parent = parent;
  }
  
  public void addChild(FolderNode child) {
    children.add(child);
  }
  
  public List<FolderNode> getChildren() {
    return children;
  }
  
  public FolderNode getParent() {
    return parent;
  }
}
