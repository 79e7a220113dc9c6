/*
 * Holds the reference string for workflow dispatch, stored under one fixed attribute ID so later
 * request handling can read it back.
 */
package offset.nodes.server.workflow.controller.dispatch;

import offset.nodes.server.controller.Attribute;

public class WorkflowDispatchAttribute extends Attribute
{
  public final static String ATT_WORKFLOW_DISPATCH="attributeWorkflowDispatch";
  
  String ref;
  
  public WorkflowDispatchAttribute(String ref)
  {
    super(ATT_WORKFLOW_DISPATCH);
    this.ref=ref;
  }

  public String getRef()
  {
    return ref;
  }
}
