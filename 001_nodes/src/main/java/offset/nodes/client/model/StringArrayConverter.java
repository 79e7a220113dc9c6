/*
 * Encodes a string array as one string: ARRAY_IDENTIFIER followed by the elements joined with ';',
 * where each '!' and ';' inside an element is preceded by '!'. The String constructor decodes such
 * a string again. The class also builds the array from JCR Values and returns it as SimpleValue
 * objects.
 */
package offset.nodes.client.model;

import java.util.LinkedList;

import javax.jcr.RepositoryException;
import javax.jcr.Value;

import offset.nodes.client.virtual.model.jcr.SimpleValue;

/*
 * Converts a String array to a String containing markers for each element of a property (ie an array).
 * Also converts to a value array.
 * The opposite conversion is also provided
*/
public class StringArrayConverter
{
  public static final char DELIMITER = ';';
  public static final char MASK = '!';
  public static final String ARRAY_IDENTIFIER = "///ARRAY///";
  
  String [] properties = null;
  
  /**
   * True for any string containing ';', unlike isArray, which checks for the marker; an encoded
   * one-element array has no ';' and gives false.
   */
  public static boolean isStringArray(String value)
  {
    return value.indexOf(DELIMITER) >= 0;
  }
  
  public StringArrayConverter(String [] values)
  {
    properties = values;
  }
  
  public StringArrayConverter(Value [] values) throws RepositoryException
  {
    properties = new String [values.length];
    for (int i = 0; i < properties.length; i++) properties[i] = values[i].getString();
  }
  
  public StringArrayConverter(String value) 
  { 
    // A string without the marker becomes a one-element array holding it unchanged.
    properties = split(value); 
  }
  
  public int size() 
  { 
    return properties.length; 
  }
  
  public void addString(String value)
  {
    if (properties != null)
    {
      String [] result = new String[properties.length + 1];
      System.arraycopy(properties, 0, result, 0, properties.length);
      result[result.length - 1] = value;
      properties = result;
    }
    else properties = new String [] {value};
  }
  
  public String toString()
  {
    StringBuffer buf = new StringBuffer();
    
    buf.append(ARRAY_IDENTIFIER);
    
    for (int i = 0; i < properties.length; i++)
    {
      buf.append(mask(properties[i]));
      if (i + 1 < properties.length) buf.append(DELIMITER);
    }
    
    return buf.toString();
  }
  
  public String [] toArray() {return properties;}
  
  public Value [] toValueArray() 
  {
    Value [] values = new SimpleValue[properties.length];
    for (int i = 0; i < values.length; i++) values[i] = new SimpleValue(properties[i]);
    return values;
  }
  
  public static boolean isArray(String value) { return value.startsWith(ARRAY_IDENTIFIER); }
  
  /**
   * '!' is doubled before ';' is masked, so the '!' placed in front of ';' is not doubled again;
   * "A;!A" becomes "A!;!!A".
   */
  protected String mask(String in) 
  {
    String result = in.replaceAll(String.valueOf(MASK), String.valueOf(MASK) + String.valueOf(MASK));
    result = result.replaceAll(String.valueOf(DELIMITER), String.valueOf(MASK) + String.valueOf(DELIMITER));
    return result;
  }
  
  protected String [] split(String value) 
  {
    if (!isArray(value)) return new String [] { value };
    
    value = value.substring(ARRAY_IDENTIFIER.length());
    boolean foundMask = false;
    StringBuffer buf = new StringBuffer();
    LinkedList<String> values = new LinkedList<String>();
    // A '!' sets foundMask, and the next ';' or '!' is then taken literally; an unmasked ';' ends
    // the element. For example, "A!;!!A;B" decodes to "A;!A" and "B".
    for (int i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if (c == DELIMITER)
      {
        if (foundMask)
        {
          buf.append(c);
          foundMask = false;
          continue;
        }
        
        
        values.add(buf.toString());
        buf = new StringBuffer();
      }
      else if (c == MASK)
      {
        if (!foundMask) { foundMask = true; }
        else
        {
          buf.append(c);
          foundMask = false;
        }
      }
      else buf.append(c);
    }
    
    // An empty last element is dropped, so encoding {"a", ""} and decoding it gives only "a".
    if (buf.length() > 0) values.add(buf.toString());
    
    return (String [])values.toArray(new String[values.size()]);
  }
 
  /**
   * Encodes three strings holding ';' and '!' and decodes the result again; nothing is printed.
   */
  public static void main(String [] args)
  {
   
    String [] in = new String[] { "A;!A", "B;!",  "!;C"};
    
    StringArrayConverter c1 = new StringArrayConverter(in);
    
    String between = c1.toString();
    
    StringArrayConverter c2 = new StringArrayConverter(between);
    
    c2.toArray();
  }
}
