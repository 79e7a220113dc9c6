/*
 * Fixed absolute repository paths of two stylesheets under /jcr:system/binary.
 */
package offset.nodes;

public class ResourceConstants {

    // css definitions
    public static final String MAIN_CSS = "/jcr:system/binary/main.css";
    public static final String MAIN_APPLET_CSS = "/jcr:system/binary/main-applet.css";
}
