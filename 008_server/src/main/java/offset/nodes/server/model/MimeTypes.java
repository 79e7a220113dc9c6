package offset.nodes.server.model;

/**
 * Often used mime types.
 * 
 *
 */
public class MimeTypes {

    /**
     * css format
     */
    public static final String MIMETYPE_CSS = "text/css";
    
}
