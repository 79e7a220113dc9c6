package offset.nodes.server.version.model;

import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

/**
 * Iterates the children of a frozen node and presents each of them as a plain node, the same way
 * FrozenNode.getNode does: a frozen child is wrapped directly, a versioned child is resolved to the
 * frozen node of the child version that belongs to the parent version.
 */
public class FrozenNodeNodeIterator implements NodeIterator {

    NodeIterator iterator;

    public FrozenNodeNodeIterator(NodeIterator iterator) {
        this.iterator = iterator;
    }

    /**
     * A repository failure is logged and reported as NoSuchElementException.
     */
    public Node nextNode() {
        try {
            Node child = iterator.nextNode();
            if (child.isNodeType("nt:frozenNode")) {
                return new FrozenNode(child);
            }
            if (child.isNodeType("nt:versionedChild")) {
                // The versioned child is resolved through a VersionModel on its own session. Its
                // parent and name are passed along with the resolved frozen node.
                return new FrozenNode(new VersionModel(child.getSession()).getFrozenNode(child), child.getParent(), child.getName());
            }
            // Any other child is returned unwrapped.
            return child;
        } catch (RepositoryException ex) {
            Logger.getLogger(FrozenNodeNodeIterator.class.getName()).log(Level.SEVERE, null, ex);
            // The cause is only logged, not attached. The underlying iterator has already moved
            // past the failed child.
            throw new NoSuchElementException();
        }
    }

    /**
     * Skipped children are never resolved. Size and position are those of the underlying iterator.
     */
    public void skip(long skipNum) {
        iterator.skip(skipNum);
    }

    public long getSize() {
        return iterator.getSize();
    }

    public long getPosition() {
        return iterator.getPosition();
    }

    public boolean hasNext() {
        return iterator.hasNext();
    }

    public Object next() {
        return nextNode();
    }

    public void remove() {
        // Children cannot be removed through this iterator.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
