package offset.nodes.client.model;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Helpers for applets that build URLs of the repository.
 */
public class AppletUtil {

    /**
     * Builds a query string from the parameters, e.g. "?a=1&a=2&b=3", with one pair per value.
     * Names and values are URL encoded with the given encoding. The result starts with "?", so it
     * can be appended to a path.
     */
    public static String createQuery(Map<String, String[]> parameters, String encoding) throws UnsupportedEncodingException {
        // An empty map yields just "?".
        StringBuffer buf = new StringBuffer("?");
        for (Map.Entry<String, String[]> parameter : parameters.entrySet()) {
            String name = URLEncoder.encode(parameter.getKey(), encoding);
            // A name with an empty value array adds nothing.
            for (String value : parameter.getValue()) {
                // A length above 1 means a pair is already written, so "&" precedes every pair but
                // the first.
                if (buf.length() > 1) {
                    buf.append("&");
                }
                buf.append(name);
                buf.append("=");
                buf.append(URLEncoder.encode(value, encoding));
            }
        }
        return buf.toString();
    }
}
