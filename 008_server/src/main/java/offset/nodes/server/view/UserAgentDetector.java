/*
 * Classifies a request's User-Agent header into a browser name and an operating system name, and
 * splits each into a type and a version. A static block fills two maps from a properties file,
 * each keyed by the text to search for and mapped to the name. getInstance builds a fresh detector
 * and scans the header against these maps. Each name is then split into its leading lowercase
 * letters and its first run of digits.
 */
package offset.nodes.server.view;

import java.io.IOException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Properties;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Detect user agent, version and operating system
 */
public class UserAgentDetector {

    public static final String OS = "OS_";
    public static final String UA = "UA_";
    public static final String REQUEST_HEADER ="User-Agent";
    public static final String SEPARATOR_VERSION = ":";
    public static final String SEPARATOR_GROUP = ",";

    private static final String PROPERTIES_FILE = "UserAgent.properties";

    /**
     * Keyed by the property value, which is the search text, with the property key minus its UA_
     * prefix as the value.
     */
    private static HashMap<String, String> userAgents = new HashMap();
    private static HashMap<String, String> operatingSystems = new HashMap();
    private static Pattern type = Pattern.compile("[a-z]*");
    private static Pattern version = Pattern.compile("[0-9]+");

    private static Logger logger = LoggerFactory.getLogger(UserAgentDetector.class);

    /**
     * These defaults stay when there is no header or no match; unknown0 splits into type unknown
     * and version 0.
     */
    String userAgent = "unknown0";
    String userAgentType = "unknown";
    String userAgentVersion ="0";
    String operatingSystem = "unknown0";
    String operatingSystemType ="unknown";
    String operatingSystemVersion ="0";

    static {
        try {
            Properties properties = new Properties();
            // On an IOException the maps stay empty and every detector keeps its defaults.
            properties.load(UserAgentDetector.class.getResourceAsStream(PROPERTIES_FILE));
            Enumeration<String> keys = (Enumeration<String>) properties.propertyNames();
            while (keys.hasMoreElements()) {
                String key = keys.nextElement();
                if (key.startsWith(UA)) {
                    userAgents.put(properties.getProperty(key), key.substring(UA.length()));
                } else {
                    // Any key without the UA_ prefix counts as an operating system, and its first
                    // three characters, the length of OS_, are cut off.
                    operatingSystems.put(properties.getProperty(key), key.substring(OS.length()));
                }
            }
        } catch (IOException e) {
            logger.warn("Could not obtain "+PROPERTIES_FILE);
        }
    }

    /**
     * Creates a new detector on each call, so requests share no state beyond the static maps.
     */
    public static synchronized UserAgentDetector getInstance(HttpServletRequest request) {
        UserAgentDetector instance = new UserAgentDetector();
        instance.init(request);
        return instance;
    }

    private void init(HttpServletRequest request) {
        String userAgentHeader = request.getHeader(REQUEST_HEADER);
        // Without the header, all six values keep their defaults.
        if (userAgentHeader == null) {
            return;
        }

        String keyFound = null; //once a key matched, only keys extending it are checked
        for (String key : userAgents.keySet()) {

            // HashMap iteration order is unspecified, so which keys are still checked after a
            // match depends on that order.
            if ((keyFound != null) && (!key.startsWith(keyFound))) {
                continue;
            }

            // A comma-separated key matches if the header contains any member, and the name mapped
            // to the key becomes the user agent.
            if (key.indexOf(SEPARATOR_GROUP) >= 0) {
                String[] members = key.split(SEPARATOR_GROUP);
                for (String member : members) {
                    if (userAgentHeader.indexOf(member) >= 0) {
                        setUserAgent(userAgents.get(key));
                        break;
                    }
                }
            } else {
                String version = null;
                if (key.indexOf(SEPARATOR_VERSION) >= 0) {
                    // A key such as Name:5 is split into the search text Name and the version 5,
                    // and both must occur in the header.
                    version = key.substring(key.indexOf(SEPARATOR_VERSION) + SEPARATOR_VERSION.length());
                    key = key.substring(0, key.indexOf(SEPARATOR_VERSION));
                }
                if (userAgentHeader.indexOf(key) >= 0) {
                    //We check that the version also exists
                    if ((version == null) || (userAgentHeader.indexOf(version) >= 0)) {
                        // The lookup uses the full key, including any version part.
                        setUserAgent(userAgents.get(key + (version == null ? "" : SEPARATOR_VERSION + version)));
                        // Group matches do not set keyFound. Each later match overwrites the user
                        // agent, so the last matching key wins.
                        keyFound = key;
                    }
                }
            }
        }

        for (String key : operatingSystems.keySet()) {
            // The first operating system key found in the header, in map order, wins.
            if (userAgentHeader.indexOf(key) >= 0) {
                setOperatingSystem(operatingSystems.get(key));
                break;
            }
        }

        Matcher matcher = type.matcher(getUserAgent());
        // The pattern [a-z]* also matches an empty string, so find always succeeds at the start. A
        // name beginning with a character other than a lowercase letter therefore gives an empty
        // type, while safari3 gives type safari.
        if (matcher.find()) {
            userAgentType = matcher.group();
        }

        // "[0-9]+" finds the first run of digits; without one the version keeps its default.
        matcher = version.matcher(getUserAgent());
        if (matcher.find()) {
            userAgentVersion = matcher.group();
        }

        matcher = type.matcher(getOperatingSystem());
        if (matcher.find()) {
            operatingSystemType = matcher.group();
        }

        matcher = version.matcher(getOperatingSystem());
        if (matcher.find()) {
            operatingSystemVersion = matcher.group();
        }
    }

    public String getOperatingSystem() {
        return operatingSystem;
    }

    protected void setOperatingSystem(String operatingSystem) {
        this.operatingSystem = operatingSystem;
    }

    public String getUserAgent() {
        return userAgent;
    }

    protected void setUserAgent(String userAgent) {
        this.userAgent = userAgent;
    }

    public String getOperatingSystemType() {
        return operatingSystemType;
    }

    public String getOperatingSystemVersion() {
        return operatingSystemVersion;
    }


    public String getUserAgentType() {
        return userAgentType;
    }

    public String getUserAgentVersion() {
        return userAgentVersion;
    }

}
