/*
 * Extends DataBean for virtual pages with two applet components, editTemplate and editInstance,
 * that start hidden and are switched on by their render action listeners, plus checks on the
 * current node's primary type. Each check calls init first and answers true when no node is
 * loaded.
 */
package offset.nodes.server.virtual.view;

import java.io.IOException;

import javax.faces.event.ActionEvent;
import javax.jcr.RepositoryException;

import offset.nodes.server.data.view.DataBean;
import offset.nodes.server.view.component.applet.AppletModel;

public class VirtualDataBean extends DataBean {
   
    @Override
    protected void initComponents() {
        super.initComponents(); 
        
        AppletModel editTemplateModel = new AppletModel();
        editTemplateModel.setRendered(false);
        getComponents().put("editTemplate", editTemplateModel);
        
        AppletModel editInstanceModel = new AppletModel();
        editInstanceModel.setRendered(false);
        getComponents().put("editInstance", editInstanceModel);
        
    }
    
    /**
     * Returns only the navigation outcome, changing no state.
     */
    public String editVirtualPage() {        
        return "editVirtualPage";
    }
    
    public void renderEditTemplate(ActionEvent e) throws RepositoryException, IOException {
        AppletModel appletModel = (AppletModel) getComponents().get("editTemplate");
        appletModel.setRendered(true);                        
    }

    public void renderEditInstance(ActionEvent e) throws RepositoryException, IOException {
        AppletModel appletModel = (AppletModel) getComponents().get("editInstance");
        appletModel.setRendered(true);                        
    }
    
    /**
     * A node of type nodes:template gives true, any other type false.
     */
    public boolean isTemplate() throws RepositoryException {
        init();
        if (node==null) {
            return true;
        }
        return node.getPrimaryNodeType().getName().equals("nodes:template");                                
    }
    
    public boolean isVirtualPageInstance() throws RepositoryException {
        init();
        if (node==null) {
            return true;
        }
        // A virtualPageInstance that carries nodes:primaryQuery is excluded, so only instances
        // without a primary query qualify.
        return node.getPrimaryNodeType().getName().equals("nodes:virtualPageInstance") && !node.hasProperty("nodes:primaryQuery");        
    }

    public boolean isTreeVirtualPageInstance() throws RepositoryException{
        init();
       if (node==null) {
            return true;
        }
        return node.getPrimaryNodeType().getName().equals("nodes:templateInstance");
        
    }
    
    
}
