package offset.nodes.client.xpath.model;

/**
 * An Operator together with its XPath spelling and the way it is written.
 */
public class XPathOperator {

    /**
     * Should be one of the defined operators; the shown code never sets it to null.
     */
    Operator operator;
    /**
     * The text written into the query, e.g. "=" or "jcr:like". The type decides whether it stands
     * between the operands or before them.
     */
    String xpathOperator;
    XPathOperatorType type;

    public XPathOperator(Operator operator, String xpathOperator, XPathOperatorType type) {
        this.operator = operator;
        this.xpathOperator = xpathOperator;
        this.type = type;
    }

    public Operator getOperator() {
        return operator;
    }

    public String getXPathOperator() {
        return xpathOperator;
    }

    public XPathOperatorType getType() {
        return type;
    }

    /**
     * The XPath spelling, as shown in the operator combo box of the query panel.
     */
    @Override
    public String toString() {
        return xpathOperator;
    }
}
