/*
 * View bean that supplies a list manager for the properties that reference a repository node. The
 * node comes from the request's dispatch attribute when there is one, and otherwise from the
 * current path looked up in the repository model. With neither, a BeforeUpdateModelListManager is
 * used. getReferenceManager runs init again on every call.
 */
package offset.nodes.server.reference.view;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.list.BeforeUpdateModelListManager;
import offset.nodes.server.view.list.ListManager;

public class ReferenceBean {

    Node node;
    protected ListManager referenceManager;

    protected void init() throws RepositoryException {

        DispatchAttribute att = (DispatchAttribute)FacesUtils.getRequest().getAttribute("attributeDispatch");

        if (att == null) {

            String path = FacesUtils.getPath();

            if (path == null) {
                referenceManager = new BeforeUpdateModelListManager();
                return;
            }

            // In the path case the node and its manager are built only once per bean instance, so
            // later calls keep them even if the path differs.
            if (node == null) {
                node = RepositoryUtils.getRepositoryModel().getNode(path);
                referenceManager = new ReferenceListManager(node);
            }

            return;
        }

        // A dispatch attribute takes precedence and replaces both node and manager on every call.
        node = att.getNode();
        referenceManager = new ReferenceListManager(node);

    }

    public ListManager getReferenceManager() throws RepositoryException {
        init();
        return referenceManager;
    }


}
