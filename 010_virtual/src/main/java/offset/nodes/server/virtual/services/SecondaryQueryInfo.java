/*
 * Holds the settings for one secondary query as read by SecondaryQueryFilter: the property that
 * receives the primary node's UUID, optional user and comment property names, and the repository
 * node under which its nodes are created.
 */
package offset.nodes.server.virtual.services;

import javax.jcr.Node;

public class SecondaryQueryInfo {

    
    
    String nodeType;
    String referenceProperty;
    int referenceDirection;
    
    /**
     * Null by default; the filter then adds no user or comment attribute for this query.
     */
    String userProperty=null;
    String commentProperty=null;
            
    /**
     * Set as the updater's parent when the filter reaches this query's envelope.
     */
    Node dataRoot;

    public Node getDataRoot() {
        return dataRoot;
    }

    public void setDataRoot(Node dataRoot) {
        this.dataRoot = dataRoot;
    }



    
    public String getNodeType() {
        return nodeType;
    }

    public void setNodeType(String nodeType) {
        this.nodeType = nodeType;
    }

    public String getReferenceProperty() {
        return referenceProperty;
    }

    public void setReferenceProperty(String referenceProperty) {
        this.referenceProperty = referenceProperty;
    }

    public int getReferenceDirection() {
        return referenceDirection;
    }

    public void setReferenceDirection(int referenceDirection) {
        this.referenceDirection = referenceDirection;
    }

    public String getUserProperty() {
        return userProperty;
    }

    public void setUserProperty(String userProperty) {
        this.userProperty = userProperty;
    }

    public String getCommentProperty() {
        return commentProperty;
    }

    public void setCommentProperty(String commentProperty) {
        this.commentProperty = commentProperty;
    }

    
    
    
}
