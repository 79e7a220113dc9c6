/*
 * Callback through which a panel enables or disables its container's OK button.
 */
package offset.nodes.client.model;

public interface PanelContainer
{
  
  public void enableOkButton(boolean enable);
 
}
