/*
 * Namespace-qualified name whose canonical text is {namespaceURI}localName. Equality, ordering and
 * hashing all compare that text, and valueOf parses it back. Both parts are mutable, so a QName
 * must not be changed while it is a key in a hash map or a member of a sorted set.
 */
package offset.nodes.client.virtual.model.jcr;

import java.io.Serializable;

public class QName implements Comparable, Cloneable, Serializable  {

    String namespaceURI;
    String localName;
    /**
     * Wildcard name returned by valueOf("*").
     */
    public static final QName ANY_NAME = new QName("", "*");
    public static final QName NT_HIERARCHY_NODE = new QName("http://www.jcp.org/jcr/nt/1.0", "hierarchyNode");
    public static final QName NT_BASE = new QName("http://www.jcp.org/jcr/nt/1.0", "base");
    public static final QName NAME_PROPERTY = new QName(null, "NAME");

    public QName(String namespaceURI, String localName) {
        this.namespaceURI = namespaceURI;
        this.localName = localName;
    }

    public Object clone() {
        // Copies both strings. A null namespace stays null, while a null local name makes new
        // String throw NullPointerException.
        QName clone = new QName(namespaceURI == null ? null : new String(namespaceURI), new String(localName));
        return clone;
    }

    /**
     * Compares texts, so the result matches the ordering of the {uri}local forms; a null argument
     * throws NullPointerException.
     */
    public int compareTo(Object o) {
        return toString().compareTo(o.toString());
    }

    /**
     * Any object whose toString matches counts as equal, including a String such as "{urn:x}a".
     */
    public boolean equals(Object o) {
        return toString().equals(o.toString());
    }

    public int hashCode() {
        return toString().hashCode();
    }

    public String getLocalName() {
        return localName;
    }

    public void setLocalName(String localName) {
        this.localName = localName;
    }

    public String getNamespaceURI() {
        return namespaceURI;
    }

    public void setNameSpaceUri(String namespaceURI) {
        this.namespaceURI = namespaceURI;
    }

    /**
     * A null namespace prints as {null}, so NAME_PROPERTY reads {null}NAME, which differs from an
     * empty namespace such as {}* for ANY_NAME.
     */
    public String toString() {
        try {
            return "{" + namespaceURI + "}" + localName;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * "*" gives ANY_NAME, and "{urn:x}a" gives namespace urn:x with local a. "{urn:x}", "a", an
     * empty string and null all give null, while "{urn:x" throws IllegalArgumentException. Text
     * like {null}NAME comes back with the literal namespace "null", not a null one.
     */
    public static QName valueOf(String qname) {
        if ("*".equals(qname)) {
            return ANY_NAME;
        } else if (qname == null || qname.length()==0) {
            return null;
        } else if (qname.charAt(0) != '{') {
            return null;
        } else {
            int i = qname.indexOf('}');
            if (i == -1) {
                throw new IllegalArgumentException("invalid QName literal");
            } else {
                if(i==qname.length()-1) {
                    return null;
                }
                return new QName(qname.substring(1, i), qname.substring(i + 1));
            }
        }
    }
}
