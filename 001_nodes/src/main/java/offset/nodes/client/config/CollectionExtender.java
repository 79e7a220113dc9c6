/*
 * Spring bean that, once its properties are set, merges additionalElements into the collection
 * supplied by the subclass. Elements that implement PositionableAdditionalElement are placed just
 * before the first existing element equal to their insertBefore value; all others go at the end.
 */
package offset.nodes.client.config;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.springframework.beans.factory.InitializingBean;

public abstract class CollectionExtender implements InitializingBean {

    /**
     * Held only for subclasses and bean configuration; the merge itself does not read it.
     */
    Object container;
    
    Collection additionalElements;

    public void setContainer(Object container) {
        this.container = container;
    }

    public Object getContainer() {
        return container;
    }

    public Collection getAdditionalElements() {
        return additionalElements;
    }

    public void setAdditionalElements(Collection additionalElements) {
        this.additionalElements = additionalElements;
    }

    /**
     * Example: collection [A, B], additional [X before B, Y]; A is copied, then X and B; the
     * collection is emptied and refilled as [A, X, B], then Y is appended, giving [A, X, B, Y].
     * getCollection must return the same modifiable collection on every call, and both iterators
     * must support remove.
     */
    protected void insertElements() {
        ArrayList collectionElements = new ArrayList();
        for (Iterator collectionIterator = getCollection().iterator(); collectionIterator.hasNext();) {
            Object collectionElement = collectionIterator.next();
            for (Iterator additionalElementIterator = additionalElements.iterator(); additionalElementIterator.hasNext();) {
                Object additionalElement = additionalElementIterator.next();
                if(additionalElement instanceof PositionableAdditionalElement) {
                    if(collectionElement.equals(((PositionableAdditionalElement)additionalElement).getInsertBefore())) {
                        collectionElements.add(additionalElement);
                        // Removing X from additionalElements keeps it from being appended again at
                        // the end; a positionable element whose target is never found stays and is
                        // appended.
                        additionalElementIterator.remove();
                    }
                }
            }
            collectionElements.add(collectionElement);
            collectionIterator.remove();
        }
        getCollection().addAll(collectionElements);
        // Appends whatever additional elements were not placed before a match.
        getCollection().addAll(additionalElements);
    }

    public abstract Collection getCollection();

    /**
     * Spring calls this after injecting container and additionalElements, so the merge runs once
     * at bean creation.
     */
    public void afterPropertiesSet() throws Exception {
        insertElements();
    }

}
