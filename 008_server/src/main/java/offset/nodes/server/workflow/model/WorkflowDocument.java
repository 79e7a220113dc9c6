/*
 * Bundles a document node with the workflow it follows and the name of its current state.
 */
package offset.nodes.server.workflow.model;

import javax.jcr.Node;

public class WorkflowDocument 
{
  Node node;
  Workflow workflow;
  /**
   * Holds only the state's name. The matching State is found in the workflow's state map.
   */
  String currentState;
  
 
  public WorkflowDocument(Node node,Workflow workflow,String currentState)
  {
    this.node=node;
    this.workflow=workflow;
    this.currentState=currentState;
  }

  public String getCurrentState()
  {
    return currentState;
  }

  public void setCurrentState(String currentState)
  {
    this.currentState=currentState;
  }

  
  public Node getNode()
  {
    return node;
  }

  public void setNode(Node node)
  {
    this.node=node;
  }

  public Workflow getWorkflow()
  {
    return workflow;
  }

  public void setWorkflow(Workflow workflow)
  {
    this.workflow=workflow;
  }
  
}
