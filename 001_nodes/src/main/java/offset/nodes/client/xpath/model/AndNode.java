package offset.nodes.client.xpath.model;

import offset.nodes.client.model.TreeNodeUserObject;

/**
 * User object of a value constraint tree node that joins its children with "and".
 */
public class AndNode implements TreeNodeUserObject {

    /**
     * The name of the node type in ValueConstraintConfiguration.
     */
    public String getType() {
        return "and";
    }

    @Override
    public String toString() {
        // The JTree shows this text for the node through DefaultMutableTreeNode.toString.
        return "and";
    }
}
