/*
 * Writes one stylesheet link element for each CSS file path that the page model finds under the
 * component's path attribute. encodeBegin gets the list from getStyleSheetsInPath, which opens a
 * PageModel on the request's repository session. That helper rethrows RepositoryException as
 * IOException.
 */
package offset.nodes.server.html.view.component;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import javax.faces.component.UIComponentBase;
import javax.faces.context.FacesContext;
import javax.faces.context.ResponseWriter;
import javax.jcr.RepositoryException;
import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.html.model.PageModel;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.view.FacesUtils;

/**
 * The style sheets component renders all css files in given paths as link tags
 *
 */
public class StyleSheetsComponent extends UIComponentBase
{
  public static final String PAR_PATH = "path";

  /**
   * Called by framework to render the component
   * @param context
   * @throws IOException
   */
  @Override
  public void encodeBegin(FacesContext context) throws IOException
  {
    // Skips the repository lookup and all output when the component is not rendered.
    if (!isRendered()) return;
    
    ResponseWriter writer = context.getResponseWriter();
    String path = (String)getAttributes().get(PAR_PATH);
    
    Iterator<String> cssFileIter = this.getStyleSheetsInPath(path, (HttpServletRequest )context.getExternalContext().getRequest()).iterator();
    while (cssFileIter.hasNext())
    {
      writer.startElement("link", this);
      writer.writeAttribute("rel", "stylesheet", null);
      writer.writeAttribute("type", "text/css", null);
      // Each href is the repository path prefix plus the file path, e.g. "/css/site.css" becomes
      // prefix + "/css/site.css".
      writer.writeAttribute("href", FacesUtils.getRepositoryPath() + cssFileIter.next(), null);
      writer.endElement("link");
      writer.write("\n");
    }

  }

  protected List<String> getStyleSheetsInPath(String path, HttpServletRequest request) throws IOException
  {
    try
    {
      PageModel page = new PageModel(RepositoryModel.getRepositorySession(request));
      return page.getCSSInPath(path);
    }
    catch (RepositoryException ex)
    {
      // Converting the exception keeps encodeBegin within its declared IOException.
      throw new IOException(ex);
    }
  }

  /**
   * @return Family of this component
   */
  @Override
  public String getFamily()
  {
    return "styleSheetsFamily";
  }

}
