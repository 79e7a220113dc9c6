/*
 * Holds one child node definition as plain mutable fields, with defaults of any name, required
 * type nt:base, no default primary type, all flags off and COPY on parent version. Readers such as
 * NodeTypeReader create it empty and set only what the source specifies, so a required-types list
 * that is never set stays nt:base. clone, equals and hashCode cover the same fields, so a
 * definition can be copied, compared and used as a hash key consistently.
 */
package offset.nodes.client.virtual.model.jcr.nodetype;

import java.io.Serializable;
import java.util.Arrays;

import javax.jcr.version.OnParentVersionAction;

import offset.nodes.client.virtual.model.jcr.QName;

/**
 * A child node definition of a node type, the client counterpart of Jackrabbit's NodeDef.
 */
public class NodeDefinition implements Cloneable, Serializable {

    QName name = QName.ANY_NAME;
    /**
     * A one-element default; NodeTypeReader replaces it only when the XML lists required types.
     */
    QName[] requiredPrimaryTypes = new QName[] {QName.NT_BASE};
    QName defaultPrimaryType = null;
    boolean mandatory = false;
    boolean allowsSameNameSiblings = false;
    boolean autoCreated = false;
    boolean writeProtected = false;
    int onParentVersion = OnParentVersionAction.COPY;

    public NodeDefinition() {
    }

    public QName getName() {
        return name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    public QName[] getRequiredPrimaryTypes() {
        // The stored array itself is returned, so changing its elements changes this definition
        // and its hash code.
        return requiredPrimaryTypes;
    }

    public void setRequiredPrimaryTypes(QName[] requiredPrimaryTypes) {
        // The reference is kept as given; null is accepted, and clone, equals and hashCode all
        // cope with it.
        this.requiredPrimaryTypes = requiredPrimaryTypes;
    }

    /**
     * @return the default primary type, or null if there is none
     */
    public QName getDefaultPrimaryType() {
        return defaultPrimaryType;
    }

    public void setDefaultPrimaryType(QName defaultPrimaryType) {
        this.defaultPrimaryType = defaultPrimaryType;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
    }

    public boolean allowsSameNameSiblings() {
        return allowsSameNameSiblings;
    }

    public void setAllowsSameNameSiblings(boolean allowsSameNameSiblings) {
        this.allowsSameNameSiblings = allowsSameNameSiblings;
    }

    public boolean isAutoCreated() {
        return autoCreated;
    }

    public void setAutoCreated(boolean autoCreated) {
        this.autoCreated = autoCreated;
    }

    public boolean isProtected() {
        return writeProtected;
    }

    public void setProtected(boolean writeProtected) {
        this.writeProtected = writeProtected;
    }

    /**
     * @return a javax.jcr.version.OnParentVersionAction code
     */
    public int getOnParentVersion() {
        return onParentVersion;
    }

    public void setOnParentVersion(int onParentVersion) {
        this.onParentVersion = onParentVersion;
    }

    /**
     * The array of required types is copied; names are shared.
     */
    public Object clone() {
        try {
            NodeDefinition clone = (NodeDefinition) super.clone();
            if (requiredPrimaryTypes != null) {
                // Without this copy the clone and the original would share one array, and a change
                // to an element in either would show in both.
                clone.requiredPrimaryTypes = (QName[]) requiredPrimaryTypes.clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // Cannot occur while the class implements Cloneable; wrapping it lets clone avoid
            // declaring the checked exception.
            throw new InternalError(e.getMessage());
        }
    }

    public boolean equals(Object o) {
        if (!(o instanceof NodeDefinition)) {
            return false;
        }
        NodeDefinition other = (NodeDefinition) o;
        // Names go through the null-safe helper because name and defaultPrimaryType can be null;
        // Arrays.equals compares element by element and treats two null arrays as equal.
        return NodeTypeDefinition.equal(name, other.name)
            && Arrays.equals(requiredPrimaryTypes, other.requiredPrimaryTypes)
            && NodeTypeDefinition.equal(defaultPrimaryType, other.defaultPrimaryType)
            && mandatory == other.mandatory
            && allowsSameNameSiblings == other.allowsSameNameSiblings
            && autoCreated == other.autoCreated
            && writeProtected == other.writeProtected
            && onParentVersion == other.onParentVersion;
    }

    public int hashCode() {
        // Built from the same fields as equals, multiplying by 31 at each step, so equal
        // definitions always hash alike.
        int hash = NodeTypeDefinition.hash(name);
        hash = 31 * hash + Arrays.hashCode(requiredPrimaryTypes);
        hash = 31 * hash + NodeTypeDefinition.hash(defaultPrimaryType);
        hash = 31 * hash + (mandatory ? 1 : 0);
        hash = 31 * hash + (allowsSameNameSiblings ? 1 : 0);
        hash = 31 * hash + (autoCreated ? 1 : 0);
        hash = 31 * hash + (writeProtected ? 1 : 0);
        hash = 31 * hash + onParentVersion;
        return hash;
    }
}
