/*
 * Instantiates a view reflectively from the class name stored in the element's n-view attribute.
 * Any failure prints the stack trace and yields null.
 */
package offset.nodes.client.veditor.model.ev;

import offset.nodes.client.veditor.model.VirtualElement;

public class PredefinedViewMapper implements DataElementViewMapper {

    public PredefinedViewMapper() {
    }

    public DataElementView getView(VirtualElement v) {
        try {
            if (hasView(v)) {
                // The attribute must be a String naming a class with a public no-arg constructor
                // that implements DataElementView. A wrong type raises ClassCastException, which
                // the catch below also absorbs.
                return (DataElementView) Class.forName((String) v.getAttributes().getAttribute("n-view")).newInstance();
            } else {
                return null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    public boolean hasView(VirtualElement v) {
        if (v.getAttributes().isDefined("n-view")) {
            return true;
        }
        return false;
    }
}
