package offset.nodes.server.dispatch.controller;

import javax.jcr.Node;

import offset.nodes.server.controller.Attribute;

/**
 * Request attribute "attributeDispatch" carrying the node and path DispatchAction resolved to the
 * action that shows it. The node is null when the path does not exist.
 */
public class DispatchAttribute extends Attribute {

    Node node;
    String path;

    /**
     * The name every instance is stored under, passed as the id.
     */
    public static final String ATT_DISPATCH = "attributeDispatch";

    public DispatchAttribute() {
        super(ATT_DISPATCH);
    }

    public Node getNode() {
        return node;
    }

    /**
     * null when the path does not exist; the path still holds what was asked for.
     */
    public void setNode(Node node) {
        this.node = node;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
