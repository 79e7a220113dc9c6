package offset.nodes.client.xpath.model;

/**
 * Tells whether an operator is written infix, e.g. "@p = 'v'", or as a function call, e.g.
 * "jcr:like(@p, 'v')".
 */
public enum XPathOperatorType {
    /**
     * "function" operators take the property and the value as arguments.
     */
    operator, function
}
