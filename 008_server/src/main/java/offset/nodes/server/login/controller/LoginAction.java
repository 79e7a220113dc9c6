/*
 * Handles a submitted login form by opening a repository session with the entered user name and
 * password. On success it stores that session and a new user-info object in the HTTP session, then
 * forwards to the target saved under "loginForward" or to the registry root. A form with a missing
 * name or password goes back to the login page, and a refused login goes to the error page.
 */
package offset.nodes.server.login.controller;

import java.util.Locale;

import javax.jcr.LoginException;
import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.RepositoryPlugIn;
import offset.nodes.server.error.model.ErrorHandler;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.model.UserInfo;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

/**
 * Login for access to the repository.
 * 
 */
public class LoginAction extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		LoginForm loginForm = (LoginForm) form;
		// If either field is missing, the form is shown again before the repository is contacted.
		if (loginForm.getUserName() == null || loginForm.getPassword() == null) {
			// no user data entered
			return mapping.findForward("login");
		}
		Repository repository = RepositoryPlugIn.getRepository();
		// A rejected login is answered with the error page.
		Session session;
		try {
			session = repository.login(new SimpleCredentials(loginForm.
					getUserName(), loginForm.getPassword().toCharArray()));
		} catch (LoginException e) {
			ErrorHandler.processException(request, new LoggedException(ExceptionId.GENERAL_LOGIN_FAILED, e));
			return mapping.findForward("error");
		}

		UserInfo user = new UserInfo();
		// The locale comes from the server's default, not from the request.
		user.setLocale(Locale.getDefault());

		// Only the exact value "applet" sets type 2; any other value leaves the type as UserInfo
		// set it.
		if (loginForm.getUserType().equals("applet")) {
			// applet client
			user.setType(2);
		}

		// Both attributes are set before forwarding, under the keys "repositorySession" and
		// "userInfo".
		request.getSession().setAttribute("repositorySession", session);
		request.getSession().setAttribute("userInfo", user);

		// forward to last action, or to the repository root when the login page was opened directly
		ActionForward loginForward = (ActionForward) request.getSession().getAttribute("loginForward");
		if (loginForward == null) {
			return new ActionForward("/registry/");
		}
		return loginForward;
	}
}
