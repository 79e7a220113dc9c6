/*
 * Static helpers for JSF code that fetch the repository session from the current HTTP session and
 * build models around it. They also keep the repository's base URL, captured once from a request.
 */
package offset.nodes.server.model;

import java.net.MalformedURLException;
import java.net.URL;

import javax.faces.context.FacesContext;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.search.model.SearchModel;

public class RepositoryUtils {

	static String repositoryURL = null;

	public static Session getRepositorySession() {
		// FacesContext.getCurrentInstance is set only during a JSF request, so outside one this
		// line fails.
		HttpServletRequest request = (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
		return (Session) request.getSession().getAttribute("repositorySession");
	}

	public static RepositoryModel getRepositoryModel() {
		return new RepositoryModel(getRepositorySession());
	}
	
	public static SearchModel getSearchModel() {
		return new SearchModel(getRepositorySession());
	}

	public static void setRepositoryURL(HttpServletRequest request) throws MalformedURLException {
		// The URL is captured once from the first non-null request; later calls change nothing.
		if (repositoryURL != null) return;
		if (request == null) return;
		
        URL requestURL = new URL(request.getRequestURL().toString());
        URL repository = new URL(requestURL.getProtocol(), requestURL.getHost(), requestURL.getPort(), request.getContextPath() + request.getServletPath());
		repositoryURL = repository.toString();
	}

	public static String getRepositoryURL() {
		if (repositoryURL == null) return "";
		return repositoryURL;
	}

}
