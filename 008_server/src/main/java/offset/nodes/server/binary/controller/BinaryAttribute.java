package offset.nodes.server.binary.controller;

import java.io.InputStream;
import java.util.Date;

import offset.nodes.server.controller.Attribute;

/**
 * Request attribute "attributeDownload": the content BinaryServlet streams, with its content type,
 * name and modification time (null for unknown).
 */
public class BinaryAttribute extends Attribute {

    String contentType;
    InputStream input;
    Date modification;
    String name;

    /**
     * The name under which the view finds the download; every instance uses it as its id.
     */
    public static final String ATT_DOWNLOAD = "attributeDownload";

    public BinaryAttribute() {
        super(ATT_DOWNLOAD);
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * May be null when the type is unknown.
     */
    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public InputStream getInput() {
        return input;
    }

    public void setInput(InputStream input) {
        this.input = input;
    }

    public Date getModification() {
        return modification;
    }

    /**
     * null means the modification time is unknown.
     */
    public void setModification(Date modification) {
        this.modification = modification;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
