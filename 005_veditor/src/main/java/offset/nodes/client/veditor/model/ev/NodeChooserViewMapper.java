/*
 * Offers a ReferenceChooser for REFERENCE properties that have no value constraints. It is the
 * exact complement of ReferenceViewMapper, which takes the constrained references.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.view.ev.ReferenceChooser;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class NodeChooserViewMapper implements DataElementViewMapper {

    public NodeChooserViewMapper() {
    }

    public DataElementView getView(VirtualElement v) {
        if (hasView(v)) {
            return new ReferenceChooser();
        }
        return null;
    }

    public boolean hasView(VirtualElement v) {
        if (v.getTypeInformation() != null && v.getTypeInformation().getPropertyDefinition() != null) {
            PropertyDefinition propertyDefinition = v.getTypeInformation().getPropertyDefinition();
            // Null and zero-length constraints both count as unconstrained. Because the two
            // conditions are disjoint, each REFERENCE property matches exactly one of the two
            // mappers, whatever their order.
            if (propertyDefinition.getRequiredType() == javax.jcr.PropertyType.REFERENCE 
                    && (propertyDefinition.getValueConstraints() == null 
                    || propertyDefinition.getValueConstraints().length == 0)) {
                return true;
            }
        }
        return false;
    }
}
