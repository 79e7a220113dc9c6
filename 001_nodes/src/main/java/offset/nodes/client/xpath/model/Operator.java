package offset.nodes.client.xpath.model;

/**
 * The comparisons a value constraint expression can apply to a property. XPathOperators maps
 * each of them to its XPath spelling.
 */
public enum Operator {
    /**
     * This order is the order offered for an undefined property type, since PropertyTypeOperators
     * returns values() for it.
     */
    equal, notEqual, greater, greaterEqual, less, lessEqual, like, contains, deref
}
