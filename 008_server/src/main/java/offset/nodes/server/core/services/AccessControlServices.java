package offset.nodes.server.core.services;

import java.io.ByteArrayOutputStream;
import java.util.Locale;

import javax.jcr.LoginException;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Repository;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import offset.nodes.client.dialog.ac.model.GetAccessControl;
import offset.nodes.client.dialog.ac.model.SetAccessControl;
import offset.nodes.client.dialog.login.model.Login;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.client.virtual.model.jcr.NodeWriter;
import offset.nodes.client.virtual.model.jcr.PrintHandler;
import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.controller.RepositoryPlugIn;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.ServerNamespaceRegistry;
import offset.nodes.server.model.UserInfo;
import offset.nodes.server.servlet.AbstractRepositoryService;
import offset.nodes.server.servlet.Service;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.servlet.ServiceMapping;

import org.apache.struts.action.ActionForward;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccessControlServices extends AbstractRepositoryService implements
      ServiceContainer {

   protected ServerNamespaceRegistry namespaces = new ServerNamespaceRegistry();

   public ServiceMapping[] getServiceMappings() {
      return new ServiceMapping[] {
            new ServiceMapping(new Login.Request().getId(), new Service() {
               public java.io.Serializable service(ServerRequest request) throws Exception {
                  return login((Login.Request)request);
               }
            }, this ),
            new ServiceMapping(new SetAccessControl.Request().getId(), new Service() {
                  public java.io.Serializable service(ServerRequest request) throws Exception {
                     return setAccessControl((SetAccessControl.Request)request);
                  }
               }, this ),
            new ServiceMapping(new GetAccessControl.Request().getId(), new Service() {
                  public java.io.Serializable service(ServerRequest request) throws Exception {
                     return getAccessControl((GetAccessControl.Request)request);
                  }
               }, this ),
      };
   }

   protected Login.Response login(Login.Request request) throws RepositoryException {
      Login.Response response = new Login.Response(1);
      Repository repository = RepositoryPlugIn.getRepository();
      Session session = null;
      try {
         session = repository.login(new SimpleCredentials(request.getUserName(), request.getPassword().toCharArray()));
      } catch (LoginException le) {
         throw new LoggedException(ExceptionId.GENERAL_LOGIN_FAILED);
      }

      UserInfo user = new UserInfo();
      user.setLocale(Locale.getDefault());

      getRequest().getSession().setAttribute("repositorySession",
            session);
      getRequest().getSession().setAttribute("userInfo", user);

      // If a specific login page has been registered, return it as the given
      // forward target uri.
      ActionForward forward = (ActionForward)getRequest().getSession().getAttribute("loginForward");
      if (forward != null) {
         String path = forward.getPath();
         if (path.startsWith("/")) {
            path = path.substring(1);
         }
         response.setForward(path);
      }

      return response;
   }

   static Logger logger = LoggerFactory.getLogger(AccessControlServices.class);

   protected String nodeToString(Node node) throws Exception {
      if(node == null) return null;
      
      ByteArrayOutputStream out = new ByteArrayOutputStream();
      NodeWriter writer = new NodeWriter(node, new PrintHandler(out));
      writer.write();
      
      return out.toString();
   }
   
   protected Node getInheritedAccessControl(Node node) throws Exception {
      // Jackrabbit's root node has the empty name; its access control inherits nothing
      if(node.getName().equals("jcr:root") || node.getDepth() == 0)
         return null;
      
      Node parent = node;
      SimpleNode accessControl = null;
      
      do {
         parent = parent.getParent();
         parent.getName();
         if(parent.hasNode("nodes:accessControl")) {
            if(accessControl == null) {
               accessControl = new SimpleNode(parent.getNode("nodes:accessControl"));
            }else {
               NodeIterator ni = parent.getNode("nodes:accessControl").getNodes();
               while(ni.hasNext()) {
                  Node child = ni.nextNode();
                  accessControl.addNode(new SimpleNode(child));
               }
            }
         }
         // the root node has an empty name, so the walk ends there
      }while(parent.getName().length() > 0);
      return accessControl;
   }
   
   
   public GetAccessControl.Response getAccessControl(GetAccessControl.Request request) throws Exception {
      GetAccessControl.Response response = new GetAccessControl.Response(1);

      Node accessControl = getNode(getSession(request).getRootNode(),request.getPath());
      Node parent = accessControl.getParent();
      
      response.setNodeAccessControl(nodeToString(accessControl));
      response.setInheritedAccessControl(nodeToString(getInheritedAccessControl(parent)));
      
      return response;
   }
   
   public SetAccessControl.Response setAccessControl(SetAccessControl.Request request)  throws RepositoryException {
      SetAccessControl.Response response = new SetAccessControl.Response(1);

      Session session = getSession(request);
      Node node = getNode(session.getRootNode(),request.getPath());
     
      if(!node.isNodeType("nodes:accessControl") &&
            !node.isNodeType("nodes:accessController"))
         node.addMixin("nodes:accessController");
      
      XMLToJCRUpdater updater = new XMLToJCRUpdater(session, node);
      updater.update(request.getNodeAccessControl());

      session.save();
      

      return response;
   }
   
   
   protected byte[] createSampleHtml(Node schema) throws RepositoryException {
      return new StringBuilder().append("<body>")
            .append("<div  n-schema=\"")
            .append(schema.getPath())
            .append("\"></div>")
            .append("</body>")
            .toString().getBytes();

   }

   protected byte[] createEmptyStylesheet() {
      return "<?xml version=\"1.0\" encoding=\"UTF-8\"?><xsl:stylesheet version=\"1.0\" xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\"><xsl:import href=\"template-basic.xsl\"/></xsl:stylesheet>".getBytes();
   }

   protected Node getNode(Node root, String path) throws RepositoryException {
      RepositoryModel repositoryModel = new RepositoryModel(root.getSession());
      return repositoryModel.getNode(root, path);
   }
   
   protected byte[] extractHtmlBody(byte[] contentBuffer) {
      String content = new String(contentBuffer);

      content = content.substring(content.indexOf("<body>"));
      content = content.substring(0, content.indexOf("</body>")
            + "</body>".length());

      return content.getBytes();
   }

   protected String getChild(String parent, String path) {
      if (path.startsWith(parent)) {
         // Remove prefix to the parent.
         path = path.substring(parent.length());
      }

      // Remove leading slash
      if (path.charAt(0) == '/') {
         path = path.substring(1);
      }

      // Remove children from result
      int index = -1;
      if ((index = path.indexOf("/")) >= 0) {
         path = path.substring(0, index);
      }

      return path;
   }

   protected boolean hasChildren(String parent, String path) {
      if (path.startsWith(parent)) {
         // Remove prefix to the parent.
         path = path.substring(parent.length());
      }

      // Remove children from result
      int index = -1;
      if ((index = path.indexOf("/")) >= 0) {
         // Cut off first path element.
         path = path.substring(index + 1);

         // If we have another slash then we have childeren.
         return path.indexOf("/") >= 0;
      }

      return false;
   }

   protected Node getNode(Session session, String path)
         throws RepositoryException {

      Node root = session.getRootNode();
      if (path.startsWith("/")) {
         path = path.substring(1);
      }
      if (!root.hasNode(path)) {
         return null;
      } else {
         return root.getNode(path);
      }
   }

   protected boolean canHaveChildren(Node node) throws RepositoryException {
      return node.getPrimaryNodeType().getChildNodeDefinitions().length > 0;
   }
}
