/*
 * Tracks the repository node a dispatched request points to, with its name and neighbouring
 * siblings. Most getters rerun init, which reads the current request's dispatch attribute. When
 * that attribute is present, init resolves the path, the node, and the previous and next child of
 * the node's parent. Without it, values from an earlier call stay. The bean also keeps a goto
 * applet model, hidden until renderGoto shows it and refreshes the page.
 */
package offset.nodes.server.view;

import java.io.IOException;

import javax.faces.event.ActionEvent;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;

import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.view.component.applet.AppletModel;

/**
 * Bean for content
 */
public class PathBean extends ContainerBean {

    String path;
    Node node= null;
    Node previousSibling= null;
    Node nextSibling= null;

public PathBean() {
    // ContainerBean's constructor has already called initComponents, so this call puts a new
    // hidden goto model in place of the first.
    initComponents();
}

    protected void init() throws RepositoryException {
        DispatchAttribute att = (DispatchAttribute) FacesUtils.getRequest().getAttribute("attributeDispatch");
        if (att == null) {
            return;
        }
        path = att.getPath();
        if (path != null) {
            node = RepositoryUtils.getRepositoryModel().getNode(path);
        }
        // Depth 0 is the root, which has no parent and so no siblings.
        if ( (node != null) && (node.getDepth() > 0)) {
            Node parent = node.getParent();
            Node child = null;
            previousSibling = null;
            nextSibling = null;
            NodeIterator i = parent.getNodes();
            // Each child before the match is stored in previousSibling, so it ends up holding the
            // one directly before the node. The iterator then stands just after the node, which
            // gives nextSibling.
            while (i.hasNext()) {
                child = i.nextNode();
                if (child.isSame(node)) {
                break;
                } else {
                previousSibling = child;
                }
            }
            if (i.hasNext()) {
                nextSibling = i.nextNode();
            }
        }
    }

    protected void initComponents() {
        AppletModel newModel = new AppletModel();
        newModel.setRendered(false);
        getComponents().put("goto", newModel);
    }

    public void renderGoto(ActionEvent e) throws RepositoryException, IOException {
        AppletModel appletModel = (AppletModel) getComponents().get("goto");
        appletModel.setRendered(true);
        FacesUtils.refresh();
    }




    public String getPath() throws RepositoryException {
        init();
        return path;
    }

    public void setPath(String newPath) {
        path = newPath;
    }

    public String getName() throws RepositoryException {
        init();
        if (path == null) {
            return "";
        } else if (path.length() == 0) {
            return "jcr:root";
        } else {
            // For example the path /a/My+Page gives My Page. A path without a slash is returned as
            // it is, without replacing plus signs.
            int nameStart = path.lastIndexOf("/");
            if(nameStart < 0) {
                return path;
            }
            return path.substring(nameStart+1).replaceAll("\\+", " ");
        }
    }

    public boolean isPreviousSiblingExisting() throws RepositoryException {
        init();
        return (previousSibling != null);
    }

    public boolean isNextSiblingExisting() throws RepositoryException {
        init();
        return (nextSibling != null);
    }

    public String getPreviousSiblingsPath() throws RepositoryException {
        // Does not call init, so it uses the sibling found by the last init, such as the one run
        // by isPreviousSiblingExisting.
        if (previousSibling == null) {
            return "";
        } else {
            return previousSibling.getPath();
        }
    }

    public String getNextSiblingsPath() throws RepositoryException {
        if (nextSibling == null) {
            return "";
        } else {
            return nextSibling.getPath();
        }
    }
}
