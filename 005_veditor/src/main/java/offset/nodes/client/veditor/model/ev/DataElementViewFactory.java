/*
 * Chooses an editing view for a virtual element by asking a fixed, ordered list of mappers, and
 * the first mapper whose hasView accepts the element supplies the view. A null element, or one no
 * mapper accepts, gives false from hasElementView and null from getView.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.model.component.ComponentViewMapper;

public class DataElementViewFactory {

    /**
     * Order decides conflicts: an explicit n-view attribute is tried first and a select query
     * last. An element that several mappers accept gets the view of the earliest one.
     */
    static DataElementViewMapper mappers[] = new DataElementViewMapper[]{new PredefinedViewMapper(),
                new ComponentViewMapper(),
                new ReferenceViewMapper(),
                new NodeChooserViewMapper(),
                new EnumeratedValueViewMapper(),
                new BooleanViewMapper(),
                new SelectQueryViewMapper()};

    public static boolean hasElementView(VirtualElement v) {
        if (v == null) {
            return false;
        }
        for (DataElementViewMapper mapper : mappers) {
            if (mapper.hasView(v)) {
                return true;
            }
        }
        return false;
    }

    public static DataElementView getView(VirtualElement v) {
        if (v == null) {
            return null;
        }
        for (DataElementViewMapper mapper : mappers) {
            if (mapper.hasView(v)) {
                // A mapper can accept an element and still return null, as PredefinedViewMapper
                // does when instantiation fails, so hasElementView being true does not promise a
                // non-null view.
                return mapper.getView(v);
            }
        }
        return null;
    }
}
