package offset.nodes.client.dialog.navigation.model;

import netscape.javascript.JSObject;

/**
 * The DOM document of a page, for lookups by element id.
 */
public class JSDocument {

    JSNode document;

    /**
     * @param document the document object, e.g. the member "document" of a frame
     */
    public JSDocument(JSNode document) {
        this.document = document;
    }

    /**
     * @return the element with that id, or null if the document has none
     */
    public JSElement getElementById(String id) {
        Object element = document.getObject().call("getElementById", id);
        // A missing id comes back from JavaScript as null; any other result that is not an object
        // is treated the same way.
        if (!(element instanceof JSObject)) {
            return null;
        }
        return new JSElement((JSObject) element);
    }

}
