/*
 * Presents a collection as a JCR NodeIterator by wrapping its Iterator. The size is taken once at
 * construction, and position and skip are not supported.
 */
package offset.nodes.client.virtual.model.jcr;

import java.util.Collection;
import java.util.Iterator;

import javax.jcr.Node;
import javax.jcr.NodeIterator;

/**
 * A node iterator to hide a collection
 *
 */
public class SimpleNodeIterator implements NodeIterator {

    Iterator iterator;
    int size;

    public SimpleNodeIterator(Collection nodes) {
        iterator = nodes.iterator();
        size = nodes.size();
    }

    /**
     * The cast requires every element to be a SimpleNode; any other element throws
     * ClassCastException.
     */
    public Node nextNode() {
        return (SimpleNode) iterator.next();
    }

    public long getPosition() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public long getSize() {
        return size;
    }

    public void skip(long arg0) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return iterator.next();
    }

    /**
     * Removal goes to the underlying collection, while getSize keeps reporting the count taken at
     * construction.
     */
    public void remove() {
        iterator.remove();
    }
}
