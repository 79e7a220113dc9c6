/*
 * Lists all versions of a node for paging. The constructor reads the version history once and
 * hands it to an IteratorList with a VersionsWrapper, so the list reflects the history as it was
 * at construction time.
 */
package offset.nodes.server.version.view;

import java.util.Collections;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.view.list.AbstractListManager;
import offset.nodes.server.view.list.IteratorList;
import offset.nodes.server.view.list.ListManager;
import offset.nodes.server.view.list.ListPager;
import offset.nodes.server.view.list.PageableList;
import offset.nodes.server.view.list.Pager;

/**
 * Manager for a versions list
 */
public class VersionListManager extends AbstractListManager implements ListManager {

    Node node;
    List result;

    public VersionListManager(Node node) throws RepositoryException {
        this.node= node;
        // Nodes without the nodes:versionable type get an empty list, so isNotEmpty returns false
        // for them.
        if (node.isNodeType("nodes:versionable")) {
            result= new IteratorList(node.getVersionHistory().getAllVersions(), new VersionsWrapper());
        } else {
            result= new IteratorList(Collections.EMPTY_LIST.iterator());
        }
    }

    @Override
    public boolean isNotEmpty() {
        return getResult().size()>0;
    }

    @Override
    public Pager getPager() {
        // The cast requires the result list to be a PageableList.
        return new ListPager((PageableList) getResult());
    }

    @Override
    public List getResult() {
        return result;
    }
}
