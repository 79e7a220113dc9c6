package offset.nodes.client.chooser.view;

import javax.swing.tree.TreeCellRenderer;

/**
 * Factory to create the Swing tree cell renderer used by the node chooser.
 */
public class NodeRendererFactory {

  /**
   * Returns a new renderer on each call, so trees do not share renderer state.
   */
  public static TreeCellRenderer createNodeRenderer() {
    return new NodeRenderer();
    }
 
  }
