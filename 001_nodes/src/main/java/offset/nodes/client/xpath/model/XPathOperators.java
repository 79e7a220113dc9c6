/*
 * Maps each Operator constant to an XPathOperator holding its XPath spelling and whether it is
 * written as an infix comparison (such as "=" or "<=") or as a jcr: function call (like, contains,
 * deref). The table is filled once by the static block, and get only looks entries up.
 */
package offset.nodes.client.xpath.model;

import java.util.HashMap;

public class XPathOperators {

	static HashMap<Operator,XPathOperator> xpathOperators = new HashMap<Operator, XPathOperator>();
	
	static {
		xpathOperators.put(Operator.equal, new XPathOperator(Operator.equal,"=",XPathOperatorType.operator));
		xpathOperators.put(Operator.notEqual, new XPathOperator(Operator.notEqual,"!=",XPathOperatorType.operator));
		xpathOperators.put(Operator.greater, new XPathOperator(Operator.greater,">",XPathOperatorType.operator));
		xpathOperators.put(Operator.greaterEqual, new XPathOperator(Operator.greaterEqual,">=",XPathOperatorType.operator));
		xpathOperators.put(Operator.less, new XPathOperator(Operator.less,"<",XPathOperatorType.operator));
		xpathOperators.put(Operator.lessEqual, new XPathOperator(Operator.lessEqual,"<=",XPathOperatorType.operator));
		xpathOperators.put(Operator.like, new XPathOperator(Operator.like,"jcr:like",XPathOperatorType.function));
		xpathOperators.put(Operator.contains, new XPathOperator(Operator.contains,"jcr:contains",XPathOperatorType.function));
		xpathOperators.put(Operator.deref, new XPathOperator(Operator.deref,"jcr:deref",XPathOperatorType.function));
	}
	
	/**
	 * Returns null for any Operator that the static block did not put into the table, since
	 * HashMap.get yields null for an absent key.
	 */
	public static XPathOperator get(Operator operator) {
		return xpathOperators.get(operator);
	}
}
