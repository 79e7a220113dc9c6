/*
 * Supplies the value that Cache stores when a name is missing or expired.
 */
package offset.nodes.server.model;

public interface CacheObjectFactory {
    public Object createCacheObject();
}
