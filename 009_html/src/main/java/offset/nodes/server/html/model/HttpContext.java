package offset.nodes.server.html.model;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * The servlet, request and response of the current HTTP call, handed to models that render
 * other pages of the application inside this call (component pages, virtual pages).
 */
public class HttpContext {

    HttpServlet servlet;
    HttpServletRequest request;
    HttpServletResponse response;

    /**
     * Only references are held. Request and response are valid only while the HTTP call lasts, so
     * an HttpContext must not outlive that call.
     */
    public HttpContext(HttpServlet servlet, HttpServletRequest request, HttpServletResponse response) {
        this.servlet = servlet;
        this.request = request;
        this.response = response;
    }

    public HttpServlet getServlet() {
        return servlet;
    }

    public HttpServletRequest getRequest() {
        return request;
    }

    public HttpServletResponse getResponse() {
        return response;
    }
}
