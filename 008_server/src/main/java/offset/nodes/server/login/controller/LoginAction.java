package offset.nodes.server.login.controller;

import java.util.Locale;

import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.RepositoryPlugIn;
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

	/**
	 * Logs into the repository with the submitted credentials and stores the JCR session in the
	 * HTTP session.
	 */
	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) throws Exception {

		LoginForm loginForm = (LoginForm) form;
		// Missing fields return to the login page without trying the repository.
		if (loginForm.getUserName() == null || loginForm.getPassword() == null) {
			// no user data entered
			return mapping.findForward("login");
		}
		Repository repository = RepositoryPlugIn.getRepository();
		// A rejected login throws out of execute rather than returning a forward.
		Session session = repository.login(new SimpleCredentials(loginForm.
				getUserName(), loginForm.getPassword().toCharArray()));

		UserInfo user = new UserInfo();
		user.setLocale(Locale.getDefault());

		// A null user type throws NullPointerException here.
		if (loginForm.getUserType().equals("applet")) {
			// applet client
			user.setType(2);
		}

		// Later requests read the session and user info under these attribute names.
		request.getSession().setAttribute("repositorySession", session);
		request.getSession().setAttribute("userInfo", user);

		// forward to last action
		return (ActionForward) request.getSession().getAttribute("loginForward");
	}
}
