/*
 * Copies a page's markup to a target SAX handler, cutting it down to its content area and
 * rewriting references for the book. Head elements pass through. At body, output is switched off
 * until an element with id "content" starts. That element's descendants are then forwarded until
 * it closes, after which output stays off until body ends. Inside the area, images, hyperlinks and
 * id-keyed substitutions are rewritten and recorded on the Page. Style sheets, scripts and the
 * title are handled where they occur. The path stack tracks nesting inside the area.
 */
package offset.nodes.server.servlet.book.content;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Stack;

import javax.jcr.RepositoryException;
import javax.xml.parsers.ParserConfigurationException;

import offset.nodes.client.model.XmlReader;
import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.provider.NodeProvider;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

public class PageParser extends EmptyFilterContentHandler implements ContentHandler { 

  /**
   * Attribute type given to every attribute written by addAttribute and modifyReference.
   */
  final static String CDATA = "CDATA";
  
  /**
   * True while inside the element with id "content"; selects the branches taken in startElement
   * and endElement.
   */
  boolean content = false;
  
  /**
   * Set when the content area opens; cleared only when a plain element receives the outsideTree
   * id.
   */
  boolean firstContentElement = false;
  
  Page page;
  
  /**
   * Names of the open elements inside the content area, with the marker element first; empty once
   * the area has closed.
   */
  Stack<String> path = new Stack<String>();
  
  static HashSet<String> hyperlinkParents = new HashSet<String>();
  
  /**
   * Non-null only between the title's start and end tags; characters appends to it.
   */
  StringBuffer charDestination = null;
  
  NodeProvider nodeProvider;
  
  /**
   * Null turns processSubstitution off; keys are element id values, values the text to insert.
   */
  HashMap<String, String> substitutions = null;
  
  Book book;
  
  boolean followLinks;
  
  static {
    hyperlinkParents.add("td");
  }
  
  public PageParser(Book book, ContentHandler target, NodeProvider nodeProvider, Page page, boolean followLinks)
  {
    super(target);
    this.page = page;
    this.nodeProvider = nodeProvider;
    this.book = book;
    this.followLinks = followLinks;
  }
  
  protected void parse(InputStream in) 
      throws SAXException, IOException, ParserConfigurationException
  {
    // Every SAX event from the reader comes back into this handler's overridden methods, which
    // decide what reaches the target.
    XmlReader reader=new XmlReader();
    reader.setContentHandler(this);
    reader.addPureInlineElement( "img" );
    reader.parse(new InputSource(in));
  }
  
  public void parse(String in) 
      throws SAXException, IOException, ParserConfigurationException
  {
      // Scripts are removed from the text itself, so they never reach startElement.
      if (!book.isScriptingEnabled())
      {
          in = discardElement( in, "script" );
      }
      
    parse( new ByteArrayInputStream(in.getBytes()) );
  }
  
  /**
   * For "script", "a<script src='x'></script>b" becomes "ab". The name is put into the pattern
   * unescaped, so it must be a plain element name.
   */
  protected String discardElement(String in, String elementName)
  {
      String elementStart = "<" + elementName;
      String elementEnd = "</" + elementName + ">";
      
      // "." also matches line breaks and is reluctant, so each element is removed up to its own
      // end tag.
      return in.replaceAll( "(?s)"+elementStart+".*?"+elementEnd, "" );
  }
  
  protected void processSubstitution(
      String uri,
      String localName,
      String qName,
      Attributes atts) throws SAXException {
    
   // The start tag is forwarded before the lookup, so the element itself stays in the output.
   handler.startElement(uri, localName, qName, atts);
   
   if (substitutions == null)
   {
       return;
   }
   
   // Null when the element has no id; it then matches only if the map has a null key.
   String id = getAttribute(atts, "id");
   
   if (!substitutions.containsKey(id))
   {
       return;
   }
   
   String value = substitutions.get(id);
   
   // The replacement text goes straight to the target handler.
   handler.characters(value.toCharArray(), 0, value.length());
   
   // Suppresses the element's own text. Because content is true, the next endElement call switches
   // output back on.
   setVisible(false);
   return;
  }
  
  protected void processCSS(
      String uri,
      String localName,
      String qName,
      Attributes atts) throws SAXException {
    String TYPE = "type";
    String TYPE_CSS = "text/css";
    
    // Only an exact, case-sensitive "text/css" type selects the rewrite; other link elements are
    // forwarded unchanged. Both paths write straight to the target handler, so a link start tag is
    // forwarded even while output is off.
    String type = getAttribute(atts, TYPE);
    
    if (type != null && type.equals(TYPE_CSS))
    {
        String srcAttributeName = "href";
        
        Resource resource = modifyReference(uri, localName, qName, atts, srcAttributeName , new Substituter() {
          public String substitute(String value) {
            return book.getNameBuilder().buildStyleSheetName(value);
          } 
        });
       
        // Null when the link has no href; modifyReference has still forwarded the element.
        if (resource != null)
        {
            resource.setContent( new StringContent() );
            page.addResource( resource );
        }
    }
    else
    {
      handler.startElement(uri, localName, qName, atts);
    }
  }
  
  protected void processScript(
      String uri,
      String localName,
      String qName,
      Attributes atts) throws SAXException {
    String TYPE = "type";
    String TYPE_JAVASCRIPT = "text/javascript";
    
    String type = getAttribute(atts, TYPE);
    
    // Only an exact "text/javascript" type has its src rewritten, also through
    // buildStyleSheetName; others are forwarded unchanged.
    if (type != null && type.equals(TYPE_JAVASCRIPT))
    {
        String srcAttributeName = "src";
        
        Resource resource = modifyReference(uri, localName, qName, atts, srcAttributeName , new Substituter() {
          public String substitute(String value) {
            return book.getNameBuilder().buildStyleSheetName(value);
          } 
        });
       
        // Null for a script without src; the script is forwarded but not recorded.
        if (resource != null)
        {
            resource.setContent( new StringContent() );
            page.addResource( resource );
        }
    }
    else
    {
      handler.startElement(uri, localName, qName, atts);
    }
  }
  
  protected void processImage(
      String uri,
      String localName,
      String qName,
      Attributes atts) throws SAXException {
     
    // Every image has its src rewritten, and when src exists it is recorded with empty binary
    // content under the original value.
    Resource resource = modifyReference(uri, localName, qName, atts, "src", new Substituter() {
      public String substitute(String value) {
        return book.getNameBuilder().buildImageName(value);
      } 
    });
   
    if (resource != null)
    {
        resource.setContent( new BinaryContent() );
        page.addResource( resource );
    }
  }
  
  protected boolean isInvalid(String href)
  {
    // "#top" counts as valid; only null, empty and a bare "#" are rejected.
    if(href == null || href.length() == 0 || href.equals("#"))
    {
      return true;
    }
    else
    {
      return false;
    }
  }
  
  protected void processHyperlink(
      String uri,
      String localName,
      String qName,
      Attributes atts) throws SAXException {
    // Classifies the link first. For a book page, href is replaced by nodeProvider.getReference,
    // or kept when there is no provider, and then mapped through buildPageName. The sublink
    // records that intermediate reference with its type.
    BookPageType pageType = BookPageType.noBookPage;
    
    String href = getAttribute(atts, "href");
    
    try
    {
        pageType = getBookPageType(href);
        
        if (!pageType.equals(BookPageType.noBookPage))
        {
            // href is known to exist here, since getBookPageType returns noBookPage for a null
            // href.
            atts = substituteAttribute(atts, "href", nodeProvider != null ? nodeProvider.getReference(href) : href);      
        }
    }
    catch (RepositoryException re)
    {
        // Wrapped so the repository error can travel through the SAX interface.
        throw new SAXException(re);
    }
    
    if (pageType.equals(BookPageType.noBookPage))
    {
        // Links that are not book pages are forwarded with href unchanged and are not recorded.
        handler.startElement(uri, localName, qName, atts);
        return;
    }

    
    Resource resource = modifyReference(uri, localName, qName, atts, "href", new Substituter() {
      public String substitute(String value) {
        return book.getNameBuilder().buildPageName(value);
      } 
    });
   
    if (resource != null)
    {
      page.getSublinks().add(new BookHyperlink(resource.getRepositoryRef(), pageType));
    }
  }

  protected BookPageType getBookPageType(String href) throws RepositoryException
  {
    if (isInvalid(href))
    {
      return BookPageType.noBookPage;
    }
    
    // When following links: no provider gives unknown, a non-repository href gives noBookPage, a
    // root descendant gives inTree, and any other repository node gives outsideTree. When not
    // following links, only a root descendant counts (inTree); anything else is noBookPage.
    if (followLinks)
    {
        if(nodeProvider != null)
        {
            if(!nodeProvider.isRepositoryNode(href))
            {
                return BookPageType.noBookPage;
            }
            else
            {
                if (nodeProvider.isRootDescendant(href))
                {
                    return BookPageType.inTree;
                }
                else
                {
                    // repository page that lies outside the book's tree
                    return BookPageType.outsideTree;
                }
            }
        }
        else
        {
            return BookPageType.unknown;
        }
    }
    else
    {
      if (nodeProvider != null && nodeProvider.isRootDescendant(href))
      {
          return BookPageType.inTree;
      }
      
      return BookPageType.noBookPage;  
    }
    
  }

  /**
   * Returns the value of the first attribute whose name equals attributeName exactly, or null if
   * there is none.
   */
  protected String getAttribute(Attributes atts, String attributeName)
  {
    for(int i=0;i<atts.getLength();i++)
    {
      if(getName(atts.getURI(i), atts.getLocalName(i), atts.getQName(i)).equals(attributeName)){
        return atts.getValue(i);
      }
    }
    
    return null;
  }
  
  /**
   * Appends the attribute without looking for an existing one of the same name.
   */
  protected Attributes addAttribute(Attributes atts, String name, String value)
  {
    AttributesImpl modified = new AttributesImpl(atts);
    modified.addAttribute("", name, name, CDATA, value);
    return modified;
  }
  
  /**
   * getIndex returns -1 for a missing name, so the caller must make sure the attribute exists.
   */
  protected Attributes substituteAttribute(Attributes atts, String name, String value) 
  {
    AttributesImpl result = new AttributesImpl(atts);
    
    int index = result.getIndex(name);
    
    result.setValue(index, value);
    
    return result;
  }
  
  /**
   * Copies all attributes and replaces the matching one with the substituter's result. The start
   * tag is always forwarded, even when the attribute is absent. The returned resource keeps the
   * original value as repository reference; it is null when no attribute matched.
   */
  protected Resource modifyReference(String uri, String localName, String qName, Attributes atts, String attributeName, Substituter substituter) throws SAXException 
  {
    Resource resource = null;
    
    AttributesImpl modified = new AttributesImpl();

    for(int i=0;i<atts.getLength();i++)
    {
      if(getName(atts.getURI(i), atts.getLocalName(i), atts.getQName(i)).equals(attributeName)){
         resource = new Resource(atts.getValue(i));
         resource.setBookRef(substituter.substitute(atts.getValue(i)));
         
         modified.addAttribute(atts.getURI(i), atts.getLocalName(i), atts.getQName(i), CDATA, resource.getBookRef());
      }
      else
      {
        modified.addAttribute(atts.getURI(i), atts.getLocalName(i), atts.getQName(i), CDATA, atts.getValue(i));
      }
    }
    
    handler.startElement(uri, localName, qName, modified);    
    return resource;
  }
  
  @Override
  public void startElement(String uri,
                           String localName,
                           String qName,
                           Attributes atts) throws SAXException {

    String name = getName(uri, localName, qName);
    
    // link, script, title and body are checked before visibility, so they are handled both inside
    // and outside the content area.
    if (name.equals("link"))
    {
      processCSS(uri, localName, qName, atts);
    }
    else if (name.equals("script"))
    {
      // Scripts that start while output is off are dropped.
      if (isVisible())
      {
        processScript(uri, localName, qName, atts);
      }
    }
    
    else if (name.equals("title"))
    {
        // Starts collecting title text; characters fills the buffer until the title ends.
        charDestination = new StringBuffer();
        handler.startElement(uri, localName, qName, atts);
    }
    
    else if (name.equals("body"))
    {
      // Output stays off from just after the body start tag until the marker element appears.
      setVisible(false);
      handler.startElement(uri, localName, qName, atts);
    }
    else if(!isVisible())
    {
      // While output is off, elements are dropped unless they carry id "content".
      for(int i=0;i<atts.getLength();i++)
      {
        // The marker element's own start tag is not forwarded but is pushed. Output ends when the
        // marker element closes, because the stack is then empty again.
        if(getName(atts.getURI(i), atts.getLocalName(i), atts.getQName(i)).equals("id") && atts.getValue(i).equals("content"))
        {
          setVisible(true);
          content = true;
          firstContentElement = true;
          path.push(name);
        }
      }
    }
    else if (content)
    {
        // Every element in the content area passes through the book's filter before it is
        // dispatched by name.
        atts = book.getAttributesFilter().filterAttributes( atts );

        if (name.equals("img"))
        {
          processImage(uri, localName, qName, atts);
        }

        else if (name.equals("a"))
        {
          processHyperlink(uri, localName, qName, atts);
        }
        else if (substitutions != null)
        {
          processSubstitution(uri, localName, qName, atts);
        }
        else
        {
            // For a page of type outsideTree, the first plain element gets id "outsideTree". If
            // images or links come first, the id goes to the first later plain element, because
            // only this branch clears the flag.
            if (firstContentElement && page.getType().equals(BookPageType.outsideTree))
            {
                atts = addAttribute(atts, "id", "outsideTree");
                firstContentElement = false;
            }
          handler.startElement(uri, localName, qName, atts);
        }
      
      // Pushed for every element in the area, including images and links, to pair with the pop in
      // endElement.
      path.push(name);
    }
    else
    {
      // Elements outside the body, such as head content, pass through unchanged.
      handler.startElement(uri, localName, qName, atts);
    }
  }
  
  
  @Override
  public void endElement(String uri,
                         String localName,
                         String qName) throws SAXException {

    // Ends the suppression started by processSubstitution at the next end tag.
    if (content && !isVisible())
    {
      setVisible(true);
    }
    
    // A path size of 1 means the marker element is closing; its end tag is dropped, as its start
    // tag was.
    if (isVisible() && !(content && path.size() == 1))
    {
      handler.endElement(uri, localName, qName);
    }

    if (content)
    {
      if (path.size() > 0)
      {
        path.pop();

        // When the stack empties, output stays off until the body end tag.
        if (path.size() == 0)
        {
          setVisible(false);
          content = false;
        }
      }
    }
    else if(getName(uri, localName, qName).equals("body"))
    {
      // Forwarded explicitly because output is off here; switching it back on lets everything
      // after the body through.
      handler.endElement(uri, localName, qName);
      setVisible(true);
    }
    else if(getName(uri, localName, qName).equals("title"))
    {
        // The collected text becomes the page name; the end tag itself was already forwarded above
        // while output was on.
        page.setName(charDestination.toString());
        charDestination = null;
    }
  }
  
  @Override
  public void characters(char[] ch,
                         int start,
                         int length) throws SAXException {

      // Title text is both forwarded, when output is on, and collected for the page name.
      if (isVisible())
      {
        handler.characters(ch, start, length);
      }

      if (charDestination != null)
      {
        charDestination.append(ch, start, length);
      }
  }  

  public HashMap<String, String> getSubstitutions() {
    return substitutions;
  }

  public void setSubstitutions(HashMap<String, String> substitutions) {
    this.substitutions = substitutions;
  }
}
