package offset.nodes.server.view.list;

import java.util.AbstractList;

/**
 * Base for read-only list views that supply only get and size; every other list operation is
 * derived from those two, and modifications are not supported.
 */
public abstract class DummyList extends AbstractList {
}
