/*
 * A Swing tree node that wraps a FolderNode and loads its children only when asked.
 * populateChildren asks the FolderPopulator for the folder's path, adds one child node per result
 * and sets populated, so later calls skip the load. repopulateFolders clears both the children and
 * the flag before loading again. Leaf status comes from the FolderNode's own hasChildren, so a
 * folder can show an expand handle before its children are loaded.
 */
package offset.nodes.client.chooser.view;

import java.util.Iterator;

import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.FolderPopulator;

public class LazyExpandingNode extends DefaultMutableTreeNode {

  FolderPopulator populator;
  private String path;
  
  FolderNode node;
  
  /**
   * True once the children have been loaded; setPopulated lets a caller force or skip the next
   * load.
   */
  protected boolean populated;
  
  public LazyExpandingNode(FolderPopulator populator, FolderNode node) {
    this.populator = populator;
    this.node = node;
    this.setUserObject(node);
    }
  
  public boolean isLeaf() {
    return !node.hasChildren();
    }
  
  public boolean getAllowsChildren() {
    return node.hasChildren();
    }
  
  protected String getLastPathComponent(String path) {
    // Example: "/a/b" gives "b"; a path with no slash is returned whole.
    int index = path.lastIndexOf("/");
    if (index < 0)
      return path;
    
    return path.substring(index+1);
    }
  

  public boolean populateChildren() throws Exception {
    if (!populated)  {
      Iterator i = populator.populate(node.getPath()).iterator();
      while (i.hasNext()) {
        FolderNode child = (FolderNode)i.next();
        this.add(new LazyExpandingNode(populator, child));
        }
      populated = true;
      }
    // Reports whether any children exist, including ones loaded by an earlier call.
    return getChildCount() > 0;
    }
  
  
  /**
   * Removes the children loaded so far and loads them again.
   */
  public void repopulateFolders() throws Exception {
      removeAllChildren();
      populated = false;
      populateChildren();
    }
  
  public String getName() {
    return getLastPathComponent(node.getPath());
    }

  public FolderNode getNode() {
    return node;
  }

  public void setNode(FolderNode node) {
    this.node = node;
  }

  public void setPopulated(boolean populated) {
    this.populated = populated;
  }

  
  }
