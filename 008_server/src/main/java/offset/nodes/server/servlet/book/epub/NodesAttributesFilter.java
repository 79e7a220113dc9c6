/*
 * Removes attributes whose local name starts with "n-" from a SAX attribute list. A list without
 * any such attribute is returned as the same object; otherwise a new AttributesImpl keeps the
 * remaining attributes in their original order.
 */
package offset.nodes.server.servlet.book.epub;

import offset.nodes.server.servlet.book.AttributesFilter;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.AttributesImpl;

public class NodesAttributesFilter implements AttributesFilter {

	/**
	 * Evaluates to "n-".
	 */
	public static final String NODES_PREFIX = "n-data".substring(0, 2);

	@Override
	public Attributes filterAttributes(Attributes original) {
		if(!findNodesAttributes(original)) {
			return original;
		}
		AttributesImpl result = new AttributesImpl();
		for(int i = 0; i < original.getLength(); i++) {
			if(!original.getLocalName(i).startsWith(NODES_PREFIX)) {
				result.addAttribute(original.getURI(i), original.getLocalName(i), original.getQName(i), original.getType(i), original.getValue(i));
			}
		}
		return result;
	}

	protected boolean findNodesAttributes(Attributes atts) {
		for(int i = 0; i < atts.getLength(); i++) {
			if(atts.getLocalName(i).startsWith(NODES_PREFIX)) {
				return true;
			}
		}
		return false;
	}
}
