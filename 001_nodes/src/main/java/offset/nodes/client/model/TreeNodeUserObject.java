package offset.nodes.client.model;

/*
 * An interface that defines the methods to get information about a node in the tree.
 * 
 */
public interface TreeNodeUserObject
{
  /**
   * Returns the type of the object shown at this tree node.
   */
  public String getType();
  
}
