/*
 * Renders script elements into the JSF response for every javascript file that the page model
 * lists under the component's path attribute. encodeBegin reads that attribute and gets the file
 * paths from getJavascriptFilesInPath. For each path it either embeds the file text, read through
 * getFileContent, or writes a script reference to the repository URL. Both helpers build a new
 * PageModel on the request's repository session.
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
 * The javascript files component renders all javascript files in the given paths
 *
 */
public class JavascriptFilesComponent extends UIComponentBase
{
  /**
   * Attribute key for the search path, filled by JavascriptFilesTag.setProperties from the tag's
   * path.
   */
  public static final String PAR_PATH = "path";

  /**
   * Called by framework to render the component
   * @param context
   * @throws IOException
   */
  @Override
  public void encodeBegin(FacesContext context) throws IOException
  {
    // A component that is not rendered writes nothing and never opens the repository.
    if (!isRendered()) return;
    
    ResponseWriter writer = context.getResponseWriter();
    String path = (String)getAttributes().get(PAR_PATH);

    Iterator<String> jsFileIter = getJavascriptFilesInPath(path, (HttpServletRequest )context.getExternalContext().getRequest()).iterator();
    while (jsFileIter.hasNext())
    {
      // The variable path is reused for the current file; the attribute value was only needed for
      // the lookup above.
      path = jsFileIter.next();
      // Files whose path ends in "jsinline" are embedded in the page; all others are linked, so
      // "/scripts/a.js" becomes src = repository path + "/scripts/a.js".
      if (path.endsWith("jsinline"))
      {
        writer.startElement("script", this);
        writer.writeAttribute("type", "text/javascript", null);
        writer.write("<!--\n");
        writer.write(this.getFileContent(path, (HttpServletRequest )context.getExternalContext().getRequest()));
        // The closing marker starts with // so a script engine reads it as a line comment.
        writer.write("//-->");
        writer.endElement("script");
      }
      else
      {
        writer.startElement("script", this);
        writer.writeAttribute("type", "text/javascript", null);
        writer.writeAttribute("src", FacesUtils.getRepositoryPath() + path, null);
        writer.endElement("script");
      }
      writer.write("\n");
    }
    
  }
  
  protected List<String> getJavascriptFilesInPath(String path, HttpServletRequest request) throws IOException
  {
    try
    {
      PageModel page = new PageModel(RepositoryModel.getRepositorySession(request));
      return page.getJavascriptInPath(path); 
    }
    catch (RepositoryException ex)
    {
      // Converting RepositoryException lets encodeBegin declare only IOException.
      throw new IOException(ex);
    }
  }

  protected String getFileContent(String path, HttpServletRequest request) throws IOException
  {
    try
    {
      PageModel page = new PageModel(RepositoryModel.getRepositorySession(request));
      return page.getFileAsString(path); 
    }
    catch (RepositoryException ex)
    {
      throw new IOException(ex);
    }
  }

  /**
   * @return Family of this component
   */
  @Override
  public String getFamily()
  {
    return "javascriptFilesFamily";
  }

}
