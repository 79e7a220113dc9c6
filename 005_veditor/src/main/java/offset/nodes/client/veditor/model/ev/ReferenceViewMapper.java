/*
 * Offers a ReferenceFromTypeChooser, built from the value constraints, for REFERENCE properties
 * that carry at least one constraint.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.view.ev.ReferenceFromTypeChooser;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class ReferenceViewMapper implements DataElementViewMapper {

    public ReferenceViewMapper() {
    }

    public DataElementView getView(VirtualElement v) {
        if (hasView(v)) {
            // hasView guarantees that the type information and the definition are non-null and
            // that the constraint array is non-empty.
            PropertyDefinition propertyDefinition = v.getTypeInformation().getPropertyDefinition();
            return new ReferenceFromTypeChooser(propertyDefinition.getValueConstraints());
        }
        return null;
    }

    public boolean hasView(VirtualElement v) {
        if (v.getTypeInformation() != null && v.getTypeInformation().getPropertyDefinition() != null) {
            PropertyDefinition propertyDefinition = v.getTypeInformation().getPropertyDefinition();
            // Example: REFERENCE with one constraint gives true here and false in
            // NodeChooserViewMapper; with a null or empty array the reverse holds.
            if (propertyDefinition.getRequiredType() == javax.jcr.PropertyType.REFERENCE 
                    && propertyDefinition.getValueConstraints() != null
                    && propertyDefinition.getValueConstraints().length > 0) {
                return true;
            }
        }
        return false;
    }
}
