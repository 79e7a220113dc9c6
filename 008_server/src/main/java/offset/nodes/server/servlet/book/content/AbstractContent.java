package offset.nodes.server.servlet.book.content;

/**
 * Holds the content type shared by all forms of content; the subclasses decide how the content
 * itself is stored.
 */
public abstract class AbstractContent implements Content {

    /**
     * Null until setContentType is called; no default type is assumed here.
     */
    String contentType;

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }
}
