/*
 * Base for service containers that get the current HTTP request, response and servlet before each
 * dispatch, and that open repository sessions for client requests. getSession reads the HTTP
 * session through the stored request, so setRequest must be called before it.
 */
package offset.nodes.server.servlet;

import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.client.model.UserRequest;
import offset.nodes.server.controller.RepositoryPlugIn;

public abstract class AbstractRepositoryService implements ServiceContainer {
	
	HttpServletRequest request;
	
	HttpServletResponse response;
	
	MessageServlet servlet;

	public AbstractRepositoryService() {
		super();
	}

	/**
	 * With a null or empty user name, returns the session kept in the HTTP session under
	 * "repositorySession". Otherwise it logs in to the repository with the given name and
	 * password, which opens a new session on every call.
	 */
	protected Session getSession(UserRequest request) throws RepositoryException {
		Session session = null;
		if (request.getUserName() == null || request.getUserName().length() == 0) {
			session = (Session) getRequest().getSession().getAttribute("repositorySession");
		} else {
			Repository repository = RepositoryPlugIn.getRepository();
			session = (Session) repository.login(new SimpleCredentials(request.getUserName(), request.getPassword().toCharArray()));
		}
		return session;
	}

	public HttpServletRequest getRequest() {
		return request;
	}

	public void setRequest(HttpServletRequest request) {
		this.request = request;
	}

	public HttpServletResponse getResponse() {
		return response;
	}

	public void setResponse(HttpServletResponse response) {
		this.response = response;
	}

	public MessageServlet getServlet() {
		return servlet;
	}

	public void setServlet(MessageServlet servlet) {
		this.servlet = servlet;
	}

}
