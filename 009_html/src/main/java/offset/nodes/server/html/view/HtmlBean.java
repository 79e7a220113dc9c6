/*
 * Backs a JSF page that shows one HTML repository node: init fills path, node and content either
 * from an HtmlAttribute put on the request or, without one, from the current request path via
 * PageModel. The getters call init on every access, and the action methods return navigation
 * outcomes, two of them first putting a DispatchAttribute for the current path on the request.
 */
package offset.nodes.server.html.view;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.faces.event.ActionEvent;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.controller.EditorAttribute;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.html.controller.HtmlAttribute;
import offset.nodes.server.html.model.PageModel;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.view.ContainerBean;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.component.applet.AppletModel;

public class HtmlBean extends ContainerBean {
    String path;
    Node node;
    InputStream content;

    /**
     * Registers the exportBook applet as hidden; renderExportBook depends on this entry existing.
     */
    protected void initComponents() {
        AppletModel exportBookModel = new AppletModel();
        exportBookModel.setRendered(false);
        getComponents().put("exportBook", exportBookModel);
    }

    public void renderExportBook(ActionEvent e) throws RepositoryException, IOException {
        AppletModel appletModel = (AppletModel)getComponents().get("exportBook");
        appletModel.setRendered(true);
    }


    protected void init() throws RepositoryException {
        // Without the attribute, node and content are loaded only while node is still null, and
        // initComponents is not run on this path.
        HtmlAttribute att = (HtmlAttribute)FacesUtils.getRequest().getAttribute("htmlAttribute");
        if (att == null) {
            path = FacesUtils.getPath();

            if (node == null) {
                node = RepositoryUtils.getRepositoryModel().getNode(path);
                content = new PageModel(RepositoryUtils.getRepositorySession()).getDownloadInfo(node).getInput();
            }

            return;
        }


        // With the attribute, every init call overwrites all three fields and puts a fresh hidden
        // exportBook entry in place of the old one.
        this.path =  att.getPath();
        this.node = att.getNode();
        this.content = att.getDownloadAttribute().getInput();

        initComponents();
    }

    public String edit() {
        return "edit";
    }

    public String print() {
        return "print";
    }

    public String version() throws RepositoryException {
        DispatchAttribute dispatchInfo = new DispatchAttribute();
        dispatchInfo.setPath(FacesUtils.getPath());
        dispatchInfo.setNode(RepositoryUtils.getRepositoryModel().getNode(dispatchInfo.getPath()));
        // The node for the versions outcome is handed over in the "attributeDispatch" request
        // attribute; references does the same.
        FacesUtils.getRequest().setAttribute("attributeDispatch", dispatchInfo);

        return "versions";
    }

    public String references() throws RepositoryException {
        DispatchAttribute dispatchInfo = new DispatchAttribute();
        dispatchInfo.setPath(FacesUtils.getPath());
        dispatchInfo.setNode(RepositoryUtils.getRepositoryModel().getNode(dispatchInfo.getPath()));
        FacesUtils.getRequest().setAttribute("attributeDispatch", dispatchInfo);

        return "references";
    }

    public String getName() throws RepositoryException {
        init();

        // Returns the last path segment: "/docs/intro" gives "intro", and a path with no slash is
        // returned whole.
        int nameStart = path.lastIndexOf("/");
        if (nameStart < 0)
            return path;

        return path.substring(nameStart + 1);
    }

    public InputStream getContent() throws RepositoryException {
        init();

        if (content == null)
            return new ByteArrayInputStream("".getBytes());

        return content;
    }

    public String getReturnUrl() {
        EditorAttribute editorAttribute = (EditorAttribute)FacesUtils.getRequest().getAttribute("attributeEditor");
        // Falls back to an empty string when there is no editor attribute or it has no return URL.
        if (editorAttribute != null && editorAttribute.getReturnUrl() != null)
            return editorAttribute.getReturnUrl();

        return "";
    }
}
