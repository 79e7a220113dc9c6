/*
 * Request attribute that carries the page content as a BinaryAttribute beside the dispatch path
 * and node; its constructor sets the id "htmlAttribute", the key HtmlAction stores it under.
 */
package offset.nodes.server.html.controller;

import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.dispatch.controller.DispatchAttribute;

public class HtmlAttribute extends DispatchAttribute {
    BinaryAttribute downloadAttribute;
    public HtmlAttribute () {
        setId(ATT_HTML);
    }
    public BinaryAttribute getDownloadAttribute() {
        return downloadAttribute;
    }
    public void setDownloadAttribute(BinaryAttribute downloadAttribute) {
        this.downloadAttribute = downloadAttribute;
    }

    public static final String ATT_HTML = "htmlAttribute";
}
