package offset.nodes.client.model;

import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;

/**
 * Wraps a content handler and escapes character data before forwarding it. Of the handler's
 * events, this class forwards only characters.
 */
public class XmlCharacterFilter extends DummyContentHandler
{
	ContentHandler handler;
	
	public XmlCharacterFilter(ContentHandler handler)
	{
		this.handler = handler;
	}

	/**
	 * Returns the passed string with all XML special characters
	 * replaced with their escape strings.
	 * 
	 * @param value to be filtered
	 * @return string filtered string
	 */
	public static String filterAttributeValue(String value) throws SAXException
	{
		return filterCharacters(value.toCharArray(), 0 , value.length());
	}
	
	public static String filterCharacters(char[] chars, int start , int length) throws SAXException
	{
		StringBuffer buf = new StringBuffer();
		for(int counter = start ; counter<start + length ; counter++)
		{
			switch(chars[counter])
			{
			case '&':
				buf.append("&amp;");
				break;
			case '<':
				buf.append("&lt;");
				break;
			case '>':
				buf.append("&gt;");
				break;
			case '"':
				buf.append("&quot;");
				break;
			case '\n':
			case '\r':
			case '\t':
				buf.append(chars[counter]);
				break;
				
			default:
				// Control characters other than tab, newline and carriage return, and anything
				// above 127, become numeric references of their code points. For example, 'é' (233)
				// becomes "&#233;", and a surrogate pair one reference.
				// Character 127 itself passes through unchanged.
				if(chars[counter]<32 || chars[counter]>127)
				{
					buf.append("&#");					
					int codePoint = Character.codePointAt(chars, counter, start + length);
					buf.append(String.valueOf(codePoint));
					counter += Character.charCount(codePoint) - 1;
					buf.append(";");
				}
				else
				{
					buf.append(chars[counter]);
				}
				break;
			}
		}
		return buf.toString();		
	}

	public void characters(char[] chars, int start , int length) throws SAXException
	{
		String result = filterCharacters(chars , start , length);
		// The escaped text is longer than the input range, so it is passed with its own bounds.
		handler.characters(result.toCharArray() , 0 , result.length());
	}
}
