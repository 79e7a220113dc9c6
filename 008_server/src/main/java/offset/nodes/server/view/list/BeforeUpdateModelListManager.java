package offset.nodes.server.view.list;

import java.util.Collections;
import java.util.List;

/**
 * Stands in for a list manager while no path, and therefore no node, is known yet, e.g. during
 * the update model phase of a postback. The list is empty, and the page start set from the
 * request is only kept, not applied to any list.
 */
public class BeforeUpdateModelListManager implements ListManager {

    /**
     * One empty list serves every call, so getResult and every pager see the same result.
     */
    IteratorList result = new IteratorList(Collections.emptyList().iterator());

    int pageStart = 0;

    public BeforeUpdateModelListManager() {
    }

    public Pager getPager() {
        // A new pager over the empty list on each call.
        return new ListPager(result);
    }

    public List getResult() {
        return result;
    }

    public boolean isNotEmpty() {
        return false;
    }

    public void setPageStart(int pageStart) {
        // Not checked; a negative value is kept as given.
        this.pageStart = pageStart;
    }

    public int getPageStart() {
        return pageStart;
    }
}
