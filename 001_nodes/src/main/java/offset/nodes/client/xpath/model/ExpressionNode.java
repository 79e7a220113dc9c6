package offset.nodes.client.xpath.model;

import javax.jcr.PropertyType;

import offset.nodes.client.model.TreeNodeUserObject;

/**
 * User object of a value constraint tree leaf: a property, optionally of a child node, compared
 * with a value. Its text is the XPath fragment the query writer puts into the filter.
 */
public class ExpressionNode implements TreeNodeUserObject {

    String childName;
    String propertyName;
    /**
     * The type stays UNDEFINED until it is set, and values of that type are quoted.
     */
    int propertyType = PropertyType.UNDEFINED;
    Operator operator;
    String value;

    /**
     * Returns an expression without a property, which the query panel fills from its controls
     * once it is selected.
     */
    public static ExpressionNode createEmpyExpression() {
        // The name is kept as spelled because callers use it.
        return new ExpressionNode();
    }

    /**
     * True as long as no property has been set.
     */
    public boolean isEmpty() {
        return propertyName == null || propertyName.length() == 0;
    }

    public String getChildName() {
        return childName;
    }

    public void setChildName(String childName) {
        this.childName = childName;
    }

    public String getPropertyName() {
        return propertyName;
    }

    public void setPropertyName(String propertyName) {
        this.propertyName = propertyName;
    }

    /**
     * The javax.jcr.PropertyType code of the property. Only LONG and DOUBLE values are written
     * without quotes.
     */
    public int getPropertyType() {
        return propertyType;
    }

    public void setPropertyType(int propertyType) {
        this.propertyType = propertyType;
    }

    public Operator getOperator() {
        return operator;
    }

    public void setOperator(Operator operator) {
        this.operator = operator;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The name of the node type in ValueConstraintConfiguration.
     */
    public String getType() {
        return "expression";
    }

    /**
     * Returns the XPath fragment, "[child/]@property op value" for an operator and
     * "function([child/]@property, 'value')" for a function; empty while the expression is
     * empty or has no known operator.
     */
    @Override
    public String toString() {
        XPathOperator xop = XPathOperators.get(operator);
        if (isEmpty() || xop == null)
            return "";
        StringBuffer property = new StringBuffer();
        if (childName != null && childName.length() > 0)
            property.append(childName + "/");
        property.append("@" + propertyName);
        if (xop.getType() == XPathOperatorType.function)
            return xop.getXPathOperator() + "(" + property + ", '" + escapeLiteral(value) + "')";
        // LONG and DOUBLE values are written as given, without quotes or escaping. For example, a
        // LONG value 5 on size gives "@size op 5".
        if (propertyType == PropertyType.LONG || propertyType == PropertyType.DOUBLE)
            return property + " " + xop.getXPathOperator() + " " + value;
        return property + " " + xop.getXPathOperator() + " '" + escapeLiteral(value) + "'";
    }

    /**
     * Doubles apostrophes so the text can stand inside a single quoted XPath string literal.
     */
    private static String escapeLiteral(String s) {
        // For example, O'Hara becomes O''Hara, which is written as 'O''Hara'.
        return s == null ? null : s.replace("'", "''");
    }
}
