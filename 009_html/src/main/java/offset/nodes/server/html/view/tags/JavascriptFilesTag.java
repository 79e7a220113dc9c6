package offset.nodes.server.html.view.tags;

import javax.faces.component.UIComponent;

import offset.nodes.server.html.view.component.JavascriptFilesComponent;
import offset.nodes.server.view.tags.BasicTag;

/**
 * Tag implementation for javascript files component 
 *
 */
public class JavascriptFilesTag extends BasicTag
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
    // Must match the component type registered for JavascriptFilesComponent, or the tag cannot
    // create it.
    return "nodes.faces.javascriptFiles";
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
    setAttribute(component, JavascriptFilesComponent.PAR_PATH, path);
  }

  /**
   * @see offset.nodes.server.view.tags.BasicTag#release()
   */
  @Override
  public void release()
  {
    super.release();
    
    // Tag instances may be pooled, so the path is cleared to keep it from leaking into the next
    // use.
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
