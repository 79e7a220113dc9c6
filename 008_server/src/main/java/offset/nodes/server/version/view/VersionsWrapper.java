/*
 * Marks VersionIterator objects as containers and Version objects as items. Each item is wrapped
 * in a VersionWrapper, and the container's total size is taken from getSize.
 */
package offset.nodes.server.version.view;

import javax.jcr.version.Version;
import javax.jcr.version.VersionIterator;

import offset.nodes.server.view.list.ObjectWrapper;

/**
 * Wraps the versions of a version iterator
 */
public class VersionsWrapper implements ObjectWrapper {

public VersionsWrapper() {
}

    public int getTotalSize(Object object) {
        // getSize returns a long, which is narrowed to int here.
        return (int) (((VersionIterator) object).getSize());
    }

    public boolean isWrappedObject(Object unknown) {
        return unknown instanceof Version;
    }

    public boolean isWrappedObjectContainer(Object unknown) {
        return unknown instanceof VersionIterator;
    }

    public Object wrapObject(Object unknown) {
        return new VersionWrapper( (Version) unknown );
    }
}
