package offset.nodes;

/**
 * Query parameter names and values used when building or reading URLs.
 */
public class UrlQueryConstants {

    // URL query parameters
    public static final String PARAM_DISPLAY_TYPE = "contentType";
    /**
     * Same string as Constants.PAR_MODE, so both constants address the same parameter.
     */
    public static final String PARAM_MODE = "mode";

    // URL query parameter values
    public static final String PARAMVALUE_MODE_APPLET = "applet";
}
