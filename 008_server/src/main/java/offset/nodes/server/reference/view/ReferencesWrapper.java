/*
 * ObjectWrapper that tells the list code three things: a PropertyIterator is a container, each
 * Property in it is an item, and each item is wrapped as a ReferenceWrapper.
 */
package offset.nodes.server.reference.view;

import javax.jcr.Property;
import javax.jcr.PropertyIterator;

import offset.nodes.server.view.list.ObjectWrapper;

public class ReferencesWrapper implements ObjectWrapper {

    public int getTotalSize(Object o) {
        // The long size is narrowed to int, and JCR returns -1 when the size is not known.
        return (int)((PropertyIterator)o).getSize();
    }

    public boolean isWrappedObject(Object o) {
        return o instanceof Property;
    }

    public boolean isWrappedObjectContainer(Object o) {
        return o instanceof PropertyIterator;
    }

    public Object wrapObject(Object o) {
        return new ReferenceWrapper((Property)o);
    }



}
