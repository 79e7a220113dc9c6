/*
 * Virtual page node of a template instance, adding a template reference, a list of secondary
 * queries and a use-as-default flag to the base accessors.
 */
package offset.nodes.client.vdialog.model.instance;

import javax.jcr.RepositoryException;

public class VirtualPageInstance extends AbstractTemplateNodeInstance {

    public VirtualPageInstance() {

        super("nodes:virtualPageInstance");

    }

    /**
     * Reads the same property as the inherited getTemplateNodeReference, so both accessors see one
     * value.
     */
    public String getTemplateReference()
        throws RepositoryException {

        return getStringProperty("nodes:templateNodeReference");

    }

    public void setTemplateReference(String templateReference)
        throws RepositoryException {

        setProperty("nodes:templateNodeReference", templateReference);

    }

    /**
     * Gives null, not an empty array, when no secondary queries are stored.
     */
    public String[] getQueries()
        throws RepositoryException {

        return getStringArrayProperty("nodes:secondaryQuery");

    }

    public void setQueries(String[] queries)
        throws RepositoryException {

        setStringArrayProperty("nodes:secondaryQuery", queries);

    }

    public void setUseAsDefault(boolean value)
        throws RepositoryException {

        setBooleanProperty("nodes:useAsDefault", value);

    }

    /**
     * An absent flag counts as false.
     */
    public boolean isUseAsDefault()
        throws RepositoryException {

        Boolean value = getBooleanProperty("nodes:useAsDefault");

        if (value != null && value.booleanValue())
            return true;

        return false;

    }

}
