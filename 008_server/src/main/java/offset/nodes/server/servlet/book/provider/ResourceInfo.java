package offset.nodes.server.servlet.book.provider;

/**
 * The bytes a rendered page or resource produced, together with the content type the page set.
 */
public class ResourceInfo {

    /**
     * Stored and returned as is, not copied, so changes through one holder show in all.
     */
    byte[] content;
    /**
     * Fixed at construction; only the content can be replaced.
     */
    String contentType;

    public ResourceInfo(byte[] content, String contentType) {
        this.content = content;
        this.contentType = contentType;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Replaces the bytes, e.g. by a style sheet whose references were rewritten for the book.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public String getContentType() {
        return contentType;
    }
}
