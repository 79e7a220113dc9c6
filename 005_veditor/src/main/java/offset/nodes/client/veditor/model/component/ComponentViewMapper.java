/*
 * Supplies a VirtualComponentEditor as the view for binary virtual elements and null for all
 * others, with hasView deciding for both methods.
 */
package offset.nodes.client.veditor.model.component;

import offset.nodes.client.veditor.model.VirtualElement;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.veditor.model.ev.DataElementViewMapper;

/**
 * Returns a DataElementView for binary data elements.
 *
 */
public class ComponentViewMapper implements DataElementViewMapper {

    /** 
     * {@inheritDoc} 
     */
    public DataElementView getView(VirtualElement v) {
        if (hasView(v)) {
            // A new editor is created on every call; this mapper caches nothing.
            return new VirtualComponentEditor();
        }

        return null;
    }

    /** 
     * {@inheritDoc} 
     */
    public boolean hasView(VirtualElement v) {
        return v.isBinary();
    }
}
