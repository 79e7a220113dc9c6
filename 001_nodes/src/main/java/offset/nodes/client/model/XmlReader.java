package offset.nodes.client.model;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.HashSet;

import offset.nodes.client.virtual.model.jcr.PrintHandler;

import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * Reads simple XML, fires SAX parsing events.
 * 
 * To add support for HTML, elements can be registered as pure inline elements.
 * Such elements are closed immediately after their start tag.
 */
public class XmlReader
{
	ContentHandler contentHandler = null;
	/**
	 * Qualified element names whose start tag is followed at once by endElement.
	 */
	HashSet<String> pureInlineElements = new HashSet<String>();
	/**
	 * Returns the content handler that will be fed with parsing events
	 * 
	 * @return contentHandler
	 */
	public ContentHandler getContentHandler()
	{
		return contentHandler;
	}
	
	public void addPureInlineElement(String qName)
	{
		pureInlineElements.add(qName);
	}
	
	/**
	 * Counts only leading tabs, newlines and carriage returns; spaces are not counted. If the
	 * buffer holds nothing else, the buffer length is returned.
	 */
	protected int lengthOfLeadingSpace(StringBuffer buf)
	{
		int i = 0;
		for( i = 0 ; i<buf.length() ; i++)
		{
			switch(buf.charAt(i))
			{
			case'\t':
				break;
			case'\n':
				break;
			case'\r':
				break;
				
			default:
				return i;
			}
		}
		return i;
	}
	
	class Name
	{
		String uri = "";
		String localname = "";
		String qname = "";
		
		public Name(String name)
		{
			if(name.indexOf(":") < 0)
			{
				localname = name;
				qname = name;
			}
			else
			{
				String[] components = name.split(":");
				uri = "http://nodes/" + components[0];
				localname = components[1];
				qname = name;
			}
		}
		
		public String getLocalname()
		{
			return localname;
		}
		
		public String getQname()
		{
			return qname;
		}
		
		public String getUri()
		{
			return uri;
		}
		
	}
	
	/**
	 * Parses XML to call content handler's methods.
	 * 
	 * @param inputSource source to parse
	 * @throws IOException 
	 * @throws SAXException 
	 */
	public void parse(InputSource inputSource) throws IOException, SAXException
	{
		// Only the byte stream of the source is read, decoded with the platform default charset.
		InputStreamReader in = new InputStreamReader(inputSource.getByteStream());
		
		boolean isEndTag = false;
		boolean isEmptyTag = false;
		int c = 0;
		StringBuffer buf = new StringBuffer();
		String elementName = null;
		String attributeName = null;
		int AFTER_TAG_START = 1;
		int IN_ATTRIBUTE_NAME = 2;
		int BEFORE_ATTRIBUTE_VALUE_START = 3;
		int IN_ATTRIBUTE_VALUE = 4;
		int AFTER_TAG_END = 5;
		int state = AFTER_TAG_END;
		AttributesImpl atts = null;
		getContentHandler().startDocument();
		while((c = in.read())>=0)
		{
			char ch = (char)c;
			// a case whose state check does not match falls through to the next case
			switch(ch)
			{
			case '<':
				if(state == AFTER_TAG_END)
				{
					// Text before a tag is reported without its leading tabs and line breaks. Text
					// made only of those characters is dropped.
					if(buf.length()>0)
					{
						char value[] = new char[buf.length()];
						int len = lengthOfLeadingSpace(buf);
						if(len<buf.length())
						{
							buf.getChars(len, buf.length(), value, 0);
							getContentHandler().characters(value , 0 , buf.length() - len);
						}
						buf = new StringBuffer();
					}
					state = AFTER_TAG_START;
					isEndTag = false;
					isEmptyTag = false;
					atts = new AttributesImpl();
					continue;
				}
				
			case '/':
				if(state == AFTER_TAG_START || state == IN_ATTRIBUTE_NAME)
				{
					isEndTag = true;
					isEmptyTag = buf.length() > 0 || elementName != null;
					continue;
				}
				
			case '>':
				if(state != AFTER_TAG_END && state != IN_ATTRIBUTE_VALUE)
				{
					if(elementName == null)
					{
						elementName = buf.toString();
					}
					buf = new StringBuffer();
					Name name = new Name(elementName);
					// A closing tag such as "</br>" fires only endElement, while an empty tag such
					// as "<br/>" or "<img src="x"/>" fires both.
					if(!isEndTag || isEmptyTag || atts.getLength() > 0)
					{
						getContentHandler().startElement(name.getUri(), name.getLocalname(), name.getQname(), atts);
					}
					// Pure inline elements need no closing tag, so they are ended right after
					// their start.
					if(isEndTag || pureInlineElements.contains(elementName))
					{
						getContentHandler().endElement(name.getUri(), name.getLocalname(), name.getQname());
					}
					elementName = null;
					atts = null;
					state = AFTER_TAG_END;
					continue;
				}
				
			case ' ':
				if(state == AFTER_TAG_START)
				{
					if(elementName == null)
					{
						elementName = buf.toString();
					}
					buf = new StringBuffer();
					state = IN_ATTRIBUTE_NAME;
					continue;
				}
				
			case '=':
				if(state == IN_ATTRIBUTE_NAME)
				{
					attributeName = buf.toString();
					state = BEFORE_ATTRIBUTE_VALUE_START;
					continue;
				}
				
			case '"':
				if(state == BEFORE_ATTRIBUTE_VALUE_START)
				{
					buf = new StringBuffer();
					// This is IN_ATTRIBUTE_VALUE. Inside the quotes every character is buffered,
					// because no case's state check matches.
					state = BEFORE_ATTRIBUTE_VALUE_START + 1;
					continue;
				}
				else if(ch == '"' && state == IN_ATTRIBUTE_VALUE)
				{
					 Name name = new Name(attributeName);
					 // After the break, the closing quote is appended to the fresh buffer. The
					 // next space or '>' discards it.
					 atts.addAttribute(name.getUri(), name.getLocalname(), name.getQname(), "CDATA", buf.toString());
					 buf = new StringBuffer();
					 state = AFTER_TAG_START;
				}
				break;
			}
			// Every character not consumed by a state change collects here, as tag name, attribute
			// name, attribute value or text.
			buf.append(ch);
		}
		// Text after the last '>' is not reported.
		getContentHandler().endDocument();
	}

	/**
	 * Sets the content handler that will receive the events.
	 * 
	 * @param contentHandler
	 */
	public void setContentHandler(ContentHandler contentHandler)
	{
		this.contentHandler = contentHandler;
	}

	public static void main(String[] arguments) throws Exception
	{
		XmlReader reader = new XmlReader();
		reader.setContentHandler(new PrintHandler(System.out));
		reader.addPureInlineElement("img");
		reader.parse(new InputSource(new FileInputStream("D:/Sources/maven/nodes/web/src/test/resources/offset/nodes/server/test/page.html")));
	}
}
