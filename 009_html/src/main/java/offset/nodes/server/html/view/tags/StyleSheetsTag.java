package offset.nodes.server.html.view.tags;

import javax.faces.component.UIComponent;

import offset.nodes.server.html.view.component.StyleSheetsComponent;
import offset.nodes.server.view.tags.BasicTag;

/**
 * Tag implementation for style sheets component 
 *
 */
public class StyleSheetsTag extends BasicTag
{
  // Defining variables
  String path = null;

  /**
   * @return Type of corresponding UI component
   * @see offset.nodes.server.view.tags.BasicTag#getComponentType()
   */
  @Override
  public String getComponentType()
  {
    // Must match the component type registered for StyleSheetsComponent.
    return "nodes.faces.styleSheets";
  }

  /**
   * @return Type of corresponding renderer (here non has been implemented)
   * @see offset.nodes.server.view.tags.BasicTag#getRendererType()
   */
  @Override
  public String getRendererType()
  {
    // A null renderer type means the component renders itself in encodeBegin.
    return null;
  }

  /**
   * Initializes UI components with tag values
   * @see offset.nodes.server.view.tags.BasicTag#setProperties(javax.faces.component.UIComponent)
   */
  @Override
  protected void setProperties(UIComponent component)
  {
    super.setProperties(component);

    // Set all attributes which doesn't need a binding
    setAttribute(component, StyleSheetsComponent.PAR_PATH, path);
  }

  /**
   * @see offset.nodes.server.view.tags.BasicTag#release()
   */
  @Override
  public void release()
  {
    super.release();
    
    // Cleared so a pooled tag instance does not carry the old path into its next use.
    path = null;
  }

  /**
   * @param path the path to set
   */
  public void setPath(String path)
  {
    this.path = path;
  } 
}
