/*
 * Emits SAX events to the wrapped ContentHandler using only qualified names, passing empty strings
 * as namespace URI and local name.
 */
package offset.nodes.client.model;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/*
 * Util for emitting sax events.
 *
 */
public class SaxUtil
  {
    
    ContentHandler handler;
    
    public SaxUtil(ContentHandler handler) {this.handler = handler;}
    
    public void endElement(String name) throws SAXException
    {
      handler.endElement("", "", name);
    }

    public void startElement(String name, Attributes atts) throws SAXException 
    {
       handler.startElement("", "", name, atts);
    }
    
    public void startElement(String name) throws SAXException 
    {
       // Passes null as the attributes, so the handler must accept null there.
       startElement(name, null);
    }
    
    public void addAttribute(AttributesImpl atts, String name, String value) throws SAXException 
    {
      // Values go through XmlCharacterFilter.filterAttributeValue and are added with type CDATA
      // and an empty namespace and local name.
      atts.addAttribute("","", name, "CDATA", XmlCharacterFilter.filterAttributeValue(value));
    }
    
    public void characters(String value) throws SAXException 
    {
      handler.characters(value.toCharArray(), 0, value.length());
    }
  }
