/*
 * Groups service mappings. MessageServlet hands it the current HTTP request, response and servlet
 * before invoking one of its services.
 */
package offset.nodes.server.servlet;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public interface ServiceContainer { 
	
	public ServiceMapping[] getServiceMappings();

	public void setRequest(HttpServletRequest request);

	public void setResponse(HttpServletResponse response);

	public void setServlet(MessageServlet servlet);

}
