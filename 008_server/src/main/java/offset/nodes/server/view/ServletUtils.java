/*
 * Returns the request URL up to and including the servlet path; for example, the servlet path
 * /registry cuts the URL after /registry.
 */
package offset.nodes.server.view;

import javax.servlet.http.HttpServletRequest;

public class ServletUtils {

    public static String getRepositoryPath(HttpServletRequest request) {
        String url = request.getRequestURL().toString();
        String servletPath = request.getServletPath();
        String repositoryPath = url.substring(0,url.indexOf(servletPath)+servletPath.length());
        return repositoryPath;
    }
}
