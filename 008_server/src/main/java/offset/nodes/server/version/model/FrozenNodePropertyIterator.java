package offset.nodes.server.version.model;

import java.util.HashSet;
import java.util.NoSuchElementException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;

/**
 * Hides the version bookkeeping properties (jcr:frozenPrimaryType, jcr:frozenUuid, jcr:predecessors) of a frozen node
 */
public class FrozenNodePropertyIterator implements PropertyIterator {

    /**
     * Names of the frozen-node properties that nextProperty skips, that getSize subtracts as a
     * fixed count of three and that hasNext subtracts less those already passed.
     */
    static final HashSet<String> ignoredProperties = new HashSet();

    static {
        ignoredProperties.add("jcr:frozenPrimaryType");
        ignoredProperties.add("jcr:frozenUuid");
        ignoredProperties.add("jcr:predecessors");
    }

    PropertyIterator iterator;
    /**
     * Number of properties skipped so far, so that getPosition counts only the properties handed
     * out.
     */
    int ignored = 0;

    public FrozenNodePropertyIterator(PropertyIterator iterator) {
        this.iterator = iterator;
    }

    public void skip(long skipNum) {
        iterator.skip(skipNum);
    }

    public long getSize() {
        // Assumes all three ignored properties are present; with 10 underlying properties the size
        // reported is 7.
        return iterator.getSize() - ignoredProperties.size();
    }

    public long getPosition() {
        return iterator.getPosition() - ignored;
    }

    /**
     * Skips over ignored properties until a visible one is found; a repository failure is logged
     * and reported as NoSuchElementException.
     */
    public Property nextProperty() {
        try {
            Property property = iterator.nextProperty();
            while (ignoredProperties.contains(property.getName())) {
                ignored++;
                property = iterator.nextProperty();
            }
            return property;
        } catch (RepositoryException ex) {
            Logger.getLogger(FrozenNodePropertyIterator.class.getName()).log(Level.SEVERE, null, ex);
            throw new NoSuchElementException();
        }
    }

    public boolean hasNext() {
        // Subtracts the ignored properties not yet passed from the remaining count.
        return iterator.getSize() - iterator.getPosition() - (ignoredProperties.size() - ignored) > 0;
    }

    public Object next() {
        return nextProperty();
    }

    public void remove() {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
