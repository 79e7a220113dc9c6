/*
 * Supplies a page with the list manager for a node's versions. Each getVersionManager call reruns
 * init, which takes the node from the request's dispatch attribute when there is one, else from
 * the path bean's current path. With neither, a BeforeUpdateModelListManager is used instead of a
 * version list.
 */
package offset.nodes.server.version.view;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.list.BeforeUpdateModelListManager;
import offset.nodes.server.view.list.ListManager;

/**
 * Version list of a node
 */
public class VersionBean {

    Node node;
    protected ListManager versionManager;

public VersionBean() {
}

    protected void init() throws RepositoryException {
        DispatchAttribute att = (DispatchAttribute) FacesUtils.getRequest().getAttribute("attributeDispatch");
        if (att == null) {
            String path = FacesUtils.getPath();
            if (path == null) {
            versionManager = new BeforeUpdateModelListManager();
            return;
            }
        // Without a dispatch attribute the node is looked up only once; later calls keep the
        // earlier node and its manager.
        if (node == null) {
            node = RepositoryUtils.getRepositoryModel().getNode(path);
            versionManager = new VersionListManager(node);
        }
        } else {
        node = att.getNode();
        versionManager = new VersionListManager(node);
        }
    }

public ListManager getVersionManager() throws RepositoryException {
    init();
    return versionManager;
}
}
