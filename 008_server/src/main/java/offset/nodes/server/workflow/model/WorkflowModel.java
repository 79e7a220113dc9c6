/*
 * Reads workflow definitions and workflow documents from the repository into Workflow, State and
 * WorkflowDocument objects, and caches them through Cache. Workflows are cached globally, keyed by
 * workflow UUID. Documents are cached in the HTTP session, keyed by document UUID. Each user's
 * role UUIDs are cached, keyed by user ID. readState turns a state node's editor child,
 * transitions and roles into State fields. isPermitted compares a state's roles with the cached
 * roles of the current user. updateState writes a new state name to both the node and the
 * in-memory document and saves.
 */
package offset.nodes.server.workflow.model;

import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.UnsupportedRepositoryOperationException;
import javax.jcr.Value;
import javax.jcr.nodetype.NoSuchNodeTypeException;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.client.model.Severity;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.model.Cache;
import offset.nodes.server.model.CacheObjectFactory;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.model.XPathQuery;

import org.apache.jackrabbit.core.nodetype.NodeTypeDef;
import org.apache.jackrabbit.spi.Name;
import org.apache.jackrabbit.util.ISO9075;

public class WorkflowModel extends RepositoryModel
{
  public static ExceptionId EXCEPTION_WORKFLOW_ROLES_DETERMINATION= new ExceptionId("workflow.rolesDetermination", Severity.Info);
  
  public WorkflowModel(Session session)
  {
    super(session);
  }
  
  public final static String CACHE_GLOBAL_WORKFLOW_ROLES="workflowRoles";
  
  public final static String CACHE_GLOBAL_WORKFLOW="globalWorkflow";
  public final static String CACHE_GLOBAL_WORKFLOW_DOCUMENT="globalWorkflowDocument";
  
  /**
   * Cached in the HTTP session per document UUID, so the same object is reused across requests;
   * its current state is re-read from the node. refresh(true) keeps pending changes while making
   * saved changes from other sessions visible.
   */
  public WorkflowDocument getWorkflowDocument(Node workflowDocumentNode,HttpServletRequest request) throws UnsupportedRepositoryOperationException, RepositoryException
  {
    WorkflowDocument workflowDocument=(WorkflowDocument)Cache.getObject(request.getSession(),CACHE_GLOBAL_WORKFLOW_DOCUMENT+workflowDocumentNode.getUUID(),new WorkflowDocumentCacheObjectFactory(workflowDocumentNode.getUUID()));
    workflowDocument.getNode().refresh(true);
    workflowDocument.setCurrentState(workflowDocument.getNode().getProperty("nodes:workflowState").getString());
    return workflowDocument;
  }
  
  public Workflow getWorkflow(Node workflowNode) throws RepositoryException
  {
    // Reads the UUID from the jcr:uuid property and goes through the same global cache as the UUID
    // overload.
    return getWorkflow(workflowNode.getProperty("jcr:uuid").getString());
  }

  public Workflow getWorkflow(String workflowUUID) throws RepositoryException
  {
    // On a cache miss, the factory reads the workflow and its states from the repository.
    Workflow workflow=(Workflow)Cache.getObject(CACHE_GLOBAL_WORKFLOW+workflowUUID, new WorkflowCacheObjectFactory(workflowUUID));
    return workflow;
  }

  public boolean isPermitted(State state)
  {
    // Roles are computed once per user ID and then reused. The method is true if any role of the
    // state is among the user's roles. For example, state roles {A, B} with user roles {B} give
    // true. A state with no roles always gives false.
    HashSet<String> workflowRoles=(HashSet<String>) Cache.getObject(CACHE_GLOBAL_WORKFLOW_ROLES+getSession().getUserID(),new UserRolesCacheObjectFactory());
    for (String roleUUID : state.getRoleUUIDs())
    {
      if (workflowRoles.contains(roleUUID)) return true;
    }
    return false;
  }
  
  public String getCreationPath(String virtualPageInstanceUUID) throws RepositoryException
  {
    Node virtualPageInstanceNode=getNodeByUuid(virtualPageInstanceUUID);
    // New documents are created under the parent of the virtual page instance node.
    return virtualPageInstanceNode.getParent().getPath();
  }
  
 
  class UserRolesCacheObjectFactory implements CacheObjectFactory
  {
    protected String getUserUUID() throws RepositoryException
    {
      String userId=getSession().getUserID();
          
      XPathQuery query=new XPathQuery(getSession());
      // Finds a node whose name is the user ID, encoded for XPath by ISO9075, and whose primary
      // type is nodes:user. Only the first match is used.
      NodeIterator ni=query.executeQuery("//"+ISO9075.encode(userId)+"[@"+"jcr:primaryType"+"='"+"nodes:user"+"']");
      if (ni.hasNext())
      {
        return ni.nextNode().getProperty("jcr:uuid").getString();
      }
      return null;
    }

    protected HashSet<String> getRoleUUIDs(String userUUID) throws RepositoryException
    {
      // With no matching user node, the user has no roles, so isPermitted is false for every
      // state.
      if (userUUID==null) return new HashSet<String>();
      
      XPathQuery query=new XPathQuery(getSession());
      // Selects every nodes:role node whose nodes:user property holds this user's UUID. The role
      // node UUIDs are then collected.
      NodeIterator ni=query.executeQuery("/jcr:root//element(*, " + "nodes:role"+")[@"+"nodes:user"+"='"+userUUID+"']");

      HashSet<String> result=new HashSet<String>();
      int i=0;
      while (ni.hasNext())
      {
        result.add(ni.nextNode().getUUID());
        i++;
      }
      return result;
    }

    public Object createCacheObject()
    {
      try
      {
        return getRoleUUIDs(getUserUUID());
      }
      catch (RepositoryException ex)
      {
        // Repository errors are rethrown unchecked as a LoggedException, because createCacheObject
        // cannot throw checked exceptions.
        throw new LoggedException(EXCEPTION_WORKFLOW_ROLES_DETERMINATION,ex);
      }
    }
  }
  
  protected WorkflowDocument readWorkflowDocument(Node workflowDocumentNode) throws RepositoryException
  { 
    String workflowUUID = workflowDocumentNode.getProperty("nodes:workflow").getString();
    // Uses the same global cache key as getWorkflow, so documents of one workflow share one
    // Workflow object.
    Workflow workflow=(Workflow)Cache.getObject(CACHE_GLOBAL_WORKFLOW+workflowUUID, new WorkflowCacheObjectFactory(workflowUUID));
    
    WorkflowDocument document=new WorkflowDocument(workflowDocumentNode,workflow,  workflowDocumentNode.getProperty("nodes:workflowState").getString());
    
    return document;
  }
  
  protected Workflow readWorkflow(Node workflowNode) throws RepositoryException
  {
    Workflow workflow=new Workflow();
    workflow.setName(workflowNode.getName());
    // The description is required here: getProperty throws if the workflow node has no
    // nodes:description.
    workflow.setDescription(workflowNode.getProperty("nodes:description").getString());

    for (NodeIterator si=workflowNode.getNodes(); si.hasNext();)
    {
      Node child=si.nextNode();
      if (!child.isNodeType("nodes:state")) continue;
      State state=readState(child);
      // States are keyed by node name, which is the value documents store in nodes:workflowState.
      workflow.getStates().put(state.getName(),state);
    }     
    return workflow;
  }

  protected Workflow readWorkflow(String workflowUUID) throws RepositoryException
  {
    Node workflowNode=getSession().getNodeByUUID(workflowUUID);

    return readWorkflow(workflowNode);
  }

  protected State readState(Node stateNode) throws RepositoryException
  {
    State state=new State(stateNode.getName());
    if (stateNode.hasProperty("nodes:description")) state.setDescription(stateNode.getProperty("nodes:description").getString());
    if (stateNode.hasProperty("nodes:new")) state.setNewState(stateNode.getProperty("nodes:new").getBoolean());
    
    // A template editor child makes the state a template display. The state is shown as a tree
    // only when the referenced virtual page instance has nodes:primaryQuery. Direct edit defaults
    // to false.
    if (stateNode.hasNode("nodes:templateEditor"))
    {
      state.setDisplayType(State.DisplayType.template);
      Node templateEditor=stateNode.getNode("nodes:templateEditor");
      state.setVirtualPageInstanceUUID(templateEditor.getProperty("nodes:virtualPageInstance").getString());
      
      Node virtualPageInstance=templateEditor.getProperty("nodes:virtualPageInstance").getNode();
      if (virtualPageInstance.hasProperty("nodes:primaryQuery"))
      {
        state.setTree(true);
      }
      else state.setTree(false);
      
      if  (templateEditor.hasProperty("nodes:directEdit")) state.setDirectEdit(templateEditor.getProperty("nodes:directEdit").getBoolean());
      else state.setDirectEdit(false);
      
      if (templateEditor.hasProperty("nodes:relativePath")) state.setRelativePath(templateEditor.getProperty("nodes:relativePath").getString());

    }
    else if (stateNode.hasNode("nodes:builtInEditor"))
    {
      // A built-in editor must have nodes:relativePath and nodes:contentType, and it always allows
      // direct edit.
      state.setDisplayType(State.DisplayType.builtIn);
      Node builtInEditor=stateNode.getNode("nodes:builtInEditor");
      
      state.setRelativePath(builtInEditor.getProperty("nodes:relativePath").getString());
      state.setContentType(builtInEditor.getProperty("nodes:contentType").getString());
      
      state.setDirectEdit(true);
    }

    if (stateNode.hasProperty("nodes:transition"))
    {
      // Transitions are stored as UUID references. Each is resolved to its node so the state keeps
      // the transition names.
      Value[] transitions=stateNode.getProperty("nodes:transition").getValues();
      for (Value transitionUUID : transitions) 
      {
        Node transitionNode=getSession().getNodeByUUID(transitionUUID.getString());
        state.getTransitionNames().add(transitionNode.getName());
      }
    }

    if (stateNode.hasProperty("nodes:role"))
    {
      Value[] roles=stateNode.getProperty("nodes:role").getValues();
      // Role UUIDs are kept as stored, without resolving them, because isPermitted compares UUIDs
      // directly.
      for (Value roleUUID : roles) state.getRoleUUIDs().add(roleUUID.getString());
    }
 
    return state;
  }

  /**
   * True if the type is nodes:workflowDocument itself or inherits from it through any chain of
   * supertypes, checked recursively. For example, a type whose supertype is nodes:workflowDocument
   * gives true.
   */
  public boolean isWorkflowDocument(String primaryNodeType) throws NoSuchNodeTypeException
  {
    NodeTypeDef nodeTypeDef=getNodeTypeDef(primaryNodeType);
    if (nodeTypeDef.getName().equals(getName("nodes:workflowDocument")))
    {
      return true;
    }
    else
    {
      for (Name superType : nodeTypeDef.getSupertypes()) if (isWorkflowDocument(superType)) return true;
    }
    return false;
  }
  
  public boolean isWorkflowDocument(Name primaryNodeType) throws NoSuchNodeTypeException
  {
    NodeTypeDef nodeTypeDef=getNodeTypeDef(primaryNodeType);
    if (nodeTypeDef.getName().equals(getName("nodes:workflowDocument")))
    {
      return true;
    }
    else
    {
      for (Name superType : nodeTypeDef.getSupertypes()) if (isWorkflowDocument(superType)) return true;
    }
    return false;
  }

  class WorkflowCacheObjectFactory implements CacheObjectFactory
  {
    String workflowUUID;
    
    public WorkflowCacheObjectFactory(String workflowUUID)
    {
      this.workflowUUID=workflowUUID;
    }
    
    public Object createCacheObject()
    {
      try
      {
        // Invoked by Cache only when no workflow is cached under this UUID.
        return readWorkflow(getSession().getNodeByUUID(workflowUUID));
      }
      catch (RepositoryException ex)
      {
        // Repository errors are logged here and null is returned instead of a Workflow.
        Logger.getLogger(WorkflowModel.class.getName()).log(Level.SEVERE, null, ex);
        return null;
      }
    }
  }
  
  class WorkflowDocumentCacheObjectFactory implements CacheObjectFactory
  {
    String workflowDocumentUUID;
    
    public WorkflowDocumentCacheObjectFactory(String workflowDocumentUUID)
    {
      this.workflowDocumentUUID=workflowDocumentUUID;
    }
    
    public Object createCacheObject()
    {
      try
      {
        // Invoked by Cache only when this HTTP session has no document cached under the UUID.
        return readWorkflowDocument(getSession().getNodeByUUID(workflowDocumentUUID));
      }
      catch (RepositoryException ex)
      {
        Logger.getLogger(WorkflowModel.class.getName()).log(Level.SEVERE, null, ex);
        return null;
      }
    }
  }

  public String getWorkflowVirtualPageInstanceUUID(String uuid) throws RepositoryException
  {
    Node workflowDocumentNode=getSession().getNodeByUUID(uuid);
    // A node that is not a workflow document has no workflow page, so the result is null.
    if (!workflowDocumentNode.isNodeType("nodes:workflowDocument")) return null;
    
    String workflowUUID = workflowDocumentNode.getProperty("nodes:workflow").getString();
    Workflow workflow=(Workflow)Cache.getObject(CACHE_GLOBAL_WORKFLOW+workflowUUID, new WorkflowCacheObjectFactory(workflowUUID));
    
    String currentStateName=workflowDocumentNode.getProperty("nodes:workflowState").getString();
    // The state is looked up by the name stored on the document. The UUID comes from that state's
    // template editor and is only set for template display states.
    State currentState=(State)workflow.getStates().get(currentStateName);
    
    return currentState.getVirtualPageInstanceUUID();
  }

  /**
   * Updates both the node property and the in-memory state. The session-wide save also persists
   * any other pending changes of this session. A document saved just before may still be checked
   * in by the versioning listener (CheckinStartupExtension), which checks it out again right after.
   */
  public void updateState(WorkflowDocument workflowDocument, State newState) throws RepositoryException
  {
    if (!workflowDocument.getNode().isCheckedOut())
      workflowDocument.getNode().checkout();
    workflowDocument.getNode().setProperty("nodes:workflowState", newState.getName());
    workflowDocument.setCurrentState(newState.getName());
    getSession().save();
  }

  public boolean isWorkflowDocumentSubNode(Node node) throws RepositoryException
  {
     Node root=getSession().getRootNode();
     // Checks the node itself and then each ancestor, stopping before the root, so the root node
     // is never tested.
     while (!node.isSame(root))
     {
       if (node.isNodeType("nodes:workflowDocument")) return true;
       node=node.getParent();
     }
     return false;
  }
  
  /**
   * Walks up the same way as isWorkflowDocumentSubNode and returns the nearest enclosing workflow
   * document, possibly the node itself. Returns null if there is none below the root.
   */
  public Node getWorkflowDocumentNodeFromSubNode(Node subNode) throws RepositoryException
  {
     Node root=getSession().getRootNode();
     while (!subNode.isSame(root))
     {
       if (subNode.isNodeType("nodes:workflowDocument")) return subNode;
       subNode=subNode.getParent();
     }
     return null;
  }
}
