/*
 * Passes every SAX event on to a target handler, but only while the visible flag is set.
 * Subclasses such as PageParser switch the flag to drop whole stretches of a document. The flag
 * starts true, so by default all events pass through unchanged. getName decides which name is used
 * for matching elements and attributes.
 */
package offset.nodes.server.servlet.book.content;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;

public class EmptyFilterContentHandler implements ContentHandler
{
  ContentHandler handler;
  
  boolean visible = true;
  
  public EmptyFilterContentHandler ( ContentHandler target )
  {
    // Field initializers run before the constructor body, so visible is still true here and the
    // target is always stored.
    if (visible)
    {
      this.handler = target;
    }
  }

  public void startPrefixMapping ( String prefix, String uri ) throws SAXException
  {
    if (visible)
    {
      handler.startPrefixMapping( prefix, uri );
    }
  }

  public void startElement ( String uri, String localName, String qName, Attributes atts ) throws SAXException
  {
    if (visible)
    {
      handler.startElement( uri, localName, qName, atts );
    }
  }

  public void startDocument () throws SAXException
  {
    if (visible)
    {
      handler.startDocument();
    }
  }

  public void skippedEntity ( String name ) throws SAXException
  {
    if (visible)
    {
      handler.skippedEntity( name );
    }
  }

  /**
   * Even the locator is dropped when output is off at the time it is delivered.
   */
  public void setDocumentLocator ( Locator locator )
  {
    if (visible)
    {
      handler.setDocumentLocator( locator );
    }
  }

  public void processingInstruction ( String target, String data ) throws SAXException
  {
    if (visible)
    {
      handler.processingInstruction( target, data );
    }
  }

  public void ignorableWhitespace ( char[] ch, int start, int length ) throws SAXException
  {
    if (visible)
    {
      handler.ignorableWhitespace( ch, start, length );
    }
  }

  public void endPrefixMapping ( String prefix ) throws SAXException
  {
    if (visible)
    {
      handler.endPrefixMapping( prefix );
    }
  }

  public void endElement ( String uri, String localName, String qName ) throws SAXException
  {
    if (visible)
    {
      handler.endElement( uri, localName, qName );
    }
  }

  public void endDocument () throws SAXException
  {
    if (visible)
    {
      handler.endDocument();
    }
  }

  public void characters ( char[] ch, int start, int length ) throws SAXException
  {
    if (visible)
    {
      handler.characters( ch, start, length );
    }
  }
  
  /**
   * Returns the qualified name, so a prefixed name such as "x:img" does not equal "img" in
   * subclass comparisons.
   */
  protected String getName(String uri, String localName, String qName)
  {
      return qName;
  }

  public ContentHandler getHandler ()
  {
    return handler;
  }

  public boolean isVisible ()
  {
    return visible;
  }

  /**
   * Checked once per event, so a change takes effect from the next event onward.
   */
  public void setVisible ( boolean visible )
  {
    this.visible = visible;
  }
}
