package offset.nodes.server.search.view;

/**
 * List manager of the search page while the search key is not yet known: on a postback JSF applies
 * the posted page start before the key. It has no query, so its result is empty; the page start is
 * accepted and dropped.
 */
public class BeforeUpdateModelQueryListManager extends QueryListManager {

    public BeforeUpdateModelQueryListManager() {
        super();
    }

    @Override
    public void setPageStart(int pageStart) {
    }

    @Override
    public int getPageStart() {
        // Always the first page.
        return 0;
    }
}
