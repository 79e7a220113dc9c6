/*
 * Exercises both rewriting passes of HtmlSubstituter with hand-made proxies in place of servlet
 * and JCR objects. substituteHyperlinks runs after RepositoryUtils.setRepositoryURL has read the
 * request, with a Session proxy that resolves at most one UUID. substituteComponentPage gets an
 * HttpContext whose servlet's request dispatcher writes a fixed page. The forwardedTo field
 * records which path the dispatcher was asked for.
 */
package offset.nodes.server.html.model;

import static org.junit.Assert.assertEquals;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Collections;
import java.util.HashMap;

import javax.jcr.Session;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletContext;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.model.RepositoryUtils;

import org.junit.Test;

/**
 * A stored page is shown with its internal links naming the node they point to, its images
 * addressed at the server, other tags as they are, and each component div replaced by the
 * content of the printed page of its node.
 */
public class HtmlSubstituterTest {

    /**
     * Set by the servlet context proxy to the first argument of its latest call; the component
     * test reads it afterwards.
     */
    String forwardedTo;

    /**
     * Builds a single-interface proxy with the test's class loader.
     */
    protected Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, handler);
    }

    /**
     * A request to http://server:9090/nodes/registry/start with its attributes in a map.
     */
    protected HttpServletRequest request() {
        // Each request has its own attribute map; set, get and remove work on it, and all other
        // calls return null.
        final HashMap<String, Object> attributes = new HashMap<String, Object>();
        return (HttpServletRequest) proxy(HttpServletRequest.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                String name = method.getName();
                if (name.equals("getRequestURL")) {
                    return new StringBuffer("http://server:9090/nodes/registry/start");
                } else if (name.equals("getContextPath")) {
                    return "/nodes";
                } else if (name.equals("getServletPath")) {
                    return "/registry";
                } else if (name.equals("getAttributeNames")) {
                    return Collections.enumeration(attributes.keySet());
                } else if (name.equals("getAttribute")) {
                    return attributes.get(args[0]);
                } else if (name.equals("setAttribute")) {
                    attributes.put((String) args[0], args[1]);
                } else if (name.equals("removeAttribute")) {
                    attributes.remove(args[0]);
                }
                return null;
            }
        });
    }

    /**
     * A servlet whose request dispatcher renders every page as the given HTML.
     */
    protected HttpServlet servletRendering(final String html) {
        // forward writes the whole HTML into whatever response the caller passes it; include
        // writes nothing.
        final RequestDispatcher page = new RequestDispatcher() {
            public void forward(ServletRequest request, ServletResponse response) throws java.io.IOException {
                response.getOutputStream().write(html.getBytes());
            }

            public void include(ServletRequest request, ServletResponse response) {
            }
        };
        // Every call on the context records its first argument and returns the dispatcher, so
        // getRequestDispatcher(path) hands back the fixed page for any path.
        final ServletContext context = (ServletContext) proxy(ServletContext.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                forwardedTo = (String) args[0];
                return page;
            }
        });
        // Only getServletContext is overridden; the servlet is never initialized or asked to
        // serve.
        return new HttpServlet() {
            @Override
            public ServletContext getServletContext() {
                return context;
            }
        };
    }

    @Test
    public void internalLinkShowsNodeNameImageIsAddressedAtServerAndOtherTagsStay() throws Exception {
        RepositoryUtils.setRepositoryURL(request());
        // The node's name "Welcome" is expected to replace the link text "Old title".
        final SimpleNode welcome = new SimpleNode("Welcome");
        Session session = (Session) proxy(Session.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return method.getName().equals("getNodeByUUID") && "u-1".equals(args[0]) ? welcome : null;
            }
        });

        String page = "<div><p>See <a href=\"/nodes/registry?reference=u-1&propertyName=NAME\">Old title</a>, "
                + "<abbr title=\"HyperText Markup Language\">HTML</abbr> and "
                + "<a href=\"http://www.example.org/\">example</a>.</p>"
                + "<p><img src=\"/nodes/registry/pictures/logo.png\" alt=\"logo\"/></p></div>";

        // The internal link loses its propertyName parameter and shows the node name. The image
        // src gets the scheme, host and port in front. The abbr and the external link are
        // unchanged.
        assertEquals("<div><p>See <a href=\"/nodes/registry?reference=u-1\">Welcome</a>, "
                + "<abbr title=\"HyperText Markup Language\">HTML</abbr> and "
                + "<a href=\"http://www.example.org/\">example</a>.</p>"
                + "<p><img src=\"http://server:9090/nodes/registry/pictures/logo.png\" alt=\"logo\"/></p></div>",
                new HtmlSubstituter(session).substituteHyperlinks(page));
    }

    @Test
    public void componentDivShowsPrintedPageOfItsNode() throws Exception {
        // Every call on this response returns null.
        HttpServletResponse response = (HttpServletResponse) proxy(HttpServletResponse.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });
        HttpContext context = new HttpContext(
                servletRendering("<html><head><title>Box</title></head><body><div id=\"menu\">Menu</div>"
                        + "<div id=\"content\"><p>Boxed text</p></div></body></html>"),
                request(), response);

        // The component div names node u-2; its only content is a newline, which is replaced along
        // with the div.
        String page = "<div><p>Intro</p><div n-component-id=\"u-2\">\n</div><p>End</p></div>";

        // No session is needed for this pass. The div is replaced by the children of the rendered
        // page's content div, "<p>Boxed text</p>"; the menu, title and wrapper div are dropped.
        assertEquals("<div><p>Intro</p><p>Boxed text</p><p>End</p></div>",
                new HtmlSubstituter(null).substituteComponentPage(page, context));
        // The page was requested through the servlet path with ref set to the component's UUID and
        // mode=print.
        assertEquals("/registry?ref=u-2&mode=print", forwardedTo);
    }

    @Test
    public void brokenInternalLinkIsRemovedAndTextAfterItKept() throws Exception {
        RepositoryUtils.setRepositoryURL(request());
        // Every call returns null, so getNodeByUUID("gone") finds no node.
        Session session = (Session) proxy(Session.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return null;
            }
        });

        String page = "<p>See <a href=\"/nodes/registry?reference=gone&propertyName=NAME\">Old</a>, more.</p>";

        // The link element and its text "Old" are dropped, and the text after it stays in place.
        assertEquals("<p>See , more.</p>", new HtmlSubstituter(session).substituteHyperlinks(page));
    }
}
