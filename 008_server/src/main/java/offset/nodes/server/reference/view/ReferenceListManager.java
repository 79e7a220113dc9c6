/*
 * List manager over the properties that reference one node. The constructor reads
 * node.getReferences() once and wraps it in an IteratorList, which uses ReferencesWrapper to turn
 * each Property into a ReferenceWrapper. Size, pager and result all work from that single list.
 */
package offset.nodes.server.reference.view;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.view.list.AbstractListManager;
import offset.nodes.server.view.list.IteratorList;
import offset.nodes.server.view.list.ListManager;
import offset.nodes.server.view.list.ListPager;
import offset.nodes.server.view.list.PageableList;
import offset.nodes.server.view.list.Pager;

public class ReferenceListManager extends AbstractListManager implements ListManager {

    Node node;
    List result;

    public ReferenceListManager(Node node) throws RepositoryException {
        this.node = node;
        // The reference iterator is obtained only here, so a new manager is needed to pick up a
        // different set of references.
        result = new IteratorList(node.getReferences(), new ReferencesWrapper());
    }



    public boolean isNotEmpty() {
        // True as soon as at least one referencing property is in the list.
        return getResult().size() > 0;
    }

    public Pager getPager() {
        return new ListPager((PageableList)getResult());
    }

    public List getResult() {
        return result;
    }

}
