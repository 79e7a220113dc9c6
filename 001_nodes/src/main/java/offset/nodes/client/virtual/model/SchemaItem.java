/*
 * Base for named schema tree entries. It holds a QName and renders it as prefix:local for display,
 * and the static toString serves any QName.
 */
package offset.nodes.client.virtual.model;

import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;

public class SchemaItem {
    
    public static final String TYPE_NODE="node";
    public static final String TYPE_PROPERTY="property";
    
    private QName name;

    public SchemaItem(QName name) {
        this.name=name;
    }

    public QName getName() {
        return name;
    }

    public void setName(QName name) {
        this.name = name;
    }
    
    public String toString() {
        return toString(name);
    }
    
    /**
     * Returns an empty string for a null name, the bare local name when there is no namespace, and
     * otherwise prefix:local using the prefix registered for the URI. An unregistered URI or a
     * failing registry lookup leaves the prefix empty, so {urn:x}a becomes :a.
     */
    public static String toString(QName name) {
        if (name==null || name.toString().length() == 0) {
            return "";
        } else if (name.getNamespaceURI() == null) {
            return name.getLocalName();
        } else {
            String prefix = "";
            try {
                if (SimpleNamespaceRegistry.getInstance().getPrefix(
                        name.getNamespaceURI()) != null) {
                    prefix = SimpleNamespaceRegistry.getInstance().getPrefix(
                            name.getNamespaceURI());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return prefix + ":" + name.getLocalName();

        }
    }
}
