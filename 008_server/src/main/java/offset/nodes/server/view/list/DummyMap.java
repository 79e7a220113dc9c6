package offset.nodes.server.view.list;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.Set;

/**
 * An empty, read-only map. Subclasses override get to compute values by key, so a view can look
 * them up with map syntax.
 */
public class DummyMap extends AbstractMap {

    public DummyMap() {
    }

    /**
     * An empty entry set gives size 0 and containsKey false, even where get is overridden.
     */
    public Set entrySet() {
        return Collections.emptySet();
    }
}
