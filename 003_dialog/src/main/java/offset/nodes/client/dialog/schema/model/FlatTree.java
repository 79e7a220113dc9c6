/*
 * Builds and edits a one-level schema tree: the root holds one node per node type, and each of
 * those holds leaf nodes for the type's declared properties and child node definitions. buildTree
 * creates the node structure, which is installed as the JTree model's root before a FlatTree is
 * made around that tree. The add and remove methods change the tree through the shared
 * DefaultTreeModel so that its listeners see each edit. Every method except addType first finds
 * the top-level node whose type matches, using hasType.
 */
package offset.nodes.client.dialog.schema.model;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.model.AbstractSchemaTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.virtual.model.SchemaItem;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.SchemaProperty;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class FlatTree extends AbstractSchemaTree {

  public FlatTree(JTree t) {

    setTree(t);
    // The root is read once here, so after the model's root is replaced a new FlatTree must be
    // made, as setupTree in SchemaConfiguration does after each setRoot.
    setRoot((DefaultMutableTreeNode)((DefaultTreeModel)t.getModel()).getRoot());
  }

  public void removeType(DefaultMutableTreeNode n) {

    // Only nodes that carry a SchemaNode with a node type stand for a type; any other node is
    // ignored without notice.
    if ((!(n.getUserObject() instanceof SchemaNode)) ||
      (((SchemaNode)n.getUserObject()).getNodeType() == null)) {

      return;
    }

    NodeTypeDefinition type = ((SchemaNode)n.getUserObject()).getNodeType();

    // if the type exists as a top level node - remove it from there

    for (int i = 0; i < getRoot().getChildCount(); i++) {

      DefaultMutableTreeNode t = (DefaultMutableTreeNode)getRoot().getChildAt(i);

      // Only the first matching top-level node is removed, and returning right away keeps the loop
      // from running on with shifted indices.
      if (hasType(t, type)) {

        // remove
        ((DefaultTreeModel)getTree().getModel()).removeNodeFromParent(t);
        return;
      }
    }
  }

  public void removeChildFromType(DefaultMutableTreeNode parent, DefaultMutableTreeNode n) {

    if ((!(parent.getUserObject() instanceof SchemaNode)) ||
      (((SchemaNode)parent.getUserObject()).getNodeType() == null)) {

      return;
    }

    if (!(n.getUserObject() instanceof SchemaItem)) {

      return;
    }

    // The parent's type, not the parent node itself, selects the top-level node, so the edit lands
    // on that type's entry in the flat view.
    NodeTypeDefinition type = ((SchemaNode)parent.getUserObject()).getNodeType();
    SchemaItem item = (SchemaItem)n.getUserObject();

    // remove the child with the same name from the top level node of the type

    for (int i = 0; i < getRoot().getChildCount(); i++) {

      DefaultMutableTreeNode t = (DefaultMutableTreeNode)getRoot().getChildAt(i);

      if (hasType(t, type)) {

        for (int j = 0; j < t.getChildCount(); j++) {

          DefaultMutableTreeNode ct = (DefaultMutableTreeNode)t.getChildAt(j);

          if (!(ct.getUserObject() instanceof SchemaItem)) {

            continue;
          }

          SchemaItem schemaItem = (SchemaItem)ct.getUserObject();
          // Children match by name alone, so with two equal names only the first one is removed.
          if (schemaItem.getName().equals(item.getName())) {

            // remove
            ((DefaultTreeModel)getTree().getModel()).removeNodeFromParent(ct);
            return;
          }
        }
      }
    }
  }

  /**
   * The index counts among the root's children; insertNodeInto fails for an index outside 0 to the
   * current child count.
   */
  public void addType(DefaultMutableTreeNode n, int index) {

    if ((!(n.getUserObject() instanceof SchemaNode)) ||
      (((SchemaNode)n.getUserObject()).getNodeType() == null)) {

      return;
    }

    ((DefaultTreeModel)getTree().getModel()).insertNodeInto(n, getRoot(), index);
  }

  public void addChildToType(DefaultMutableTreeNode parent, DefaultMutableTreeNode n, int index) {

    if ((!(parent.getUserObject() instanceof SchemaNode)) ||
      (((SchemaNode)parent.getUserObject()).getNodeType() == null)) {

      return;
    }

    if (!(n.getUserObject() instanceof SchemaItem)) {

      return;
    }

    NodeTypeDefinition type = ((SchemaNode)parent.getUserObject()).getNodeType();
    SchemaItem item = (SchemaItem)n.getUserObject();

    // if the type exists as a top level node - add the child there

    for (int i = 0; i < getRoot().getChildCount(); i++) {

      DefaultMutableTreeNode t = (DefaultMutableTreeNode)getRoot().getChildAt(i);

      // If no top-level node has the parent's type, for example because the filter hides it, the
      // child is not added anywhere.
      if (hasType(t, type)) {

        ((DefaultTreeModel)getTree().getModel()).insertNodeInto(n, t, index);
        return;
      }
    }
  }
  /**
   * Build a flat tree of the types. Each type has its properties and child nodes
   * as leaf nodes.
   *
   * @param n the types
   */
  public static DefaultMutableTreeNode buildTree(NodeTypes types, NodeTypeDefinition[] n) {

    DefaultMutableTreeNode root = new DefaultMutableTreeNode();
    
    for (int i = 0; i < n.length; i++) {

      // Top-level types get a null NodeDefinition because no parent declares them.
      root.add(setupFlatTree(n[i], null, types));
    }
    return root;
  }

  protected static DefaultMutableTreeNode setupFlatTree(NodeTypeDefinition type, NodeDefinition node, NodeTypes types) {

    // create our first node according to the node type definition

    DefaultMutableTreeNode parent = new DefaultMutableTreeNode(new SchemaNode(type.getName(), node, type));

    // add the properties and the child nodes - for a child node we need to lookup its primary type

    PropertyDefinition[] properties = type.getDeclaredPropertyDefinitions();
    for (int i = 0; i < properties.length; i++) {

      parent.add(new DefaultMutableTreeNode(new SchemaProperty(properties[i].getName(), properties[i])));
    }

    NodeDefinition[] children = type.getDeclaredChildNodeDefinitions();
    for (int i = 0; i < children.length; i++) {

      // Only the first required primary type is looked up, so a child requiring types a and b is
      // listed under a alone. A child whose type is not in types is left out.
      NodeTypeDefinition def = types.get(children[i].getRequiredPrimaryTypes()[0]);

      if (def != null) {
        // The child leaf shows the child's name and is not expanded further, which keeps the tree
        // one level deep.
        parent.add(new DefaultMutableTreeNode(new SchemaNode(children[i].getName(), children[i], def)));
      }
    }

    return parent;
  }
}
