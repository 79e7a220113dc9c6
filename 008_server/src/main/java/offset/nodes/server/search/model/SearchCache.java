/*
 * Per-session ring of ten search entries, each keyed by its slot index as a decimal string.
 * addSearch fills the first empty slot from the oldest pointer onward, then wraps around to the
 * start. When every slot is full it overwrites the oldest slot and moves the pointer on. getSearch
 * maps a key back to its slot.
 */
package offset.nodes.server.search.model;

import javax.servlet.http.HttpServletRequest;

/**
 * Search cache does not save results but rather QueryType + Query string.
 */
public class SearchCache {

    public static final int MAX_SEARCH_ENTRY = 10;
    public static final String ATT_SEARCH_CACHE = "searchCache";
    
    SearchEntry[] searches;
    /**
     * The slot to overwrite next once every slot holds a value. It moves only when an entry is
     * overwritten.
     */
    int oldest = 0;
    
    public SearchCache() {
        searches = new SearchEntry[MAX_SEARCH_ENTRY];
        for (int i=0; i<MAX_SEARCH_ENTRY; i++) {
            searches[i] = new SearchEntry();
        }
    }
    
    /**
     * The check is repeated under a class-wide lock, so concurrent requests in one session share a
     * single cache instead of each storing its own.
     */
    public static SearchCache getInstance(HttpServletRequest request) {

        SearchCache instance =
                (SearchCache)request.getSession().getAttribute(ATT_SEARCH_CACHE);

        if (instance == null) {
            synchronized (SearchCache.class) {

                instance =
                    (SearchCache)request.getSession().getAttribute(ATT_SEARCH_CACHE);

                if (instance == null) {
                    instance = new SearchCache();
                    request.getSession().setAttribute(ATT_SEARCH_CACHE, instance);
                }
            }
        }

        return instance;
    }

    /**
     * Gives null for keys that are not numbers or are out of range, e.g. "abc", "-1" or "10". Keys
     * "0" to "9" always give an entry, which may still have a null value.
     */
    public SearchEntry getSearch(String key) {

        int id;
        try {
            id = Integer.parseInt(key);
        } catch (NumberFormatException e) {
            return null;
        }

        if (id < 0 || id >= MAX_SEARCH_ENTRY) {
            return null;
        }
        
        return searches[id];
    }

    public synchronized String addSearch (SearchType type, String value) {

        // A slot whose value is null counts as free.
        for (int i=oldest; i<MAX_SEARCH_ENTRY; i++) {
            if (searches[i].getValue() == null) {
                searches[i].setType(type);
                searches[i].setValue(value);
                return new Integer(i).toString();
            }
        }

        for (int i=0; i<oldest; i++) {
            if (searches[i].getValue() == null) {
                searches[i].setType(type);
                searches[i].setValue(value);
                return new Integer(i).toString();
            }
        }

        // Example: with all ten slots full and oldest at 0, the eleventh search goes into slot 0
        // and returns "0", and oldest becomes 1.
        searches[oldest].setType(type);
        searches[oldest].setValue(value);

        String key = new Integer(oldest).toString();
        oldest = (oldest + 1) % MAX_SEARCH_ENTRY;

        return key;
    }
}
