package offset.nodes.client.xpath.model;

import javax.jcr.PropertyType;

/**
 * Tells which operators make sense for a property of a given JCR property type.
 */
public class PropertyTypeOperators {

    /**
     * Returns the operators offered for the property type, a javax.jcr.PropertyType code.
     * Undefined and any other type get all operators.
     */
    public static Operator[] getOperators(int propertyType) {
        // Every call returns a new array, so callers may change it.
        switch (propertyType) {
        case PropertyType.STRING:
            // Strings get pattern and text matching but no ordering comparisons.
            return new Operator[] { Operator.equal, Operator.notEqual, Operator.like, Operator.contains };
        case PropertyType.LONG:
        case PropertyType.DOUBLE:
        // DATE gets the same ordering comparisons as numbers.
        case PropertyType.DATE:
            return new Operator[] { Operator.equal, Operator.notEqual, Operator.greater, Operator.greaterEqual,
                    Operator.less, Operator.lessEqual };
        case PropertyType.BOOLEAN:
            return new Operator[] { Operator.equal, Operator.notEqual };
        case PropertyType.NAME:
        case PropertyType.PATH:
            return new Operator[] { Operator.equal, Operator.notEqual, Operator.like };
        case PropertyType.REFERENCE:
            // deref is offered only for REFERENCE properties and, through the default, for
            // undefined types.
            return new Operator[] { Operator.equal, Operator.notEqual, Operator.deref };
        default:
            return Operator.values();
        }
    }
}
