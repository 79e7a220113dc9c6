package offset.nodes.client.editor.model;

import java.io.OutputStream;

/**
 * Prints SAX events as XML text; it is the common
 * offset.nodes.client.virtual.model.jcr.PrintHandler under the name the editor and the server
 * services use.
 */
public class PrintHandler extends offset.nodes.client.virtual.model.jcr.PrintHandler {

    /**
     * Prints to System.out.
     */
    public PrintHandler() {
        super();
    }

    /**
     * Writes to the given stream, e.g. a ByteArrayOutputStream to get the text in memory.
     */
    public PrintHandler(OutputStream out) {
        super(out);
    }
}
