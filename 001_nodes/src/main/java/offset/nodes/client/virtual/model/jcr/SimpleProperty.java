/*
 * Implements javax.jcr.Property over one string field, so a property can be built, read and
 * changed without a repository. The string, array, Value and boolean setters all end in
 * setValue(String), so the field holds either a plain value or the StringArrayConverter join of
 * several. Readers take that string apart again: getValues splits it, getValue wraps it whole, and
 * the inner definition inspects it on every call to decide whether the property is multiple. Both
 * the property and its definition report type STRING whichever setter filled it.
 */
package offset.nodes.client.virtual.model.jcr;

import java.io.InputStream;
import java.util.Calendar;

import javax.jcr.Item;
import javax.jcr.ItemVisitor;
import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeType;
import javax.jcr.nodetype.PropertyDefinition;

import offset.nodes.client.model.StringArrayConverter;

/**
 * An in-memory property holding its value as one string. Multiple values are kept in the joined
 * form of StringArrayConverter, and the definition reports such a value as multiple.
 */
public class SimpleProperty implements Property {

    /**
     * Also read by the inner SimplePropertyDefinition, so its getName always matches this one.
     */
    String name;
    /**
     * The only place the values live; may be null, in which case the definition reports a single
     * value and getBoolean returns false.
     */
    String value;
    /**
     * Package-private, so code in the same package fills it; nothing in this class assigns it.
     */
    Node parent;

    public SimpleProperty(String name, String value) {
        this.name = name;
        this.value = value;
    }

    /**
     * The values are stored joined by StringArrayConverter.
     */
    public SimpleProperty(String name, String[] values) {
        // Delegating to the string constructor keeps one storage form, so a property built from an
        // array and one built from the joined string cannot be told apart afterwards.
        this(name, new StringArrayConverter(values).toString());
    }

    public String getName() {
        return name;
    }

    /**
     * The node the property was set on, or null for a property not set on a node.
     */
    public Node getParent() {
        return parent;
    }

    /**
     * A multiple value comes back in the joined form that StringArrayConverter(String) splits.
     */
    public String getString() {
        return value;
    }

    public boolean getBoolean() {
        // Boolean.parseBoolean yields true only for "true" in any letter case; null, "yes" or "1"
        // give false rather than an exception.
        return Boolean.parseBoolean(value);
    }

    public Value getValue() {
        // The whole string is wrapped, so for a multiple property this Value carries the joined
        // form rather than the first element.
        return new SimpleValue(value);
    }

    /**
     * One value per element of the joined form; a single value gives an array of one.
     */
    public Value[] getValues() {
        // The values are derived from the string on each call, so a later setValue shows the next
        // time this is called.
        return new StringArrayConverter(value).toValueArray();
    }

    public int getType() {
        // Fixed because the field is always a string; a boolean set through setValue(boolean) is
        // stored as "true" or "false" and still reports STRING.
        return PropertyType.STRING;
    }

    public PropertyDefinition getDefinition() {
        // A new definition per call, but it reads the outer fields live, so isMultiple reflects
        // the value at the moment it is asked, not when the definition was obtained.
        return new SimplePropertyDefinition();
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setValue(String[] values) {
        // Joined with the same converter the array constructor uses, so getValues and isMultiple
        // recognise the result.
        setValue(new StringArrayConverter(values).toString());
    }

    public void setValue(Value value) throws RepositoryException {
        // Only the Value's string is kept and its own type is dropped; if getString throws a
        // RepositoryException the old value stays in place.
        setValue(value.getString());
    }

    public void setValue(Value[] values) throws RepositoryException {
        // Joined through StringArrayConverter like the String[] setter, so getValues can split the
        // result again.
        setValue(new StringArrayConverter(values).toString());
    }

    public void setValue(boolean value) {
        // String.valueOf gives "true" or "false", which getBoolean parses back to the same
        // boolean.
        setValue(String.valueOf(value));
    }

    /**
     * Typed values other than string and boolean are not supported.
     */
    public void setValue(InputStream value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setValue(long value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setValue(double value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setValue(Calendar value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void setValue(Node value) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public InputStream getStream() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long getLong() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public double getDouble() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Calendar getDate() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Node getNode() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long getLength() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long[] getLengths() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isNode() {
        // Tells Item-based callers to treat this as a property.
        return false;
    }

    /**
     * Item methods beyond name and parent are not supported.
     */
    public String getPath() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Item getAncestor(int depth) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getDepth() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Session getSession() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isNew() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isModified() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean isSame(Item item) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void accept(ItemVisitor visitor) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void save() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void refresh(boolean keepChanges) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    /**
     * Definition read from the current value: a string property, multiple when the value is in the
     * joined array form.
     */
    class SimplePropertyDefinition implements PropertyDefinition {

        public boolean isMultiple() {
            // The null check comes first, so a property with no value counts as single instead of
            // passing null to the converter.
            return value != null && StringArrayConverter.isArray(value);
        }

        public int getRequiredType() {
            // Kept equal to getType of the enclosing property.
            return PropertyType.STRING;
        }

        public String getName() {
            // Reads the enclosing property's field, so a definition always carries the property's
            // current name.
            return name;
        }

        public String[] getValueConstraints() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public Value[] getDefaultValues() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public NodeType getDeclaringNodeType() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean isAutoCreated() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean isMandatory() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public int getOnParentVersion() {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public boolean isProtected() {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
