/*
 * Implements the JCR NamespaceRegistry with two in-memory maps, prefix to URI and URI to prefix,
 * which registerNamespace updates together. getInstance fills them once from the
 * namespaces.properties resource. toPrefixName and toQName use them to turn a QName into a
 * prefix:local string and back.
 */
package offset.nodes.client.model;

import java.io.InputStream;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Properties;

import javax.jcr.AccessDeniedException;
import javax.jcr.NamespaceException;
import javax.jcr.NamespaceRegistry;
import javax.jcr.RepositoryException;
import javax.jcr.UnsupportedRepositoryOperationException;

import offset.nodes.client.virtual.model.jcr.QName;

/*
 * A simple namespace registry.
 */
public class SimpleNamespaceRegistry implements NamespaceRegistry
{

  static SimpleNamespaceRegistry instance=null;

  /*
   * Maps prefixes to URIs
   */
  HashMap<String, String> toURI = null;

  /*
   * Maps URIs to prefixes
   */
  HashMap<String, String> toPrefix = null;

  /**
   * The first call reads the resource, where each key is a prefix and its value a URI, and builds
   * both maps; later calls return the stored instance. If two prefixes name the same URI, toPrefix
   * keeps whichever was enumerated last.
   */
  public static SimpleNamespaceRegistry getInstance()
    {
      if (instance==null)
      {
        synchronized (SimpleNamespaceRegistry.class){

          Properties namespaces = new Properties();
          InputStream is = SimpleNamespaceRegistry.class.getResourceAsStream("namespaces.properties");

          try
          {
            namespaces.load(is);
          }
          catch(Exception e)
          {
            // A load failure, including a missing resource, is printed, and the registry is built
            // from whatever was read plus the empty entry below.
            e.printStackTrace();
          }

          Enumeration e = namespaces.propertyNames();

          HashMap<String, String> toURI = new HashMap<String, String>();
          HashMap<String, String> toPrefix = new HashMap<String, String>();

          while (e.hasMoreElements())
          {
            String key = (String)e.nextElement();

            toURI.put(key, namespaces.getProperty(key));
            toPrefix.put(namespaces.getProperty(key), key);
          }

          // Maps the empty prefix and the empty URI to each other so that names without a
          // namespace resolve.
          toURI.put("", "");
          toPrefix.put("", "");

          instance = new SimpleNamespaceRegistry(toURI, toPrefix);
        }
      }
      return instance;
    }

  public SimpleNamespaceRegistry(HashMap<String, String> toURI, HashMap<String, String> toPrefix)
  {
    this.toURI = toURI;
    this.toPrefix = toPrefix;
  }

  /**
   * Does nothing; registered prefixes stay.
   */
  public void unregisterNamespace(String prefix)
  	throws NamespaceException,
 				UnsupportedRepositoryOperationException,
 				AccessDeniedException,
 				RepositoryException
  {
   // not implemented
  }

  public String getURI(String prefix)
  {
    return toURI.get(prefix);
  }

  public String getPrefix(String uri)
  {
    return toPrefix.get(uri);
  }

  public void registerNamespace(String prefix, String uri)
 		throws NamespaceException,
 					UnsupportedRepositoryOperationException,
 					AccessDeniedException,
 					RepositoryException
  {
    toURI.put(prefix, uri);
    toPrefix.put(uri, prefix);
  }

  /**
   * Copies the values of toURI, including the empty URI, into an array in the map's iteration
   * order.
   */
  public String[] getURIs()
  	throws RepositoryException
  {
    Collection values = toURI.values();
    String [] result = new String[values.size()];
    Iterator it = values.iterator();
    int i = 0;
    while (it.hasNext())
    {
      result[i++] = (String)it.next();
    }

    return result;
  }

  public String[] getPrefixes()
  	throws RepositoryException
  {
    Collection values = toPrefix.values();
    String [] result = new String[values.size()];
    Iterator it = values.iterator();
    int i = 0;
    while (it.hasNext())
    {
      result[i++] = (String)it.next();
    }

    return result;
  }


  /**
   * @param qname
   * @return the prefix version
   */
  public String toPrefixName(QName qname)
  {
    try
    {
      // A name equal to QName.ANY_NAME or with no namespace is returned as its bare local name.
      // For a URI without a registered prefix, the concatenation yields "null:local". Any
      // exception returns qname.toString().
      if (   qname.equals(QName.ANY_NAME)
          || qname.getNamespaceURI() == null || qname.getNamespaceURI().length() == 0) return qname.getLocalName();

      return getPrefix(qname.getNamespaceURI()) + ":" + qname.getLocalName();
    }
    catch (Exception e)
    {
      e.printStackTrace();
      return qname.toString();
    }
  }

  public String toQNameString(String prefixName)
  {
    QName name = toQName(prefixName);

    if (name == null) return prefixName;

    return name.toString();
  }

  public QName toQName(String prefixName)
  {
    if (prefixName.indexOf(":") < 0) return null;

    // Only the first two parts are used, so "a:b:c" yields local name b. "a:" splits into one
    // part, so the index fails, the exception is printed and null is returned.
    String [] parts = prefixName.split(":");
    QName name = null;
    try
    {
      name = new QName(getURI(parts[0]), parts[1]);
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }

    return name;
  }
}
