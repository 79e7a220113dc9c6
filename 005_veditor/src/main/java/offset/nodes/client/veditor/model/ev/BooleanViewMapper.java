/*
 * Offers a BooleanValueChooser for any element whose type information carries a property
 * definition requiring the JCR BOOLEAN type. getView repeats the hasView test and returns null
 * when it fails.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.view.ev.BooleanValueChooser;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class BooleanViewMapper implements DataElementViewMapper {

    public BooleanViewMapper() {
    }

    public DataElementView getView(VirtualElement v) {
        if (hasView(v)) {
            return new BooleanValueChooser();
        }
        return null;
    }

    public boolean hasView(VirtualElement v) {
        // Missing type information or a missing property definition yields false rather than an
        // exception.
        if (v.getTypeInformation() != null && v.getTypeInformation().getPropertyDefinition() != null) {
            PropertyDefinition propertyDefinition = v.getTypeInformation().getPropertyDefinition();
            if (propertyDefinition.getRequiredType() == javax.jcr.PropertyType.BOOLEAN) {
                return true;
            }
        }
        return false;
    }
}
