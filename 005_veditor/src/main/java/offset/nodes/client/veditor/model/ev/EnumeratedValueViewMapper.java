/*
 * Offers an EnumeratedValueChooser, built from the allowed values, for STRING properties that
 * carry at least one value constraint. A null or empty constraint array is rejected, so
 * unconstrained strings fall through to later mappers in the factory's list.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.view.ev.EnumeratedValueChooser;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class EnumeratedValueViewMapper implements DataElementViewMapper {

    public EnumeratedValueViewMapper() {
    }

    public DataElementView getView(VirtualElement v) {
        if (hasView(v)) {
            // hasView has just confirmed that the type information and the property definition are
            // non-null, so they need no further checks here.
            PropertyDefinition propertyDefinition = v.getTypeInformation().getPropertyDefinition();
            return new EnumeratedValueChooser(propertyDefinition.getValueConstraints());           
        }
        return null;
    }

    public boolean hasView(VirtualElement v) {
        if (v.getTypeInformation() != null && v.getTypeInformation().getPropertyDefinition() != null) {
            PropertyDefinition propertyDefinition = v.getTypeInformation().getPropertyDefinition();
            // Example: STRING with a constraint array of length 3 gives true; the same type with
            // length 0 or null gives false.
            if (propertyDefinition.getRequiredType() == javax.jcr.PropertyType.STRING 
                    && propertyDefinition.getValueConstraints() != null
                    && propertyDefinition.getValueConstraints().length > 0) {
                return true;
            }
        }
        return false;
    }
}
