/*
 * Defines the workflow error identifiers, each with Info severity. Their messages are looked up in
 * a workflow-specific resource bundle for the requested locale.
 */
package offset.nodes.server.workflow.model;

import java.util.Locale;
import java.util.ResourceBundle;

import offset.nodes.client.model.Severity;
import offset.nodes.server.error.model.ExceptionId;

public class WorkflowExceptionId extends ExceptionId
{
  public final static WorkflowExceptionId NO_PERMISSION_FOR_CURRENT_STATE=new WorkflowExceptionId("workflow.noPermissionForCurrentState", Severity.Info);
  public final static WorkflowExceptionId NO_PERMISSION_FOR_STATE=new WorkflowExceptionId("workflow.noPermissionForState", Severity.Info);
  public final static WorkflowExceptionId NO_CREATION_STATE=new WorkflowExceptionId("workflow.noCreationState", Severity.Info);
  
  public WorkflowExceptionId(String id, Severity severity)
  {
    super(id, severity);
  }

  public ResourceBundle getBundle(Locale locale)
  {
    // The ID given to the constructor is expected to be a key in this bundle.
    return ResourceBundle.getBundle("offset/nodes/web/workflow/view/WorkflowExceptionId",locale);
  }
}
