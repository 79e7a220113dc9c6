package offset.nodes.client.veditor.view.ev;

import javax.swing.text.Element;

import offset.nodes.client.veditor.model.VirtualBlock;

/**
 * What a data element view works on: the virtual block holding the data element, and the
 * element itself.
 */
public class DataElementViewContext {
    VirtualBlock virtualBlock;
    Element element;

    public DataElementViewContext(VirtualBlock virtualBlock, Element element) {
        this.virtualBlock = virtualBlock;
        this.element = element;
    }

    public VirtualBlock getVirtualBlock() {
        return virtualBlock;
    }

    public Element getElement() {
        return element;
    }
}
