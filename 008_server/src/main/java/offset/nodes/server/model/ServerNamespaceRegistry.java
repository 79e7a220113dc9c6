/*
 * Implements the JCR namespace registry over two static maps, prefix to URI and URI to prefix,
 * which all instances share. The maps are filled when the class loads, from a
 * namespaces.properties resource read through the SimpleNamespaceRegistry class. Registering
 * updates both maps, and the helpers convert between "prefix:local" strings and Jackrabbit Name
 * values.
 */
package offset.nodes.server.model;

import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.jcr.AccessDeniedException;
import javax.jcr.NamespaceException;
import javax.jcr.NamespaceRegistry;
import javax.jcr.RepositoryException;
import javax.jcr.UnsupportedRepositoryOperationException;

import offset.nodes.client.model.SimpleNamespaceRegistry;

import org.apache.jackrabbit.spi.Name;
import org.apache.jackrabbit.spi.commons.name.NameFactoryImpl;

public class ServerNamespaceRegistry implements NamespaceRegistry {

	static HashMap toURI = new HashMap();
	static HashMap toPrefix = new HashMap();

	static {
		Properties namespaces = new Properties();
		// A failed load is only printed, leaving the maps holding just the empty-prefix entry.
		InputStream input = SimpleNamespaceRegistry.class.getResourceAsStream("namespaces.properties");
		try {
			namespaces.load(input);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		Enumeration e = namespaces.propertyNames();
		while (e.hasMoreElements()) {
			String key = (String) e.nextElement();
			toURI.put(key, namespaces.getProperty(key));
			toPrefix.put(namespaces.getProperty(key), key);
		}
		// Maps the empty prefix to the empty URI in both directions, so unprefixed names resolve.
		toURI.put("", "");
		toPrefix.put("", "");
	}

    public void unregisterNamespace(String prefix) throws NamespaceException, UnsupportedRepositoryOperationException, AccessDeniedException, RepositoryException {
	}

	public String getURI(String prefix) {
		return (String) toURI.get(prefix);
	}

	public String getPrefix(String uri) {
		return (String) toPrefix.get(uri);
	}

	public void registerNamespace(String prefix, String uri) throws NamespaceException, UnsupportedRepositoryOperationException, AccessDeniedException, RepositoryException {
		// Both maps are overwritten, so re-registering a prefix replaces its URI for every
		// instance.
		toURI.put(prefix, uri);
		toPrefix.put(uri, prefix);
	}

	public String[] getURIs() throws RepositoryException {
		Collection values = toURI.values();
        String[] result = new String[values.size()];
		Iterator it = values.iterator();
		int i = 0;
		while (it.hasNext()) {
			result[i++] = (String) it.next();
		}
		return result;
	}

	public String[] getPrefixes() throws RepositoryException {
		Collection values = toPrefix.values();
        String[] result = new String[values.size()];
		Iterator it = values.iterator();
		int i = 0;
		while (it.hasNext()) {
			result[i++] = (String) it.next();
		}
		return result;
	}
	
	public String toPrefixName(Name qname) {
		try {
			// A known URI gives "prefix:local"; the empty namespace gives ":local".
			return getPrefix(qname.getNamespaceURI()) + ":" + qname.getLocalName();
		}
		catch (Exception e) {
			e.printStackTrace();
			return qname.toString();
		}
	}

	public Name toName(String prefixName) {
		// For "nt:file", the URI of "nt" is looked up and "file" becomes the local name; a string
		// with no colon throws inside the try, so null is returned.
		String[] parts = prefixName.split(":");
		Name name = null;
		try {
			name = NameFactoryImpl.getInstance().create(getURI(parts[0]), parts[1]);
			return name;
		}
		catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

}
