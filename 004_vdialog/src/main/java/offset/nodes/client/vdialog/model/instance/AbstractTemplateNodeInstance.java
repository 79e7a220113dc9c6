/*
 * Shared base of the virtual folder and page nodes in a template instance tree, giving typed
 * access to their properties and a tree label. getType returns the type string fixed by the
 * subclass constructor, and the configuration dialog matches it against its node type names to
 * choose a detail panel.
 */
package offset.nodes.client.vdialog.model.instance;

import javax.jcr.RepositoryException;

import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.client.virtual.model.jcr.SimpleProperty;

public abstract class AbstractTemplateNodeInstance extends SimpleNode implements TreeNodeUserObject {

    String type = null;

    public AbstractTemplateNodeInstance(String type) {

        super(null, null);
        this.type = type;

    }

    /**
     * Returns null when the property is absent, so callers can tell unset from empty, and assumes
     * a present property is a SimpleProperty.
     */
    protected String getStringProperty(String name) {

        if (!hasProperty(name))
            return null;

        return ((SimpleProperty)getProperty(name)).getString();

    }

    protected Boolean getBooleanProperty(String name)
        throws RepositoryException {

        if (!hasProperty(name))
            return null;

        return ((SimpleProperty)getProperty(name)).getBoolean();

    }

    protected void setBooleanProperty(String name, boolean value)
        throws RepositoryException {

        setProperty(name, value);

    }

    /**
     * The array is stored as one encoded string that StringArrayConverter decodes here; an absent
     * property gives null, not an empty array.
     */
    public String[] getStringArrayProperty(String name)
        throws RepositoryException {


        if (!hasProperty(name))
            return null;

        StringArrayConverter sa = new StringArrayConverter(getProperty(name).getString());

        return sa.toArray();

    }

    /**
     * A missing property is created holding the array itself, while an existing one is overwritten
     * with the StringArrayConverter encoding that getStringArrayProperty decodes.
     */
    public void setStringArrayProperty(String name, String[] value)
        throws RepositoryException {

        if (getProperty(name) == null) {

            setProperty(name, new SimpleProperty(name, value));

        } else {

            StringArrayConverter sa = new StringArrayConverter(value);
            getProperty(name).setValue(sa.toString());

        }

    }

    public String getQuery() {

        return getStringProperty("nodes:primaryQuery");

    }

    public void setQuery(String query) {

        setProperty("nodes:primaryQuery", query);

    }

    public String getNodeType() {

        return getStringProperty("nodes:nodeType");

    }

    public String getTemplateNodeReference() {

        return getStringProperty("nodes:templateNodeReference");

    }

    public void setTemplateNodeReference(String templateNodeReference) {

        setProperty("nodes:templateNodeReference", templateNodeReference);

    }

    public String getType() {

        return type;

    }

    public String toString() {

        String name = getStringProperty("nodes:name");
        if (name != null)
            return name;

        name = getStringProperty("nodes:nameProperty");

        return "@" + name;

    }


}
