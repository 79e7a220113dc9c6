package offset.nodes.server.view.css;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.view.UserAgentDetector;

/**
 * Styles reader which reacts on @-Annotations in the CSS and fully processes
 * the CSS before sending it to the browser.
 * On construction the styles input stream is read and processed by the css pre processor.
 * The results of the processing are wrapped in a byte stream to be transferred to the consumer.
 */
public class CssInputStream extends InputStream
{
    InputStream input;

    /**
     * Creates a new instance
     *
     * @param request HTTP servlet request passed by servlet container.
     * @param css CSS input
     */
    public CssInputStream(HttpServletRequest request, InputStream css) throws IOException
    {
        // Reads the whole CSS stream until its end. Decoding uses the platform default charset.
        byte[] buf = css.readAllBytes();
        // All preprocessing happens in the constructor; read() only serves the finished bytes.
        input = new ByteArrayInputStream(CssPreProcessor.getInstance().preProcess(getUserSettings(request), new String(buf)).getBytes());
    }

    public int read() throws IOException
    {
        return input.read();
    }

    /**
     * Prepares all settings which derive from user requests.
     */
    protected HashMap<String, String> getUserSettings(HttpServletRequest request)
    {
        UserAgentDetector ua = UserAgentDetector.getInstance(request);
        HashMap<String, String> result = new HashMap<String, String>();
        // These keys are the setting names usable in @if and @elseif conditions.
        result.put("ua", ua.getUserAgent());
        result.put("uaType", ua.getUserAgentType());
        result.put("uaVersion", ua.getUserAgentVersion());
        result.put("os", ua.getOperatingSystem());
        result.put("osType", ua.getOperatingSystemType());
        result.put("osVersion", ua.getOperatingSystemVersion());
        // country or language is an empty string when the request locale lacks it, so a condition
        // on it never matches.
        result.put("country", request.getLocale().getCountry());
        result.put("language", request.getLocale().getLanguage());
        return result;
    }
}
