/*
 * Holds one property definition of a node type as plain mutable fields; NodeTypeWriter reads them
 * to produce propertyDefinition elements. Setters store values as given, arrays included. clone,
 * equals and hashCode cover the same nine fields. A clone therefore compares equal to its source
 * and hashes alike, while its arrays and constraints can be changed independently.
 */
package offset.nodes.client.virtual.model.jcr.nodetype;

import java.io.Serializable;
import java.util.Arrays;

import javax.jcr.PropertyType;
import javax.jcr.version.OnParentVersionAction;

import offset.nodes.client.virtual.model.jcr.QName;

/**
 * A property definition of a node type, the client counterpart of Jackrabbit's PropDef.
 */
public class PropertyDefinition implements Cloneable, Serializable {

    QName name = QName.ANY_NAME;
    /**
     * UNDEFINED is the JCR code for a property that may hold any type.
     */
    int requiredType = PropertyType.UNDEFINED;
    /**
     * Both arrays start empty rather than null, so by default the writer outputs no wrapper and
     * clone has nothing to copy. The setters still accept null, and the writer and clone both
     * handle it.
     */
    ValueConstraintDefinition[] valueConstraints = new ValueConstraintDefinition[0];
    String[] defaultValues = new String[0];
    boolean multiple = false;
    boolean mandatory = false;
    boolean autoCreated = false;
    /**
     * Named writeProtected because protected is a Java keyword; it is exposed through isProtected
     * and setProtected.
     */
    boolean writeProtected = false;
    int onParentVersion = OnParentVersionAction.COPY;

    public PropertyDefinition() {
    }

    public QName getName() {
        return name;
    }

    public void setName(QName name) {
        this.name = name;
    }

    /**
     * @return a javax.jcr.PropertyType code
     */
    public int getRequiredType() {
        return requiredType;
    }

    public void setRequiredType(int requiredType) {
        this.requiredType = requiredType;
    }

    public ValueConstraintDefinition[] getValueConstraints() {
        return valueConstraints;
    }

    /**
     * Stores the caller's array itself, so later changes the caller makes to that array show
     * through in this definition.
     */
    public void setValueConstraints(ValueConstraintDefinition[] valueConstraints) {
        this.valueConstraints = valueConstraints;
    }

    /**
     * The default values as strings, as they appear in the node type XML.
     */
    public String[] getDefaultValues() {
        return defaultValues;
    }

    public void setDefaultValues(String[] defaultValues) {
        this.defaultValues = defaultValues;
    }

    public boolean isMultiple() {
        return multiple;
    }

    public void setMultiple(boolean multiple) {
        this.multiple = multiple;
    }

    public boolean isMandatory() {
        return mandatory;
    }

    public void setMandatory(boolean mandatory) {
        this.mandatory = mandatory;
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
     * The arrays and the value constraints are copied; names are shared.
     */
    public Object clone() {
        try {
            // super.clone copies every field shallowly, so both arrays would stay shared with the
            // source until they are replaced below.
            PropertyDefinition clone = (PropertyDefinition) super.clone();
            // A null array is left null in the clone.
            if (valueConstraints != null) {
                clone.valueConstraints = new ValueConstraintDefinition[valueConstraints.length];
                for (int i = 0; i < valueConstraints.length; i++) {
                    // Each constraint is rebuilt from its text, so editing a constraint of the
                    // clone leaves the source's constraint unchanged.
                    clone.valueConstraints[i] = new ValueConstraintDefinition(valueConstraints[i].getDefinition());
                }
            }
            if (defaultValues != null) {
                clone.defaultValues = (String[]) defaultValues.clone();
            }
            return clone;
        } catch (CloneNotSupportedException e) {
            // This cannot occur because the class implements Cloneable. InternalError marks a
            // broken invariant rather than a failure the caller should handle.
            throw new InternalError(e.getMessage());
        }
    }

    public boolean equals(Object o) {
        // instanceof also rejects null.
        if (!(o instanceof PropertyDefinition)) {
            return false;
        }
        PropertyDefinition other = (PropertyDefinition) o;
        // Arrays are compared element by element, and constraints by their text through
        // ValueConstraintDefinition.equals; this is why a clone equals its source.
        return NodeTypeDefinition.equal(name, other.name)
            && requiredType == other.requiredType
            && Arrays.equals(valueConstraints, other.valueConstraints)
            && Arrays.equals(defaultValues, other.defaultValues)
            && multiple == other.multiple
            && mandatory == other.mandatory
            && autoCreated == other.autoCreated
            && writeProtected == other.writeProtected
            && onParentVersion == other.onParentVersion;
    }

    /**
     * Mixes the fields in the same order as equals, each step multiplying by 31. For example, two
     * definitions that differ only in multiple differ in hash by 31^4 = 923521, because four more
     * fields are multiplied in after it.
     */
    public int hashCode() {
        int hash = NodeTypeDefinition.hash(name);
        hash = 31 * hash + requiredType;
        hash = 31 * hash + Arrays.hashCode(valueConstraints);
        hash = 31 * hash + Arrays.hashCode(defaultValues);
        hash = 31 * hash + (multiple ? 1 : 0);
        hash = 31 * hash + (mandatory ? 1 : 0);
        hash = 31 * hash + (autoCreated ? 1 : 0);
        hash = 31 * hash + (writeProtected ? 1 : 0);
        hash = 31 * hash + onParentVersion;
        return hash;
    }
}
