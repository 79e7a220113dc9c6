/*
 * Holds the values of one virtual page request (content, node id, css path, instance path, virtual
 * reference and parent path) as a dispatch attribute. The constructor fixes the attribute id to
 * ATT_VIRTUAL, so every instance is stored and found under that one id. The fields are plain
 * get/set pairs with no checks.
 */
package offset.nodes.server.virtual.controller;

import offset.nodes.server.dispatch.controller.DispatchAttribute;

public class VirtualAttribute extends DispatchAttribute {
    String content;
    String nodeId;
    String cssPath;
    String instancePath;
    String virtualReference;
    String parentPath;
    
    public static final String ATT_VIRTUAL = "attributeVirtual";

    public VirtualAttribute() {
        setId(ATT_VIRTUAL);
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getNodeId() {
        return nodeId;
    }

    public void setNodeId(String nodeId) {
        this.nodeId = nodeId;
    }

    public String getCssPath() {
        return cssPath;
    }

    public void setCssPath(String cssPath) {
        this.cssPath = cssPath;
    }

    public String getInstancePath() {
        return instancePath;
    }

    public void setInstancePath(String instancePath) {
        this.instancePath = instancePath;
    }

    public String getVirtualReference() {
        return virtualReference;
    }

    public void setVirtualReference(String virtualReference) {
        this.virtualReference = virtualReference;
    }

    public String getParentPath() {
        return parentPath;
    }

    /**
     * The parameter is named parent, but it fills parentPath, which getParentPath returns.
     */
    public void setParentPath(String parent) {
        this.parentPath = parent;
    }
    
    

}
