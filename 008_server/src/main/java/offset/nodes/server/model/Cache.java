package offset.nodes.server.model;

import java.util.HashMap;

import javax.servlet.http.HttpSession;

/**
 * A simple cache system that allows to buffer objects.
 * 
 *
 */
public class Cache {

    /**
     * Shared by all sessions. Every read and write goes through the synchronized methods below,
     * which all lock on the Cache class.
     */
    static HashMap<String, CacheEntry> globalCaches = new HashMap<String, CacheEntry>();
    /**
     * Both timeouts are idle times in milliseconds: 10000 means ten seconds without any access.
     */
    static final long GLOBAL_INVALIDATION_TIME = 10000;
    static final long SESSION_INVALIDATION_TIME = 10000;
    static final String SESSION_CACHES = "sessionCaches";

    /**
     * Pairs a cached object with its idle timeout. modificationTime holds the last successful
     * access, not the creation time.
     */
    static class CacheEntry {

        Object cacheObject;
        long modificationTime;
        long invalidationTime;

        public CacheEntry(Object cacheObject, long invalidationTime) {
            this.cacheObject = cacheObject;
            this.invalidationTime = invalidationTime;
            this.modificationTime = System.currentTimeMillis();
        }

        public Object getCacheObject() {
            return cacheObject;
        }

        public void setCacheObject(Object cacheObject) {
            this.cacheObject = cacheObject;
        }

        public long getInvalidationTime() {
            return invalidationTime;
        }

        public void setInvalidationTime(long invalidationTime) {
            this.invalidationTime = invalidationTime;
        }

        public long getModificationTime() {
            return modificationTime;
        }

        public void setModificationTime(long modificationTime) {
            this.modificationTime = modificationTime;
        }

        /**
         * If it is valid, it also resets the modification date.
         * This way it extends its lifetime due to its access.
         * @return true if the entry has not expired.
         */
        protected boolean isValid() {
            long currentTime = System.currentTimeMillis();
            // The comparison is strict. An entry touched at 1000 with a timeout of 10000 is still
            // valid at 11000 and has expired at 11001.
            if ((currentTime - modificationTime) > invalidationTime) {
                return false;
            } else {
                // Each successful check restarts the idle period, so an object that is read often
                // never expires.
                modificationTime = currentTime;
                return true;
            }
        }
    }

    /**
     * Synchronized so that two concurrent requests in one session cannot each create a map and
     * have one overwrite the other.
     */
    protected synchronized static HashMap<String, CacheEntry> getCaches(HttpSession session) {
        HashMap<String, CacheEntry> caches = (HashMap<String, CacheEntry>) session.getAttribute(SESSION_CACHES);
        if (caches == null) {
            caches = new HashMap<String, CacheEntry>();
            session.setAttribute(SESSION_CACHES, caches);
        }
        return caches;
    }

    /**
     * Returns a cached object.
     * 
     *
     * @param session session to test whether this object is cached.
     * @param name name of the cache object.
     * @param cacheObjectFactory a factory that creates an object if it is not in the cache.
     * @return a cached object
     */
    public static Object getObject(HttpSession session, String name, CacheObjectFactory cacheObjectFactory) {
        return getObject(getCaches(session), name, SESSION_INVALIDATION_TIME, cacheObjectFactory);
    }

    /**
     * Returns a cached object.
     * 
     *
     * @param name name of the cache object.
     * @param cacheObjectFactory a factory that creates an object if it is not in the cache.
     * @return a cached object
     */
    public static Object getObject(String name, CacheObjectFactory cacheObjectFactory) {
        return getObject(globalCaches, name, GLOBAL_INVALIDATION_TIME, cacheObjectFactory);
    }

    /**
     * This overload always uses the global timeout, even when given a session map.
     */
    protected static Object getObject(HashMap<String, CacheEntry> caches, String name, CacheObjectFactory cacheObjectFactory) {
        return getObject(caches, name, GLOBAL_INVALIDATION_TIME, cacheObjectFactory);
    }

    /**
     * Returns a cached object.
     * 
     *
     * @param session session to test whether this object is cached.
     * @param name name of the cache object.
     * @param invalidationTime the time in milliseconds without access after which the cache of the object will be invalidated.
     * @param cacheObjectFactory a factory that creates an object if it is not in the cache.
     * @return a cached object
     */
    public static Object getObject(HttpSession session, String name, long invalidationTime, CacheObjectFactory cacheObjectFactory) {
        return getObject(getCaches(session), name, invalidationTime, cacheObjectFactory);
    }

    /**
     * Returns a cached object.
     * 
     *
     * @param name name of the cache object.
     * @param invalidationTime the time in milliseconds without access after which the cache of the object will be invalidated.
     * @param cacheObjectFactory a factory that creates an object if it is not in the cache.
     * @return a cached object
     */
    public static Object getObject(String name, long invalidationTime, CacheObjectFactory cacheObjectFactory) {
        return getObject(globalCaches, name, invalidationTime, cacheObjectFactory);
    }

    /**
     * The factory runs while holding the class-wide lock, so a slow factory blocks every cache
     * call. A valid entry keeps the timeout it was created with, whatever invalidationTime is
     * passed now.
     */
    protected synchronized static Object getObject(HashMap<String, CacheEntry> caches, String name, long invalidationTime, CacheObjectFactory cacheObjectFactory) {
        CacheEntry entry = caches.get(name);
        if (entry != null) {
            if (!entry.isValid()) {
                entry = null;
            }
        }
        if (entry == null) {
            // If the factory throws, nothing is stored and an expired entry stays in the map. A
            // null result is cached like any other value.
            entry = new CacheEntry(cacheObjectFactory.createCacheObject(), invalidationTime);
            caches.put(name, entry);
        }

        return entry.getCacheObject();
    }

    /**
     * Invalidates the cache of an object in the session cache.
     * 
     *
     * @param session session.
     * @param name cache object name.
     */
    public static void invalidate(HttpSession session, String name) {
        invalidate(getCaches(session), name);
    }

    /**
     * Invalidates the cache of an object in the global cache.
     * 
     *
     * @param name cache object name.
     */
    public static void invalidate(String name) {
        invalidate(globalCaches, name);
    }

    protected synchronized static void invalidate(HashMap<String, CacheEntry> caches, String name) {
        // Removing a name that is not cached does nothing.
        caches.remove(name);
    }
}
