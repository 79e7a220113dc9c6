/*
 * Backing bean that exposes one repository node, its path, and paged lists of its properties and
 * child nodes to the page, plus one hidden applet model per node operation. Every public getter
 * first calls init, which takes the node either from a request dispatch attribute or from the
 * request path. The render methods only switch one applet model to rendered. The version and
 * references actions place a dispatch attribute on the request, which the init of the bean serving
 * the next view can read.
 */
package offset.nodes.server.data.view;

import java.io.IOException;

import javax.faces.context.FacesContext;
import javax.faces.event.ActionEvent;
import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.RepositoryUtils;
import offset.nodes.server.view.ContainerBean;
import offset.nodes.server.view.FacesUtils;
import offset.nodes.server.view.component.applet.AppletModel;
import offset.nodes.server.view.list.BeforeUpdateModelListManager;
import offset.nodes.server.view.list.ListManager;

/**
 * Backing bean class for interactions on node level. This includes in
 * particular the control of the applets used for updating (see {@link AppletModel}).
 * AppletModels in general control the appearance of the applet in the content area.
 */

public class DataBean extends ContainerBean {
   String path;
   protected Node node;   
   protected ListManager propertiesManager;
   protected ListManager nodesManager;

   /**
    * Registers nine applet models, all hidden at first, under fixed keys. Each render method below
    * looks up one of these keys, so a key must be the same in both places.
    */
   protected void initComponents() {
      AppletModel newModel=new AppletModel();
      newModel.setRendered(false);
      getComponents().put("new",newModel);      
      AppletModel removeModel=new AppletModel();
      removeModel.setRendered(false);
      getComponents().put("remove",removeModel);
      AppletModel moveModel=new AppletModel();
      moveModel.setRendered(false);
      getComponents().put("move",moveModel);
      AppletModel copyModel=new AppletModel();
      copyModel.setRendered(false);
      getComponents().put("copy",copyModel);      
      AppletModel orderModel=new AppletModel();
      orderModel.setRendered(false);
      getComponents().put("order",orderModel);
      AppletModel exportModel=new AppletModel();
      exportModel.setRendered(false);
      getComponents().put("export",exportModel);   
      AppletModel exportFileModel=new AppletModel();
      exportFileModel.setRendered(false);
      getComponents().put("exportFile",exportFileModel);   
      AppletModel importModel=new AppletModel();
      importModel.setRendered(false);
      getComponents().put("import",importModel);
      AppletModel acModel=new AppletModel();
      acModel.setRendered(false);
      getComponents().put("editAC",acModel);
   }   
   
   /**
    * Runs on each getter call, so it must be cheap to repeat and must not overwrite state it
    * already built.
    */
   protected void init() throws RepositoryException {
      DispatchAttribute att=(DispatchAttribute)FacesUtils.getRequest().getAttribute("attributeDispatch");
      // Without a dispatch attribute the node comes from the request path. When that is null,
      // empty placeholder list managers are used so the page still has lists to render.
      if (att == null) {
         path=FacesUtils.getPath();
         if (path == null) {
            propertiesManager=new BeforeUpdateModelListManager();
            nodesManager=new BeforeUpdateModelListManager();
            return;
         }
         // The node is loaded only once. Later calls with a node already set return here and keep
         // the existing list managers.
         if (node == null) {
            node=RepositoryUtils.getRepositoryModel().getNode(path);
            propertiesManager=new PropertiesListManager(node);
            nodesManager=new NodesListManager(node);
            return;
         }
         return;
      }
      path=att.getPath();
      node=att.getNode();
      // A missing dispatch node is replaced by an empty SimpleNode, so the list managers and the
      // type checks still have a node to work with.
      if (node == null) node=new SimpleNode("");
      propertiesManager=new PropertiesListManager(node);
      nodesManager=new NodesListManager(node);
      // Removing the attribute means later calls in the same request take the path-based branch,
      // and because node is now set they return early.
      FacesUtils.getRequest().removeAttribute("attributeDispatch");
   }
   
   public void renderNew(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("new");
      appletModel.setRendered(true);
   }
   
   public void renderRemove(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("remove");
      appletModel.setRendered(true);
   }  
   
   public void renderMove(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("move");
      appletModel.setRendered(true);
   }
   
   public void renderCopy(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("copy");
      appletModel.setRendered(true);
   }
   
   public void renderOrder(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("order");
      appletModel.setRendered(true);
   }
   
   public void renderExport(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("export");
      appletModel.setRendered(true);
   }  
   
   public void renderExportFile(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("exportFile");
      appletModel.setRendered(true);
   }  

   public void renderImport(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("import");
      appletModel.setRendered(true);
   }
   
   public void renderEditAC(ActionEvent e) throws RepositoryException,IOException {
      AppletModel appletModel=(AppletModel)getComponents().get("editAC");
      appletModel.setRendered(true);
   }   

   /**
    * With no node this returns true, the same as isFile.
    */
   public boolean isAccessControl() throws RepositoryException {
      init();
      if (node==null) return true;
      return node.getPrimaryNodeType().getName().equals("nodes:accessControl");
   }
   
   public boolean isFile() throws RepositoryException {
      init();
      if (node==null) return true;
      return node.getPrimaryNodeType().getName().equals("nodes:file");
   }    
   
   /**
    * Removes the access controller mixin from the parent of the current node. For example,
    * "/a/b/ac" becomes "/a/b". A path with no slash is left as it is and no mixin is removed, but
    * the redirect still happens.
    */
   public void removeAC(ActionEvent e) throws RepositoryException,IOException {
      RepositoryModel model=RepositoryUtils.getRepositoryModel();
      String path=getPath();
      int superior=path.lastIndexOf("/");
      if (superior>=0) {
         path=path.substring(0,superior);
         model.removeMixin(path,"nodes:accessController");
      }
      // force a reload
      String redirect=FacesUtils.getRepositoryPath()+path;
      FacesContext.getCurrentInstance().getExternalContext().redirect(redirect);
   }
   
   /**
    * The SimpleNode placeholder that init creates is reported as not versioned.
    */
   public boolean isVersioned() throws RepositoryException {
      init();
      if ((node == null) || (node instanceof SimpleNode)) return false;
      return node.isNodeType("nodes:versionable");
   }
   
   /**
    * Uses the node field without calling init, so it relies on an earlier getter having filled it.
    * The returned outcome selects the next view.
    */
   public String version() throws RepositoryException {
      DispatchAttribute dispatchInfo=new DispatchAttribute();
      dispatchInfo.setPath(getPath());
      dispatchInfo.setNode(node);
      FacesUtils.getRequest().setAttribute("attributeDispatch",dispatchInfo);
      return "versions";
   }

   public boolean isReferencable() throws RepositoryException {
      init();
      if ((node==null) || (node instanceof SimpleNode)) return false;
      return node.isNodeType("mix:referenceable");
   }
   
   public String references() throws RepositoryException {
      DispatchAttribute dispatchInfo=new DispatchAttribute();
      dispatchInfo.setPath(this.getPath());
      dispatchInfo.setNode(node);
      FacesUtils.getRequest().setAttribute("attributeDispatch",dispatchInfo);      
      return "references";
   }
   
   public Node getNode() throws RepositoryException {
      init();
      return node;
   }

   public String getPath() throws RepositoryException {
      init();
      return path;
   }
   
   public String getIconContentType() {
      return "icon";
   }
   
   public ListManager getPropertiesManager() throws RepositoryException {
      init();
      return propertiesManager;
   }
   
   public ListManager getNodesManager() throws RepositoryException {
      init();
      return nodesManager;
   }
   
}
