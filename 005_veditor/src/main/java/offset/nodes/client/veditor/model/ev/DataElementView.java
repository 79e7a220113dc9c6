/*
 * Contract for a view that is handed its DataElementViewContext through setContext.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.view.ev.DataElementViewContext;

public interface DataElementView {

    public void setContext(DataElementViewContext context);
}
