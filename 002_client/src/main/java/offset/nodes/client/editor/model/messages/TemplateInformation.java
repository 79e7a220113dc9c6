package offset.nodes.client.editor.model.messages;

import java.io.Serializable;

import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

/**
 * Type information for one data path of a template: the node type definition of a node path, or
 * the property definition of a property path, and whether the element may occur more than once.
 */
public class TemplateInformation implements Serializable, Cloneable {

    String path;
    /**
     * Exactly one of the two definitions is set, chosen by the constructor used; the other stays
     * null. Passing a null definition leaves both null.
     */
    NodeTypeDefinition nodeTypeDefinition;
    /**
     * Serializing this object also serializes whichever definition is set, so both definition
     * classes must be serializable.
     */
    PropertyDefinition propertyDefinition;
    /**
     * Applies to either kind of path: a repeated node or a multi-valued property.
     */
    boolean multiple;

    /**
     * Information for a node path.
     * @param path the data path
     * @param nodeTypeDefinition the node type of the node at the path
     * @param multiple true if the node may occur more than once
     */
    public TemplateInformation(String path, NodeTypeDefinition nodeTypeDefinition, boolean multiple) {
        this.path = path;
        this.nodeTypeDefinition = nodeTypeDefinition;
        this.multiple = multiple;
    }

    /**
     * Information for a property path.
     * @param path the data path, ending with "/@" and the property name
     * @param propertyDefinition the definition of the property
     * @param multiple true if the property may occur more than once
     */
    public TemplateInformation(String path, PropertyDefinition propertyDefinition, boolean multiple) {
        this.path = path;
        this.propertyDefinition = propertyDefinition;
        this.multiple = multiple;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the node type definition, or null for a property path
     */
    public NodeTypeDefinition getNodeTypeDefinition() {
        return nodeTypeDefinition;
    }

    /**
     * @return the property definition, or null for a node path
     */
    public PropertyDefinition getPropertyDefinition() {
        return propertyDefinition;
    }

    public boolean isMultiple() {
        return multiple;
    }

    /**
     * A shallow copy: the definitions are shared, as this class never changes them.
     */
    @Override
    public Object clone() throws CloneNotSupportedException {
        // Cannot throw here, because the class declares Cloneable.
        return super.clone();
    }
}
