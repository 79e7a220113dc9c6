package offset.nodes.server.view.component.applet;

import javax.servlet.ServletContext;

import org.springframework.web.context.WebApplicationContext;
import org.springframework.web.context.support.WebApplicationContextUtils;

/**
 * Singleton which defines the WebApplicationContext.
 */
public class NodesContext
{
    static NodesContext instance = null;

    /**
     * Returns singleton instance
     * @return NodesContext
     */
    public static NodesContext getInstance()
    {
        // Lazy creation is unsynchronized; concurrent first calls may create more than one
        // instance, which is harmless since it holds no state.
        if (instance == null) {
            instance = new NodesContext();
        }
        return instance;
    }

    /**
     * Retrieves WebApplicationContext in externalContext.
     *
     * @param externalContext
     * @return WebApplicationContext defined by Spring
     */
    public WebApplicationContext getContext(ServletContext externalContext)
    {
        // Throws IllegalStateException when no Spring root context is registered in the servlet
        // context.
        return WebApplicationContextUtils.getRequiredWebApplicationContext(externalContext);
    }
}
