/*
 * Holds the editable set of node type definitions in a map keyed by QName, next to the array given
 * at construction, so that getModifications can later report which types were removed, added or
 * changed against that starting set. The constructor puts a clone() of each given definition into
 * the map and then adds the data type if it is missing. setType, removeType and the child node and
 * property setters and removers then edit the map's entries. getDefinitions filters the map's
 * values and sorts them by local name, and getArray and getMixinTypes are thin filters over it.
 */
package offset.nodes.client.model;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Properties;

import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

/*
 * A collection of the available node types.
 * 
 */
public class NodeTypes implements NodeTypeResolver
{
  
  /*
   * The definitions at initialization time
   */
  NodeTypeDefinition [] originalDefinitions;
  
  /*
   * The namespace properties
   */
  Properties namespaceProps = new Properties();
  
  /* The node definitions */
  HashMap nodeTypes = new HashMap();
  
  /**
   * Keeps the passed array itself as the baseline while the map receives clones, so definitions
   * fetched with get and edited through this object are the map's copies.
   */
  public NodeTypes(NodeTypeDefinition [] definitions) 
  {
  
    originalDefinitions = definitions;
    
    for (int i = 0; i < definitions.length; i++)
    {
      // The resolver is set on the original before clone() is called, so the baseline objects also
      // point back to this collection.
      definitions[i].setNodeTypeResolver(this);
      nodeTypes.put(definitions[i].getName(), definitions[i].clone());
    }
    
    // The resource is looked up relative to SimpleNamespaceRegistry's package; any exception while
    // loading, including a missing resource, is printed and construction goes on with whatever was
    // read.
    InputStream is = SimpleNamespaceRegistry.class.getResourceAsStream("namespaces.properties");
    try {namespaceProps.load(is);}catch(Exception e) {e.printStackTrace();}
   
    // Runs after the loop, so the data type it may add is in the map but not in
    // originalDefinitions, and getModifications lists it as added.
    addNodesDefinitions();
  }
  
  /**
   * Returns null for a name not in the map; contains relies on that.
   */
  public NodeTypeDefinition get(QName name) 
  {
    return (NodeTypeDefinition)nodeTypes.get(name);
  }
  
  public boolean contains(QName name) 
  {
    return get(name) != null;
  }
  
  /**
   * Answers whether any original definition declares a child node whose first required primary
   * type is the given name and whose child name is not QName.ANY_NAME. Only the construction-time
   * array is searched, so later edits do not change the result, and each child definition there
   * needs at least one required primary type.
   */
  public boolean nameMaybeFix(QName name) 
  {
    
    for (int i = 0; i < originalDefinitions.length; i++)
    {
        
      if (originalDefinitions[i].getDeclaredChildNodeDefinitions() != null)
      {
        
        NodeDefinition [] childDefs = originalDefinitions[i].getDeclaredChildNodeDefinitions();
        
        for (int j = 0; j < childDefs.length; j++)
        {
          
          
          if (childDefs[j].getRequiredPrimaryTypes()[0].equals(name) && !childDefs[j].getName().equals(QName.ANY_NAME)) 
          {
            
            return true;
          }
        }
      }
    }
    
    return false;
  }
  
  /**
   * Matches a definition when its namespace URI equals the namespace URI of any filter entry;
   * local names are ignored, and an empty filter array matches nothing.
   */
  class QNamesFilter implements NodeTypeFilter
  {
    
    QName [] filter;
    
    public QNamesFilter(QName [] filter) {this.filter = filter;}
    
    public boolean matches(NodeTypeDefinition nodeTypeDefinition) 
    {
      
      for (int i = 0; i < filter.length; i++)
      {
        
        boolean match = nodeTypeDefinition.getName().getNamespaceURI().equals(filter[i].getNamespaceURI());
        if (match) return true;
      }

      return false;
    }
    
  }
  
  /**
   * Same namespace-only test against a single QName.
   */
  class QNameFilter implements NodeTypeFilter
  {
    
    QName filter;
    
    public QNameFilter(QName filter) {this.filter = filter;}
    
    public boolean matches(NodeTypeDefinition nodeTypeDefinition) 
    {
      
      return nodeTypeDefinition.getName().getNamespaceURI().equals(filter.getNamespaceURI());
    }
    
  }
  
  /**
   * Returns an array of the available node types definitions
   * @return NodeTypeDefinition []
   */ 
  public NodeTypeDefinition [] getArray()
  {
    return getDefinitions(null);
  }
  
  /**
   * Returns an array of the available node types definitions that match the given QName filter
   * @return NodeTypeDefinition []
   */ 
  public NodeTypeDefinition [] getArray(QName nameFilter)
  {
    // Only the namespace URI of nameFilter is compared, so every type in that namespace is
    // returned, whatever its local name.
    return getDefinitions(new QNameFilter(nameFilter));
  }
  
  /**
   * Returns an array of the available node types definitions that match the given QName filter
   * @return NodeTypeDefinition []
   */ 
  public NodeTypeDefinition [] getArray(QName [] nameFilters)
  {
    return getDefinitions(new QNamesFilter(nameFilters));
  }
  
  
  /**
   * Mixin types are those whose isMixin() is true; they are sorted like any other getDefinitions
   * result.
   */
  public NodeTypeDefinition [] getMixinTypes()
  {
    
    return getDefinitions(new NodeTypeFilter()
    {
      public boolean matches(NodeTypeDefinition nodeTypeDefinition) 
      {
        return nodeTypeDefinition.isMixin();
      }
    });
  }
  
  /**
   * A null filter takes all map values; otherwise each value is tested in turn. The list is then
   * sorted by local name only, so namespaces interleave: a:file, b:folder and a:page come out as
   * file, folder, page. Types with equal local names keep the map's iteration order, which is not
   * fixed.
   */
  public NodeTypeDefinition [] getDefinitions(NodeTypeFilter filter)
  {
    
    List types = null;
    
    if (filter != null)      
    {
      
      Iterator i = nodeTypes.values().iterator();
      
      types = new LinkedList();
      
      while (i.hasNext())
      {
        
        NodeTypeDefinition nodeType = (NodeTypeDefinition)i.next();
        if (filter.matches(nodeType)) types.add(nodeType);
      }
    }
    else types = new ArrayList(nodeTypes.values());
    
    Collections.sort(types, new Comparator()
    {
      public int compare(Object o1, Object o2)
      {
        NodeTypeDefinition n1 = (NodeTypeDefinition)o1;
        NodeTypeDefinition n2 = (NodeTypeDefinition)o2;
        return n1.getName().getLocalName().compareTo(n2.getName().getLocalName());
      }
      
    });
    
    NodeTypeDefinition [] result = (NodeTypeDefinition [])types.toArray(new NodeTypeDefinition[types.size()]);
    
    return result;
  }
  
  /**
   * Adds or replaces the entry under the type's own name; getModifications reports it as added if
   * no original has that name, otherwise as modified when it is not equal to the original.
   */
  public void  setType(NodeTypeDefinition type) 
  {
    nodeTypes.put(type.getName(), type);
  }
  
  /**
   * Removing a name that exists in originalDefinitions makes getModifications list that type as
   * removed; an unknown name changes nothing.
   */
  public void  removeType(QName typeName) 
  {
    nodeTypes.remove(typeName);
  }
  
  /*
   * Sets the child node in the given definition
   */
  public void  setChildNode(QName name, NodeDefinition child) 
  {
    // Nothing happens when the type is unknown.
    NodeTypeDefinition type = get(name);
    if (type == null) return;
    
    NodeDefinition [] childNodeDefs = type.getDeclaredChildNodeDefinitions();
    
    int index;
    
    // A child with the same name and the same first required primary type replaces the matching
    // entry in its slot. Otherwise the child is appended by copying into an array one longer, e.g.
    // three declared children become four, with the new one last.
    if ((index = childIndex(childNodeDefs, child)) >= 0)
    {
      childNodeDefs[index] = child;
      
      type.setChildNodeDefs(childNodeDefs);
      
      return;
    }
    else
    {
      NodeDefinition [] defs = new NodeDefinition[type.getDeclaredChildNodeDefinitions().length +  1];
      
      for (int i = 0; i < type.getDeclaredChildNodeDefinitions().length; i++) defs[i] = type.getDeclaredChildNodeDefinitions()[i];
      defs[type.getDeclaredChildNodeDefinitions().length] = child;
      type.setChildNodeDefs(defs);
    }
    
    
  }
  
  /*
   * Removes the child node from the given definition
   */
  public void  removeChildNode(QName typeName, NodeDefinition child) 
  {
    // Returns early on a null or empty child list, or when no child passes childIndex's test.
    NodeTypeDefinition type = get(typeName);
    
    if (type.getDeclaredChildNodeDefinitions() == null || type.getDeclaredChildNodeDefinitions().length == 0) return;
      
    if (type.getDeclaredChildNodeDefinitions() == null || type.getDeclaredChildNodeDefinitions().length == 0) return;
    
    int childIndex = childIndex(type.getDeclaredChildNodeDefinitions(), child);
    if (childIndex < 0) return;
    
    // Builds an array one shorter and copies every entry except the one at childIndex, keeping the
    // order; removing index 1 of [a, b, c] gives [a, c].
    NodeDefinition [] defs = new NodeDefinition[type.getDeclaredChildNodeDefinitions().length -  1];
    
    // assume there is only one matching definition (no duplicates)
    int j = 0;
    for (int i = 0; i < type.getDeclaredChildNodeDefinitions().length; i++) 
    {
      if (i == childIndex) continue;
      defs[j++] = type.getDeclaredChildNodeDefinitions()[i];
    }
    
    type.setChildNodeDefs(defs);
    
   }
  
  /*
   * Sets the given property in the given definition
   */
  public void setProperty(QName name, PropertyDefinition property) 
  {
    // A property whose name already exists is replaced in place; otherwise it is appended to a
    // copy one element longer.
    NodeTypeDefinition type = get(name);
    
    int index;
    
    if ((index = propertyIndex(type, property.getName())) >= 0)
    {
      PropertyDefinition [] propDefs = type.getDeclaredPropertyDefinitions();
      propDefs[index] = property;
      type.setPropertyDefs(propDefs);
      return;
    }
    
    PropertyDefinition [] defs = new PropertyDefinition[type.getDeclaredPropertyDefinitions().length +  1];
    
    for (int i = 0; i < type.getDeclaredPropertyDefinitions().length; i++) defs[i] = type.getDeclaredPropertyDefinitions()[i];
    defs[type.getDeclaredPropertyDefinitions().length] = property;
    type.setPropertyDefs(defs);
    }
  
  
  /*
   * Removes the property from the declared definition
   */  
  public void removeProperty(QName typeName, QName property) 
  {
    // Leaves the type unchanged when it has no declared properties or none with that name.
    NodeTypeDefinition type = get(typeName);
    if (type.getDeclaredPropertyDefinitions() == null || type.getDeclaredPropertyDefinitions().length == 0) return;
    
    if (type.getDeclaredPropertyDefinitions() == null || type.getDeclaredPropertyDefinitions().length == 0) return;
      
    if (propertyIndex(type, property) < 0) return;
    
    // assume there is only one matching definition (no duplicates)
    PropertyDefinition [] defs = new PropertyDefinition[type.getDeclaredPropertyDefinitions().length -  1];
    
    int j = 0;
    for (int i = 0; i < type.getDeclaredPropertyDefinitions().length; i++)
    {
      if (!type.getDeclaredPropertyDefinitions()[i].getName().equals(property)) 
        defs[j++] = type.getDeclaredPropertyDefinitions()[i];
    }
      
    type.setPropertyDefs(defs);
    
    }
  
  /**
   * Returns the first index whose name and first required primary type match child's, or -1. The
   * namespace URI and local name are compared separately. setChildNode and removeChildNode both
   * use this as their identity test, so each definition must have at least one required primary
   * type.
   */
  protected int childIndex(NodeDefinition [] definitions, NodeDefinition child)
  {
    for (int i = 0; i < definitions.length; i++)
    {  
      if (   definitions[i].getName().equals(child.getName())
          && definitions[i].getRequiredPrimaryTypes()[0].getNamespaceURI().equals(child.getRequiredPrimaryTypes()[0].getNamespaceURI())
          && definitions[i].getRequiredPrimaryTypes()[0].getLocalName().equals(child.getRequiredPrimaryTypes()[0].getLocalName()))
            return i;
    }
    
    return -1;
  }
  
  /**
   * Returns the index of the first declared property with that name, or -1; setProperty and
   * removeProperty use it to choose between replacing and appending.
   */
  protected int propertyIndex(NodeTypeDefinition type, QName property)
  {
    for (int i = 0; i < type.getDeclaredPropertyDefinitions().length; i++)
    {  
      if (type.getDeclaredPropertyDefinitions()[i].getName().equals(property))
            return i;
    }
    
    return -1;
  }
  
  /*
   * Calculates the changes between the initial nodetypedef and the current one.
   */
  public NodeTypeModifications getModifications()
  {
    
    // Makes three passes. Removed are originals whose name is no longer a map key. Added are map
    // entries whose name matches no original. Modified are map entries that have an original of
    // the same name but are not equal() to it. A type removed and then set again under the same
    // name therefore counts as modified or unchanged, not as removed and added.
    NodeTypeModifications modifications = new NodeTypeModifications();
      
    List removed = new LinkedList();
    for (int i = 0; i < originalDefinitions.length; i++)
    {
      if (!contains(originalDefinitions[i].getName())) removed.add(originalDefinitions[i]);
    }
    
    modifications.setRemoved((NodeTypeDefinition [])removed.toArray(new NodeTypeDefinition[removed.size()]));
      
    List added = new LinkedList();
    
    
    Iterator it = nodeTypes.values().iterator();
      
    while (it.hasNext())
    {
      
      NodeTypeDefinition nodeType = (NodeTypeDefinition)it.next();
        
      for (int i = 0; i < originalDefinitions.length; i++)
      {
          
        if (nodeType.getName().equals(originalDefinitions[i].getName()))
        {
          // Nulling nodeType records that an original has this name, so the entry is kept out of
          // the added list.
          nodeType = null;
          break;
        }
      }
      
      if (nodeType != null) added.add(nodeType);
    }
    
    modifications.setAdded((NodeTypeDefinition [])added.toArray(new NodeTypeDefinition[added.size()]));
    
    List modified = new LinkedList();
    it = nodeTypes.values().iterator();
      
    while (it.hasNext())
    {
      
      NodeTypeDefinition nodeType = (NodeTypeDefinition)it.next();
        
      for (int i = 0; i < originalDefinitions.length; i++)
      {
        if (nodeType.getName().equals(originalDefinitions[i].getName()) && !nodeType.equals(originalDefinitions[i])) 
        {
          modified.add(nodeType);
          break;
        }
      }
    }
    
    modifications.setModified((NodeTypeDefinition [])modified.toArray(new NodeTypeDefinition[modified.size()]));
    
    return modifications;
  }  
  
  
  /**
   * Adds a type named data in the fixed namespace, with the hierarchy node type as its only
   * supertype, unless a type of that name is already in the map; calling it again has no further
   * effect.
   */
  public void addNodesDefinitions()
  {
    
    if (contains(new QName("http://offset.nodes.com/data/1.0", "data")))
    {
      return;
    }
    
    NodeTypeDefinition type = new NodeTypeDefinition();
    type.setName(new QName("http://offset.nodes.com/data/1.0", "data"));
    type.setSupertypes(new QName [] { QName.NT_HIERARCHY_NODE });
      
    nodeTypes.put(type.getName(), type);
  }
  
  /**
   * Test used by getDefinitions to pick which map values are returned.
   */
  interface NodeTypeFilter
  {

    public boolean matches(NodeTypeDefinition nodeTypeDefinition);
  }
}
