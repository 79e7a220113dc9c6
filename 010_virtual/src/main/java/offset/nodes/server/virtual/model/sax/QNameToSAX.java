/*
 * Converts a possibly prefixed name into the three SAX name parts (namespace URI, local name,
 * qualified name), looking up the prefix's URI in the shared namespace registry.
 */
package offset.nodes.server.virtual.model.sax;

import offset.nodes.client.model.SimpleNamespaceRegistry;

public class QNameToSAX {
	
    String uri;
    String localName;
    String qName;
	
	protected static final String NAMESPACE_SEPARATOR = ":";
	SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
	
	public QNameToSAX(String name) {
        super();
        // A name without a colon gets an empty URI, which SAX uses for "no namespace".
        if (name.indexOf(NAMESPACE_SEPARATOR) < 0) {
        	uri = "";
        	localName = name;
        	qName = name;
        } else {
        	// For "a:b" the URI is looked up for "a" and the local name is "b"; qName keeps the
        	// whole input, and text after a second colon is left out of localName.
        	String[] parts = name.split(NAMESPACE_SEPARATOR);
            uri = namespaces.getURI(parts[0]);
            localName = parts[1];
            qName = name;
        }
    }

    public String getLocalName() {
		return localName;
	}
	
	public String getQName() {
		return qName;
	}
	
	public String getUri() {
		return uri;
	}
}
