/*
 * Presents one referencing property for display: its name and the path of the node that owns it.
 */
package offset.nodes.server.reference.view;

import javax.jcr.Property;
import javax.jcr.RepositoryException;

public class ReferenceWrapper {
    Property property;

    public ReferenceWrapper(Property property) {
        this.property = property;
    }

    public String getName() throws RepositoryException {
        return property.getName();
    }

    /**
     * This is the path of the owning node, not of the property, e.g. /a/b for the property
     * /a/b/ref.
     */
    public String getPath() throws RepositoryException {
        return property.getParent().getPath();
    }

}
