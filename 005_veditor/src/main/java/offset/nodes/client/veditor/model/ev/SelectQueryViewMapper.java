/*
 * Offers a SelectQueryChooser whenever the data model of the element's block reports a query name
 * for that element.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.view.ev.SelectQueryChooser;

public class SelectQueryViewMapper implements DataElementViewMapper {

    public SelectQueryViewMapper() {
    }

    public DataElementView getView(VirtualElement v) {
        if (hasView(v)) {
            return new SelectQueryChooser();
        }
        return null;
    }

    public boolean hasView(VirtualElement v) {
        // The element must belong to a virtual block that has a model; neither is checked for
        // null.
        DataModel model = v.getVirtualBlock().getModel();
        if (model.getQueryName(v) != null) {
            return true;
        }
        return false;
    }
}
