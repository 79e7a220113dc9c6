/*
 * Fills in workflow data on newly added workflow documents. At startup, the cache updater builds a
 * map from each document type to its workflow's UUID and creation state, using the workflow
 * definitions under /jcr:system/nodes/workflows. It rebuilds that map whenever a node is added or
 * removed there. The enricher listens for node additions anywhere in the workspace. For each new
 * workflow document that has no workflow yet, it sets the workflow UUID and creation state from
 * the map, then saves the system session. Both listeners share the system session and the cache
 * field, so onStartup must run before any event arrives.
 */
package offset.nodes.server.workflow.controller.startup;

import java.util.HashMap;
import java.util.HashSet;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.observation.Event;
import javax.jcr.observation.EventIterator;
import javax.jcr.observation.EventListener;

import offset.nodes.server.model.RepositoryStartupExtension;

public class WorkflowDocumentStartupExtension implements RepositoryStartupExtension
{
  Session systemSession;
  
  class WorkflowInfo
  {
    String uuid;
    
    String creationState;
    
    public WorkflowInfo(String uuid,String creationState)
    {
      this.uuid=uuid;
      this.creationState=creationState;
    }

    public String getCreationState()
    {
      return creationState;
    }

    public String getUuid()
    {
      return uuid;
    }

  }
  
  /**
   * Stays null until the workflows folder exists. While it is null, the enricher ignores all
   * events.
   */
  HashMap<String,WorkflowInfo> workflowCache=null;
  
  ConfiguredWorkflowsCacheUpdater updater;
  
  public void onStartup(Session systemSession)
  {
    try
    {

      this.systemSession=systemSession;

      updater=new ConfiguredWorkflowsCacheUpdater();
      updater.createCache();
      
      // The last argument (noLocal) is true, so changes saved by the system session itself,
      // including the enricher's own save, do not trigger these listeners again.
      systemSession.getWorkspace().getObservationManager().addEventListener(updater, Event.NODE_ADDED | Event.NODE_REMOVED, "/jcr:system/nodes/workflows",true,null,null,true);
      systemSession.getWorkspace().getObservationManager().addEventListener(new WorkflowDocumentEnricher(), Event.NODE_ADDED, "/",true,null,null,true);

    
    }
    catch (RepositoryException ex)
    {
      Logger.getLogger(WorkflowDocumentStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
    }
  }
  
  class ConfiguredWorkflowsCacheUpdater implements EventListener 
  {
    /**
     * Returns the name of the first child state whose nodes:new flag is true, or null if the
     * workflow has no such state.
     */
    protected String findCreationState(Node workflow) throws RepositoryException
    {
      for (NodeIterator ni=workflow.getNodes(); ni.hasNext();)
      {
        Node state=ni.nextNode();
        if (state.isNodeType("nodes:state") && state.hasProperty("nodes:new") && state.getProperty("nodes:new").getBoolean()) return state.getName();
      }
      return null;
    }
    /*
     * Strips a leading slash, so the path can be resolved relative to the root node.
     */
    protected String getRelativePath(String path)
    {
      if (path==null || path.length()==0) return path;
      if (path.startsWith("/")) path=path.substring(1);
      return path;
      
    }
    /**
     * Builds a new map and assigns it to the field before filling it. A missing workflows folder
     * leaves the previous map in place, which is null at startup.
     */
    public void createCache() throws RepositoryException
    {
      Node root=systemSession.getRootNode();
      
      if (!root.hasNode(getRelativePath("/jcr:system/nodes/workflows"))) return;

      workflowCache=new HashMap<String,WorkflowInfo>();
      
      Node workflowDir=root.getNode(getRelativePath("/jcr:system/nodes/workflows"));
      for (NodeIterator workflows=workflowDir.getNodes(); workflows.hasNext();)
      {
        Node workflow=workflows.nextNode();
        if (!workflow.isNodeType("nodes:workflow") || !workflow.hasProperty("nodes:documentType")) continue;
        String creationState=findCreationState(workflow);
        // A workflow without a creation state cannot start new documents, so it gets no entry.
        if (creationState==null) continue;
        // The key is the document type name. If two workflows name the same type, the one iterated
        // later overwrites the earlier one.
        workflowCache.put(workflow.getProperty("nodes:documentType").getString(),new WorkflowInfo(workflow.getUUID(),creationState));
      }
    }
    public void onEvent(EventIterator events)
    {
      try
      {
        // The event contents are ignored: any addition or removal rebuilds the whole map.
        createCache();
      }
      catch (RepositoryException ex)
      {
        Logger.getLogger(WorkflowDocumentStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    
  }
  
  class WorkflowDocumentEnricher implements EventListener 
  {
    public void onEvent(EventIterator events)
    {
      if (workflowCache==null) return;
      
      HashSet<String> processedPathes=new HashSet<String>();
      
      try
      {
        Node root=systemSession.getRootNode();

        while (events.hasNext())
        {
          Event event=events.nextEvent();
          
    
          // Drops the leading slash so the path resolves relative to the root node, for example
          // "/a/b" becomes "a/b".
          String path=event.getPath().substring(1);
          // property events point to the property, so use the owning node instead
          if (event.getType() == Event.PROPERTY_ADDED|| event.getType()==Event.PROPERTY_CHANGED || event.getType()==Event.PROPERTY_REMOVED)
          {
            path=path.substring(0, path.lastIndexOf("/"));
          }
          // Each path is handled at most once per batch of events.
          if (processedPathes.contains(path)) continue;
          processedPathes.add(path);
          
          if (!root.hasNode(path)) continue;
          Node node=root.getNode(path);
          
          if (!node.isNodeType("nodes:workflowDocument")) continue;
        
          // A document that already has a workflow keeps it.
          if (node.hasProperty("nodes:workflow")) continue;
          
          // The lookup uses the node's primary type name, which must match a workflow's
          // nodes:documentType exactly.
          WorkflowInfo info=workflowCache.get(node.getPrimaryNodeType().getName());
          if (info==null) continue;
          
          // Discards any pending changes to this node in the system session, so the checked-out
          // test sees the saved state.
          node.refresh(false);
          if (!node.isCheckedOut()) continue;
          
          node.setProperty("nodes:workflow", info.getUuid());
          node.setProperty("nodes:workflowState", info.getCreationState());
          
          processedPathes.add(event.getPath());
        }
        // All properties set in this batch are persisted in a single save. Any failure, including
        // in the save, is only logged.
        systemSession.save();
      }
      catch (Throwable ex)
      {
        Logger.getLogger(WorkflowDocumentStartupExtension.class.getName()).log(Level.SEVERE, null, ex);
      }
    }
    
  }
}
