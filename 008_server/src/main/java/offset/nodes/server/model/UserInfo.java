package offset.nodes.server.model;

import java.util.Locale;

/**
 * Facts about the logged-in user kept in the HTTP session under "userInfo": the locale and the
 * client type (2 for an applet client, otherwise a browser).
 */
public class UserInfo {

    Locale locale;
    /**
     * 0 until set; only 2 marks an applet client.
     */
    int type;

    public Locale getLocale() {
        return locale;
    }

    public void setLocale(Locale locale) {
        this.locale = locale;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
