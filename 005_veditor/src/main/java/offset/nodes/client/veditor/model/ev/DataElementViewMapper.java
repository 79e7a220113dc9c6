/*
 * Decides whether a virtual element gets a view, and creates that view.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;

public interface DataElementViewMapper {

    public boolean hasView(VirtualElement v);

    public DataElementView getView(VirtualElement v);
}
