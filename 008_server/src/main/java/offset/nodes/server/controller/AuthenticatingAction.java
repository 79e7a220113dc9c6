/*
 * Base Struts action that runs subclass logic only when the HTTP session holds a repository
 * session. Without one, execute saves the requested path as a forward in the session and returns
 * the "login" forward. With one, it calls process and turns any exception into the "error" forward
 * after passing it to ErrorHandler. The helpers read user info from the session, append query
 * parameters to forwards and evaluate JSF value expressions, creating a temporary FacesContext
 * when none is active on the thread.
 */
package offset.nodes.server.controller;

import javax.el.ValueExpression;
import javax.faces.FactoryFinder;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.server.error.model.ErrorHandler;
import offset.nodes.server.model.UserInfo;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.apache.struts.action.ActionMessages;

/**
 * Abstract base class for all actions: it performs locating the stored repository-session from the HttpSession.
 * It has getters for stored authentication info, and getters for common used structures. And handles the process
 * for checking the access to the session: the process is only called if the session is found.
 */
public abstract class AuthenticatingAction extends Action {

	private Session repositorySession;

	/**
	 * This subclass exists only to reach FacesContext's protected static setCurrentInstance, which
	 * code outside the FacesContext hierarchy cannot call.
	 */
	private abstract static class FacesContextWrapper extends FacesContext {
		protected static void setCurrentInstance(FacesContext facesContext) {
			FacesContext.setCurrentInstance(facesContext);
		}
	}

	public AuthenticatingAction() {
		repositorySession = null;
	}
	public abstract ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception;

	public ActionForward execute(ActionMapping mapping, ActionForm form, HttpServletRequest request,
			HttpServletResponse response) throws Exception {
		if (getRepositorySession(request) == null) {
			//redirect to login-page
			String info = request.getPathInfo();
			String path = request.getServletPath();
			if (info != null) {
				// Servlet path and path info are joined so that after login the user can be sent
				// back to the resource first requested.
				path = path + "/" + info;
			}
			ActionForward loginForward = new ActionForward(path);
			// Kept in the HTTP session rather than the request so it survives the round trip
			// through the login page.
			request.getSession().setAttribute(AttributeConstants.ATT_LOGIN_FORWARD, loginForward);
			return mapping.findForward("login");
		} else {
			//valid
			ActionForward result = null;
			ActionMessages messages = new ActionMessages();
			try {
				result = process(mapping, form, request, response);
			} catch (Exception e) {
				// Exceptions from process are reported with the request and replaced by the
				// "error" forward, so they never reach Struts' own exception handling.
				ErrorHandler.processException(request, e);
				return mapping.findForward("error");
			}
			if (messages.size() > 0) {
				saveMessages(request, messages);
			}			
			return result;
		}
	}

	public Session getRepositorySession(HttpServletRequest request) {
		// Returns null when no repository session is stored; request.getSession() creates an HTTP
		// session if none exists yet.
		Session session = (Session) request.getSession().getAttribute(AttributeConstants.ATT_REPOSITORY_SESSION);
		return session;
	}

	public UserInfo getUserInfo(HttpServletRequest request) {
		return (UserInfo) request.getSession().getAttribute(AttributeConstants.ATT_USER_INFO);
	}
	
	/**
	 * The new forward carries only the extended path; the original's name and redirect flag are
	 * not copied.
	 */
	protected ActionForward addParameter(ActionForward forward, String key, String value) {
		String path = forward.getPath();
		path = HttpUtils.addParameter(path, key, value);
		return new ActionForward(path);
	}


	protected Object getBean(HttpServletRequest request, HttpServletResponse response, String valueExpression, Class<?> valueType) {
		// Records whether a context was already active. Only a context created by this call is
		// released, and the thread's current instance cleared, so a context belonging to a running
		// JSF request is left alone.
		boolean created = FacesContext.getCurrentInstance() == null;
		FacesContext facesContext = getFacesContext(request, response);
		try {
			ValueExpression expression = facesContext.getApplication().getExpressionFactory().createValueExpression(
					facesContext.getELContext(), valueExpression, valueType);
			return expression.getValue(facesContext.getELContext());
		} finally {
			if (created) {
				facesContext.release();
				FacesContextWrapper.setCurrentInstance(null);
			}
		}
	}

	/**
	 * When no FacesContext is current on this thread, builds one from the default lifecycle and
	 * the context factory. It gives the context a view root created for an empty view id and
	 * registers it as current. A caller that caused the creation must release it, as getBean does.
	 */
	protected FacesContext getFacesContext(HttpServletRequest request, HttpServletResponse response) {
		// Get current FacesContext.
		FacesContext facesContext = FacesContext.getCurrentInstance();

		// Check current FacesContext.
		if (facesContext == null) {

			// Create new Lifecycle.
			LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder
					.getFactory("javax.faces.lifecycle.LifecycleFactory");
			Lifecycle lifecycle = lifecycleFactory
					.getLifecycle(LifecycleFactory.DEFAULT_LIFECYCLE);

			// Create new FacesContext.
			FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder
					.getFactory("javax.faces.context.FacesContextFactory");
			facesContext = contextFactory.getFacesContext(request.getSession()
					.getServletContext(), request, response, lifecycle);

			// Create new View.
			UIViewRoot view = facesContext.getApplication().getViewHandler()
					.createView(facesContext, "");
			facesContext.setViewRoot(view);

			// Set current FacesContext.
			FacesContextWrapper.setCurrentInstance(facesContext);
		}
		return facesContext;
	}

}
