package offset.nodes.server.login.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Credentials posted by the login page. userType is "applet" when an applet logs in, otherwise it
 * stays "browser".
 */
public class LoginForm extends ActionForm {

    static final String USER_TYPE_BROWSER = "browser";

    String userName;
    String password;
    /**
     * Anything other than "applet" counts as a browser.
     */
    String userType = USER_TYPE_BROWSER;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getUserType() {
        return userType;
    }

    public void setUserType(String userType) {
        this.userType = userType;
    }

    /**
     * Cleared so a request without credentials does not log in with earlier ones.
     */
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        userName = null;
        password = null;
        // Restored so an applet's type does not carry over to a later browser login.
        userType = USER_TYPE_BROWSER;
    }
}
