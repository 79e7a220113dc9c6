package offset.nodes.client.virtual.model.jcr.nodetype;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import offset.nodes.client.model.NodeTypeResolver;
import offset.nodes.client.virtual.model.jcr.QName;

/**
 * A node type definition, the client counterpart of Jackrabbit's NodeTypeDef. Inherited
 * definitions are found through a NodeTypeResolver, which is not serialized.
 */
public class NodeTypeDefinition implements Cloneable, Serializable {

    QName name = null;
    QName[] supertypes = new QName[0];
    boolean mixin = false;
    boolean orderableChildNodes = false;
    QName primaryItemName = null;
    PropertyDefinition[] propertyDefs = new PropertyDefinition[0];
    NodeDefinition[] childNodeDefs = new NodeDefinition[0];
    /**
     * Transient, so after deserialization it is null until setNodeTypeResolver is called, and
     * inherited definitions are not found until then.
     */
    transient NodeTypeResolver resolver = null;

    public NodeTypeDefinition() {
    }

    public QName getName() {
        return name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    public QName[] getSupertypes() {
        return supertypes;
    }

    public void setSupertypes(QName[] supertypes) {
        this.supertypes = supertypes;
    }

    public boolean isMixin() {
        return mixin;
    }

    public void setMixin(boolean mixin) {
        this.mixin = mixin;
    }

    public boolean hasOrderableChildNodes() {
        return orderableChildNodes;
    }

    public void setOrderableChildNodes(boolean orderableChildNodes) {
        this.orderableChildNodes = orderableChildNodes;
    }

    /**
     * @return the primary item name, or null if there is none
     */
    public QName getPrimaryItemName() {
        return primaryItemName;
    }

    public void setPrimaryItemName(QName primaryItemName) {
        this.primaryItemName = primaryItemName;
    }

    /**
     * @return the property definitions of this type only, without inherited ones
     */
    public PropertyDefinition[] getDeclaredPropertyDefinitions() {
        // The stored array itself, not a copy.
        return propertyDefs;
    }

    public void setPropertyDefs(PropertyDefinition[] propertyDefs) {
        this.propertyDefs = propertyDefs;
    }

    /**
     * @return the child node definitions of this type only, without inherited ones
     */
    public NodeDefinition[] getDeclaredChildNodeDefinitions() {
        return childNodeDefs;
    }

    public void setChildNodeDefs(NodeDefinition[] childNodeDefs) {
        this.childNodeDefs = childNodeDefs;
    }

    public void setNodeTypeResolver(NodeTypeResolver resolver) {
        this.resolver = resolver;
    }

    /**
     * The declared property definitions followed by those of all supertypes, each supertype taken
     * once. Supertypes are looked up with the resolver; without one only the declared definitions
     * are returned.
     */
    public PropertyDefinition[] getPropertyDefinitions() {
        List<PropertyDefinition> result = new ArrayList<PropertyDefinition>();
        for (NodeTypeDefinition type : getTypeHierarchy()) {
            // This type's own definitions come first, then those of the supertypes in the
            // depth-first order of the hierarchy.
            result.addAll(Arrays.asList(type.getDeclaredPropertyDefinitions()));
        }
        // A new array on each call, so callers may change it freely.
        return result.toArray(new PropertyDefinition[result.size()]);
    }

    /**
     * The declared child node definitions followed by those of all supertypes, each supertype
     * taken once. Supertypes are looked up with the resolver; without one only the declared
     * definitions are returned.
     */
    public NodeDefinition[] getChildNodeDefinitions() {
        List<NodeDefinition> result = new ArrayList<NodeDefinition>();
        for (NodeTypeDefinition type : getTypeHierarchy()) {
            result.addAll(Arrays.asList(type.getDeclaredChildNodeDefinitions()));
        }
        return result.toArray(new NodeDefinition[result.size()]);
    }

    /**
     * This type and its supertypes, depth first, each type once; unknown supertypes are left out.
     */
    private List<NodeTypeDefinition> getTypeHierarchy() {
        List<NodeTypeDefinition> types = new ArrayList<NodeTypeDefinition>();
        // Tracking supertype names ends the recursion on cycles and adds a type reached by two
        // paths once. E.g. A with supertypes B and C, both extending D, gives [A, B, D, C].
        List<QName> visited = new ArrayList<QName>();
        addTypeHierarchy(this, types, visited);
        return types;
    }

    private void addTypeHierarchy(NodeTypeDefinition type, List<NodeTypeDefinition> types, List<QName> visited) {
        types.add(type);
        // This object's resolver is used for the whole hierarchy, not any resolver set on a
        // supertype.
        if (resolver == null) {
            return;
        }
        for (QName supertypeName : type.getSupertypes()) {
            if (visited.contains(supertypeName)) {
                continue;
            }
            visited.add(supertypeName);
            NodeTypeDefinition supertype = resolver.get(supertypeName);
            // An unknown name is skipped but stays in visited, so it is not looked up again.
            if (supertype != null) {
                addTypeHierarchy(supertype, types, visited);
            }
        }
    }

    /**
     * A deep copy: the arrays and the property and child node definitions are copied, names are
     * shared and the resolver is kept.
     */
    public Object clone() {
        try {
            // The shallow copy shares the names and the resolver; the arrays are replaced below.
            NodeTypeDefinition clone = (NodeTypeDefinition) super.clone();
            if (supertypes != null) {
                clone.supertypes = (QName[]) supertypes.clone();
            }
            if (propertyDefs != null) {
                clone.propertyDefs = new PropertyDefinition[propertyDefs.length];
                for (int i = 0; i < propertyDefs.length; i++) {
                    // Each element is cloned, so a null entry throws NullPointerException.
                    clone.propertyDefs[i] = (PropertyDefinition) propertyDefs[i].clone();
                }
            }
            if (childNodeDefs != null) {
                clone.childNodeDefs = new NodeDefinition[childNodeDefs.length];
                for (int i = 0; i < childNodeDefs.length; i++) {
                    clone.childNodeDefs[i] = (NodeDefinition) childNodeDefs[i].clone();
                }
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.getMessage());
        }
    }

    /**
     * Value equality over all fields except the resolver.
     */
    public boolean equals(Object o) {
        if (!(o instanceof NodeTypeDefinition)) {
            return false;
        }
        NodeTypeDefinition other = (NodeTypeDefinition) o;
        // Element-wise array comparison, so the same definitions in another order are unequal; two
        // types differing only in their resolver are equal.
        return equal(name, other.name)
            && Arrays.equals(supertypes, other.supertypes)
            && mixin == other.mixin
            && orderableChildNodes == other.orderableChildNodes
            && equal(primaryItemName, other.primaryItemName)
            && Arrays.equals(propertyDefs, other.propertyDefs)
            && Arrays.equals(childNodeDefs, other.childNodeDefs);
    }

    public int hashCode() {
        // Uses exactly the fields compared by equals, and must stay in step with it.
        int hash = hash(name);
        hash = 31 * hash + Arrays.hashCode(supertypes);
        hash = 31 * hash + (mixin ? 1 : 0);
        hash = 31 * hash + (orderableChildNodes ? 1 : 0);
        hash = 31 * hash + hash(primaryItemName);
        hash = 31 * hash + Arrays.hashCode(propertyDefs);
        hash = 31 * hash + Arrays.hashCode(childNodeDefs);
        return hash;
    }

    /**
     * Null-safe equality; QName.equals cannot take null.
     */
    static boolean equal(Object a, Object b) {
        // Both null gives true; only one null gives false.
        if (a == null || b == null) {
            return a == b;
        }
        return a.equals(b);
    }

    static int hash(Object o) {
        // A null field hashes to 0, as Arrays.hashCode does for a null element.
        return o == null ? 0 : o.hashCode();
    }
}
