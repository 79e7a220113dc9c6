/*
 * Exposes a virtual page's path, content and related paths to JSF views, taken from a
 * VirtualAttribute stored in the request attribute attributeVirtual or, when that is absent, from
 * the request path. Most getters call init first, so each read reflects the current request, and
 * values set through the setters are replaced whenever init finds an attribute. The exportBook
 * applet component starts hidden and is shown by renderExportBook.
 */
package offset.nodes.server.virtual.view;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.jcr.RepositoryException;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.server.html.model.PageModel;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.view.ContainerBean;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.component.applet.AppletModel;
import offset.nodes.server.virtual.controller.VirtualAttribute;

public class VirtualBean extends ContainerBean {
       
    String path;
    String content;            
    String nodeId;
    String cssPath;
    String instancePath;    
    String virtualReference;
    String parentPath;
    
    @Override
    protected void init() throws RepositoryException {
        VirtualAttribute att = (VirtualAttribute) FacesUtils.getRequest().getAttribute("attributeVirtual");
        if (att == null) {
            path = FacesUtils.getPath();
        } else {
            // A null path in the attribute keeps the value path already had.
            if (att.getPath() != null) {
                path = att.getPath();
            }
            content = att.getContent();
            nodeId = att.getNodeId();
            cssPath = att.getCssPath();
            instancePath = att.getInstancePath();
            virtualReference = att.getVirtualReference();
            parentPath = att.getParentPath();
        }
        
    }

    @Override
    protected void initComponents() {
        // Hidden until renderExportBook marks it rendered and refreshes the view.
        AppletModel exportBookModel = new AppletModel();
        exportBookModel.setRendered(false);
        getComponents().put("exportBook", exportBookModel);
    }

    public void renderExportBook(ActionEvent e) throws RepositoryException, IOException {
        AppletModel appletModel = (AppletModel) getComponents().get("exportBook");
        appletModel.setRendered(true);
        FacesUtils.refresh();
    }

    public boolean isRenderCssPath() throws RepositoryException {
        init();
        return cssPath != null;
    }

    /**
     * Returns the value from the last init without reading the request again.
     */
    public String getVirtualReference() {
        return virtualReference;
    }

    public void setVirtualReference(String virtualReference) {
        this.virtualReference = virtualReference;
    }
        
    public String edit() throws RepositoryException, IOException {
        FacesUtils.refresh();        
        return "edit";    
    }
    
    public void remove(ActionEvent e) throws RepositoryException, IOException {
        init();
        PageModel model = new PageModel(RepositoryUtils.getRepositorySession());
        // The node is removed by nodeId, while the redirect target comes from path: removing /a/b
        // redirects to the repository path plus /a, and a path without a slash redirects to the
        // repository path itself.
        model.removeNode(nodeId);
        // Redirects to the page of the removed node's parent in the repository.
        FacesContext.getCurrentInstance().getExternalContext().redirect(FacesUtils.getRepositoryPath() + path.substring(0, Math.max(path.lastIndexOf("/"), 0)));
    }    
    
    
    public String getName() throws RepositoryException {
        init();
        // For /a/b the name is b; a path with no slash is returned whole.
        int nameStart = path.lastIndexOf("/");
        if (nameStart < 0) {
            return path;
        } else {
            return path.substring(nameStart + 1);
        }
    }
    
    public String getPath() throws RepositoryException {
        init();        
        return path;
    }

    public String getEditUrl() throws RepositoryException {
        init();        
        String editUrl;
        // The virtual reference wins over the path when non-empty; either way HttpUtils appends
        // mode=applet.
        if (virtualReference != null && virtualReference.length()>0) {
            editUrl = virtualReference;
        } else {
            editUrl = path;
        }
        editUrl = HttpUtils.addParameter(editUrl, "mode", "applet");
        return editUrl;
    }
    
    public InputStream getContent() throws RepositoryException {
        init();
        // Logs the path and returns an empty stream when there is no content.
        if (content==null) {
            System.out.println("Path = "+path);
            return new ByteArrayInputStream(new byte[0]);
        }
        // String.getBytes uses the platform default charset here.
        return new ByteArrayInputStream(content.getBytes());
    }
    
    @Override
    public int getMode() {
        return 3;
    }
    
    public String getCssPath() throws RepositoryException {
        init();
        return cssPath;
    }

    public String getInstancePath() throws RepositoryException {
        init();
        return instancePath;
    }

    public void setCssPath(String cssPath) {
        this.cssPath = cssPath;
    }

    public void setInstancePath(String instancePath) {
        this.instancePath = instancePath;
    }     

                    
    /**
     * Unlike the other getters this one does not call init, and a missing parent path comes back
     * as an empty string.
     */
    public String getParentPath() {
        if (parentPath==null) {
            return "";
        }
        return parentPath;
    }
}
