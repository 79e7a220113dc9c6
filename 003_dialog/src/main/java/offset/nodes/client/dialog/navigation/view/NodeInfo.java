/*
 * Adds a node type string to the named user object; toString still shows only the name.
 */
package offset.nodes.client.dialog.navigation.view;

public class NodeInfo extends ElementInfo {
    
    String nodeType;
    
    public NodeInfo(Object userObject, String nodeType, String name) {
        super(userObject, name);
        this.nodeType = nodeType;
    }
    
    public String getNodeType() {
        return nodeType;
    }
    
    public String toString() {
        return getName();
    }

}
