/*
 * Returns the SAX attributes a book wants to use in place of an element's original ones.
 */
package offset.nodes.server.servlet.book;

import org.xml.sax.Attributes;

public interface AttributesFilter {

	Attributes filterAttributes(Attributes atts);

}
