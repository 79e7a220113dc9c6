package offset.nodes.server.virtual.model.sax;

import offset.nodes.server.html.model.HttpContext;

/**
 * Holds the HTTP context of the transformation running in the current thread, so that code
 * called during a style sheet transformation can reach the current request.
 */
public class TransformerUtils {

    /**
     * One instance per process; the per-thread state lives only in the ThreadLocal.
     */
    static TransformerUtils instance = new TransformerUtils();

    /**
     * The context is kept per thread, because concurrent requests transform at the same time.
     */
    ThreadLocal<HttpContext> context = new ThreadLocal<HttpContext>();

    protected TransformerUtils() {
    }

    public static TransformerUtils getInstance() {
        return instance;
    }

    /**
     * Set the context of the current thread's transformation; null removes it.
     *
     * @param context the HTTP context, or null
     */
    public void setContext(HttpContext context) {
        if (context == null) {
            // Removing the entry, rather than setting null, leaves a pooled thread holding no
            // context after its request.
            this.context.remove();
        } else {
            this.context.set(context);
        }
    }

    public HttpContext getContext() {
        // Null on a thread with no context set.
        return context.get();
    }
}
