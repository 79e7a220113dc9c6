/*
 * Attribute filter that hands back each element's attributes unchanged, so the markup keeps every
 * attribute.
 */
package offset.nodes.server.servlet.book.html;

import offset.nodes.server.servlet.book.AttributesFilter;

import org.xml.sax.Attributes;

public class NoOpAttributesFilter implements AttributesFilter {

	@Override
	public Attributes filterAttributes(Attributes original){
		return original;
	}

}
