/*
 * Static helpers for JSF pages: URL prefixes from a request, the current request, session and
 * attributes, beans resolved through EL, and a page refresh. refresh builds a second faces context
 * for the same request and response and makes it current. It then dispatches to the registry path
 * of the current node and restores the first context, whose response is marked complete. A request
 * attribute set during the dispatch stops a nested refresh from starting again.
 */
package offset.nodes.server.view;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.el.ELContext;
import javax.el.ExpressionFactory;
import javax.el.MethodExpression;
import javax.el.ValueExpression;
import javax.faces.FactoryFinder;
import javax.faces.application.Application;
import javax.faces.component.UIViewRoot;
import javax.faces.context.FacesContext;
import javax.faces.context.FacesContextFactory;
import javax.faces.lifecycle.Lifecycle;
import javax.faces.lifecycle.LifecycleFactory;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * Faces Utility class
 */
public class FacesUtils {

    public static final String SEPARATOR= "/";
    public static final String IN_REFRESH= "inRefresh";

    /**
     * Keeps the URL up to and including the first path segment. For a URL whose path is
     * /app/registry/x the segment is app, and the result ends with /app. A path with no further
     * slash uses the whole path as the segment. A malformed URL is logged and gives null.
     */
    public static String getContextPath(String url) {
        try {
            URL u = new URL(url);
            String path= u.getPath().substring(1);
            String context= null;
            if (path.indexOf(SEPARATOR)>0) {
               context= path.substring(0, path.indexOf(SEPARATOR));
            } else {
                context= path;
            }
            // Cuts the original string rather than rebuilding it, so scheme, host and port stay as
            // given.
            return url.substring(0, url.indexOf(context)+context.length());
        } catch (MalformedURLException ex) {
            Logger.getLogger(FacesUtils.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
    }

    public static String getContextPath(HttpServletRequest request) {
        return getContextPath(request.getRequestURL().toString());
    }

    /**
     * The context prefix plus a slash and the mapping; a prefix ending in /app and the mapping
     * registry give a result ending in /app/registry.
     */
    public static String getServletPath(String url, String servletMapping) {
        return getContextPath(url) +SEPARATOR +servletMapping;
    }

    public static String getContextPath() {
        return getContextPath((HttpServletRequest)FacesContext.getCurrentInstance().getExternalContext().getRequest());
    }

    public static String getDialogPath() {
        return getContextPath() +SEPARATOR +"dialog";
    }

    public static String getRepositoryPath() {
        return getContextPath() +SEPARATOR +"registry";
    }

    public static HttpServletRequest getRequest() {
        return (HttpServletRequest) FacesContext.getCurrentInstance().getExternalContext().getRequest();
    }

    public static HttpSession getSession() {
        return getRequest().getSession();
    }

    /**
     * Looks in the request map first, so a request attribute hides a session attribute of the same
     * name. Returns null when neither map holds the name.
     */
    public static Object getAttribute(String name) {
        Object result = FacesContext.getCurrentInstance().getExternalContext().getRequestMap().get(name);
        if (result != null) {
            return result;
        }
        return FacesContext.getCurrentInstance().getExternalContext().getSessionMap().get(name);
    }

    /**
     * Beans are found under their simple class name, as in FacesConstants.BEAN_PATH. The name is
     * resolved through EL, so a managed bean the page has not used yet is created.
     */
    public static Object getBean(Class beanClass) {
        return createValueExpression("#{" + beanClass.getSimpleName() + "}", beanClass)
            .getValue(FacesContext.getCurrentInstance().getELContext());
    }

    public static ValueExpression createValueExpression(String valueExpression, Class<?> valueType) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        Application application = facesContext.getApplication();
        ExpressionFactory expressionFactory = application.getExpressionFactory();
        ELContext elContext = facesContext.getELContext();
        return expressionFactory.createValueExpression(elContext, valueExpression, valueType);
    }

    private static MethodExpression createMethodExpression(String actionExpression,
            Class<?> returnType, Class[] parameters) {
        FacesContext facesContext = FacesContext.getCurrentInstance();
        ExpressionFactory expressionFactory = facesContext.getApplication().
            getExpressionFactory();
        ELContext elContext = facesContext.getELContext();
        return expressionFactory.createMethodExpression(elContext, actionExpression,
            returnType, parameters);
    }

    /**
     * PathBean.getPath reruns its init, so the path follows the current request's dispatch
     * attribute when one is set.
     */
    public static String getPath() throws RepositoryException {
        return ((PathBean) FacesUtils.getBean(PathBean.class)).getPath();
    }

    public static void refresh() throws RepositoryException,IOException  {
        // This attribute is set on the request during the dispatch below, so a refresh started
        // while the dispatched page renders returns at once instead of dispatching again.
        if (FacesUtils.getAttribute(IN_REFRESH) != null) {
            return;
        }
        // The path is read before the context is swapped, while the original context is still
        // current.
        String path = FacesUtils.getPath();
        FacesContext oldContext = FacesContext.getCurrentInstance();
        FacesContext facesContext = newFacesContext( (HttpServletRequest) oldContext.getExternalContext().getRequest(), (HttpServletResponse) oldContext.getExternalContext().getResponse());
        InnerFacesContext.setFacesContextAsCurrentInstance(facesContext);
        // This must follow the context swap, since getRequest reads the current context, and the
        // new context was built on the same request.
        FacesUtils.getRequest().setAttribute(IN_REFRESH, Boolean.TRUE.toString());
        FacesContext.getCurrentInstance().getExternalContext().dispatch("../../registry" +path);
        // Marks the original response complete so the outer faces lifecycle does not render it
        // again after the dispatch has written the page.
        oldContext.responseComplete();
        InnerFacesContext.setFacesContextAsCurrentInstance(oldContext);
    }

    /**
     * Subclassing FacesContext gives access to its protected static setCurrentInstance.
     */
    private abstract static class InnerFacesContext extends FacesContext {

        protected static void setFacesContextAsCurrentInstance(FacesContext facesContext) {
            FacesContext.setCurrentInstance(facesContext);
        }
    }

   /**
    * Creates a new faces context for the given request and response, showing the view id of the current context
    */
    private static FacesContext newFacesContext (HttpServletRequest request, HttpServletResponse response) {
        FacesContext oldContext = FacesContext.getCurrentInstance();
        FacesContextFactory contextFactory = (FacesContextFactory) FactoryFinder.getFactory("javax.faces.context.FacesContextFactory");
        LifecycleFactory lifecycleFactory = (LifecycleFactory) FactoryFinder.getFactory("javax.faces.lifecycle.LifecycleFactory");
        Lifecycle lifecycle = lifecycleFactory.getLifecycle("DEFAULT");
        FacesContext context = contextFactory.getFacesContext (oldContext.getExternalContext().getContext(), request, response, lifecycle);
        // A fresh view with the old view id, so the new context points at the same page.
        UIViewRoot view = context.getApplication().getViewHandler().createView(context, oldContext.getViewRoot().getViewId());
        context.setViewRoot (view);
        return context;
  }

}
