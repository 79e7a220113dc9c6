/*
 * A schema tree entry for a node. It pairs a name with a child node definition and a node type
 * definition, and the constructor stores clones of each. The two factory methods make blank
 * entries: one for a child node typed nt:base, and one for a new type with no property or child
 * definitions.
 */
package offset.nodes.client.virtual.model;

import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class SchemaNode extends SchemaItem implements TreeNodeUserObject, Cloneable {
  
    
    /**
     * Definition of the node's type; it is null for entries built without one.
     */
    private NodeTypeDefinition type;
    /**
     * Definition of the node as a child; newType leaves it null.
     */
    private NodeDefinition node;

    
    public SchemaNode(QName name, NodeDefinition node, NodeTypeDefinition type) {
        // name must not be null because it is cloned at once. A null type or node stays null
        // instead of being cloned.
        super((QName)name.clone());
        if (type != null) {
            this.type=(NodeTypeDefinition) type.clone();
        } else {
            this.type=null;
        }
        if (node != null) {
            setNode((NodeDefinition) node.clone());
        } else {
            setNode(null);
        }
    }

    public NodeTypeDefinition getNodeType() {
        return type;
    }

    /**
     * Stores the definition as given, unlike the constructor, which clones it.
     */
    public void setType(NodeTypeDefinition type) {
        this.type = type;
    }
    public NodeDefinition getNode() {
        return node;
    }

    public void setNode(NodeDefinition node) {
        this.node = node;
    }
    
    /**
     * Blank child node entry with an empty local name, a fresh NodeDefinition and a new type named
     * nt:base.
     */
    public static SchemaNode newNode() {
        // Blank child entry: an empty local name in the namespace used for new entries, a fresh
        // NodeDefinition, and a type named nt:base.
        NodeTypeDefinition type=new NodeTypeDefinition();
        type.setName(new QName("http://www.jcp.org/jcr/nt/1.0","base"));
        SchemaNode definition=new SchemaNode(new QName("http://offset.nodes.com/data/1.0",""), new NodeDefinition(), type);
        return definition;
    }

    /**
     * Blank type entry: empty property and child definition arrays, an empty local name, and no
     * node definition. The entry's name is cloned from the type's name.
     */
    public static SchemaNode newType() {
        NodeTypeDefinition type=new NodeTypeDefinition();
        type.setPropertyDefs(new PropertyDefinition[0]);
        type.setChildNodeDefs(new NodeDefinition[0]);
        type.setName(new QName("http://offset.nodes.com/data/1.0",""));
        SchemaNode definition=new SchemaNode(type.getName(),null, type);
        return definition;
    }
 
    /**
     * Tells node entries apart from SchemaProperty entries, which return TYPE_PROPERTY.
     */
    public String getType() {
        return TYPE_NODE;
    }

    
}
