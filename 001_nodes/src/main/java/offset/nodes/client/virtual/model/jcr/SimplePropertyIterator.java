/*
 * Presents a collection as a JCR PropertyIterator by wrapping its Iterator. The size is taken once
 * at construction, and position and skip are not supported.
 */
package offset.nodes.client.virtual.model.jcr;

import java.util.Collection;
import java.util.Iterator;

import javax.jcr.Property;
import javax.jcr.PropertyIterator;

/**
 * A property iterator to hide a collection
 *
 */
public class SimplePropertyIterator implements PropertyIterator {

    Iterator iterator;
    int size;

    public SimplePropertyIterator(Collection properties) {
        iterator = properties.iterator();
        size = properties.size();
    }

    /**
     * Each element must be a Property; any other element throws ClassCastException.
     */
    public Property nextProperty() {
        return (Property) iterator.next();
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
