package offset.nodes.server.core.services;

import java.io.StringReader;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Stack;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.nodetype.PropertyDefinition;
import javax.xml.parsers.SAXParserFactory;

import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.virtual.model.jcr.PropertyValueFormatter;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.servlet.DummyContentHandler;
import offset.nodes.server.servlet.NodeObservable;
import offset.nodes.server.servlet.NodeObserver;
import offset.nodes.server.servlet.XMLFilter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;

/**
 * Updates JCR data from a given xml representation. All nodes in the xml
 * are added below the previously set parent node. If an element carries a
 * jcr:uuid attribute, the existing node with that uuid is reused instead of
 * adding a new one.
 *
 * The algorithm makes some assumptions about the given xml structure:
 *
 * <ul>
 * <li>Elements are JCR node names</li>
 * <li>Attributes are JCR node properties</li>
 * <li>Elements of primary type "nt:file" are files (with optional mixin),
 * their character content is the file content</li>
 * </ul>
 *
 * Filters are simple pipes (SAX filter implementations) that allow to enhance
 * the processing. Use {@link #addFilter(XMLFilter)} to add some. The first
 * filter added becomes the first element in the sax parsing pipe invoked by
 * the {@link #update(String)} method, and this object is set as the output
 * {@link ContentHandler} of the last filter.
 *
 * The update is either in mode "update" or "set". In mode "update" only
 * properties registered as settable are removed if they are neither new nor
 * modified. In mode "set" all properties that are neither new nor modified
 * are removed (except protected and mandatory ones), as well as all child
 * nodes not contained in the xml. The effect is that only the information
 * provided in the xml is present in the jcr repository afterwards.
 */

public class XMLToJCRUpdater extends DummyContentHandler implements ContentHandler,NodeObservable {
   /** Specifies the update mode */   
   public enum Mode { set, update };
   
   /**
    * Holds the session used to resolve uuids, create values and move nodes; it must be the session
    * the parent node belongs to.
    */
   Session session;
   /**
    * Stack of NodeInfo for open elements, or a File entry while an nt:file element is open. The
    * bottom entry is the parent given to the constructor and is never popped by a well-formed
    * document.
    */
   Stack path=new Stack();
   /**
    * Collects character data only while an nt:file element is open; it is null before the first
    * file, so text elsewhere is dropped.
    */
   StringBuffer content=null;
   LinkedList<NodeObserver> observers=new LinkedList<NodeObserver>();
   LinkedList<XMLFilter> filters=new LinkedList<XMLFilter>();
   HashSet<String> settableProperties=new HashSet<String>();
   HashSet<String> extendOnlyProperties=new HashSet<String>();
   RepositoryModel model;
   Mode mode=Mode.set;
   
   /**
    * The parent is pushed as the root entry, so top-level elements become its children and
    * getUpdatedNodes can report them after parsing.
    */
   public XMLToJCRUpdater(Session session,Node parent) {
      this.session=session;
      model=new RepositoryModel(session);
      path.push(new NodeInfo(parent));
   }
   
   /** Specifies the update mode */
   public void setMode(Mode mode) {
      this.mode=mode;
   }
   
   /**
    * Replaces the whole stack, so children collected from an earlier update are discarded.
    */
   public void setParent(Node parent) {
      this.path=new Stack();
      path.push(new NodeInfo(parent));
   }
   
   /**
    * Keys combine primary node type name and property name, e.g. "nt:unstructured" and "title"
    * give "nt:unstructured/title".
    */
   protected String createKey(String element,String attributeName) {
      return element+"/"+attributeName;
   }
   
   /**
    * Registers the given combination of element (primary node type) name and
    * attribute name as settable: existing properties of this combination that are
    * neither new nor modified are removed, so they are set from the xml description only.
    */
   public void addSettableProperty(String element,String attributeName) {
      settableProperties.add(createKey(element,attributeName));
   }
   
   /**
    * Registers the given combination of element (primary node type) name and
    * attribute name as extend only: values from the xml are added to the values
    * of an already existing multiple property instead of replacing them.
    */
   public void addExtendOnlyProperty(String element,String attributeName) {
      extendOnlyProperties.add(createKey(element,attributeName));
   }
   
   /**
    * Parses the xml through the filter chain, if any, into this handler. Any failure, including a
    * SAXException raised by startElement or endElement, is rethrown as a RepositoryException;
    * changes made before the failure stay in the session unsaved.
    */
   public void update(String template) throws RepositoryException {
      try {
         SAXParserFactory factory=SAXParserFactory.newInstance();
         // external entities are not resolved
         factory.setFeature("http://xml.org/sax/features/external-general-entities",false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities",false);
         XMLReader reader=factory.newSAXParser().getXMLReader();
         // The first filter receives the parser events; addFilter has already linked the last
         // filter to this object.
         if (filters.size()>0) reader.setContentHandler(filters.get(0));
         else reader.setContentHandler(this);
         reader.parse(new InputSource(new StringReader(template)));
      } catch (Exception e) {
         e.printStackTrace();
         throw new RepositoryException(e);
      }
   }

   /**
    * After a complete parse only the root NodeInfo remains, so this returns the nodes created or
    * reused directly below the parent. It returns an empty list if a File entry is on top.
    */
   public List<Node> getUpdatedNodes() {
      if (!(path.peek() instanceof NodeInfo)) return new LinkedList<Node>();
      NodeInfo info=(NodeInfo)path.peek();
      return info.getChildren();
   }
   
   /**
    * Each new filter becomes the output of the previous last one and feeds this object, so events
    * pass through the filters in the order they were added.
    */
   public void addFilter(XMLFilter filter) {
      if (filters.size()>0) filters.getLast().setOutputHandler(filter);
      filter.setOutputHandler(this);
      filters.add(filter);
   }
   
   @Override
   public void addNodeObserver(NodeObserver observer) {
      this.observers.add(observer);
   }

   String getName(String uri,String localName,String qName) {
      return qName;
   }
   
   String getAttribute(Attributes atts,String name) {
      return atts.getValue(name);
   }
   
   /**
    * Returns the first attribute name with the "mix:" prefix, or null if there is none. The
    * attribute name itself is taken as the mixin, not its value.
    */
   String getFirstMixin(Attributes atts) {
      for (int i=0;i<atts.getLength();++i) {
         String name=atts.getQName(i);
         if (name.startsWith("mix:")) return name;
      }
      return null;
   }

   public void characters(char[] ch, int start, int length) throws SAXException {
      if (content!=null) content.append(ch,start,length);
   }
   
   class NodeInfo {
      Node node;
      List<Node> children=new LinkedList<Node>();
      
      public NodeInfo(Node node) {
         this.node=node;
      }
      
      public void addChild(Node node) {
         children.add(node);
      }
      
      /**
       * Compares with isSame rather than equals, so a node reached through a uuid lookup matches
       * the same node obtained by iteration.
       */
      public boolean hasChild(Node node) throws RepositoryException {
         Iterator<Node> i=children.iterator();
         while (i.hasNext()) {
            Node child=i.next();
            if (node.isSame(child)) return true;
         }
         return false;
      }
      
      public Node getNode() {
         return node;
      }
      
      public List<Node> getChildren() {
         return children;
      }
   }
   
   class File {
      String type;
      String mixin;
      Attributes atts;
      
      public File(String type,String mixin,Attributes atts) {
         this.type=type;
         this.mixin=mixin;
         this.atts=atts;
      }
      
      public String getMixin() {
         return mixin;
      }

      public String getType() {
         return type;
      }  
      
      public Attributes getAtts() {
         return atts;
      }
   }
   
   /**
    * Only the primary type's own definitions are checked; a name not found there counts as single
    * valued.
    */
   public boolean isMultiple(Node node,String propertyName) throws RepositoryException {
      PropertyDefinition[] propertyDefinitions=node.getPrimaryNodeType().getPropertyDefinitions();
      for (int i=0;i<propertyDefinitions.length;++i) {
         if (propertyDefinitions[i].getName().equals(propertyName)) {
            if (propertyDefinitions[i].isMultiple()) return true;
            return false;
         }
      }
      return false;     
   }
   
   /**
    * Returns null for names not defined on the primary type, and such attributes are skipped by
    * startElement.
    */
   protected PropertyDefinition getPropertyDefinition(Node node,String propertyName) throws RepositoryException {
      PropertyDefinition[] propertyDefinitions=node.getPrimaryNodeType().getPropertyDefinitions();
      for (int i=0;i<propertyDefinitions.length;++i) {
         if (propertyDefinitions[i].getName().equals(propertyName)) {
            return propertyDefinitions[i];
         }
      }
      return null;     
   }
   
   @Override
   public void startElement(String uri,String localName,String qName,Attributes atts) throws SAXException {
      // An nt:file element creates no node here; it is pushed as a File entry and stored in
      // endElement once its character content is complete.
      String type=getAttribute(atts,"jcr:primaryType");
      if ((type!=null) && (type.equals("nt:file"))) {
         String mixin=getFirstMixin(atts);
         path.push(new File(type,mixin,atts));
         // A new buffer per file; nested nt:file elements would share this field, and the inner
         // one would overwrite the outer content.
         this.content=new StringBuffer();
         return;
      }
      
      try {
         Node node=null;
         String uuid=null;
         // An existing node is reused only for a non-empty uuid not starting with "{". Otherwise a
         // new child is added under the current top, with the given primary type when present.
         if (((uuid=getAttribute(atts, "jcr:uuid"))!=null) && (uuid.length()>0) && !uuid.startsWith("{")) node=session.getNodeByUUID(uuid);
         else if (type!=null) node=((NodeInfo)path.peek()).getNode().addNode(getName(uri,localName,qName),type);
         else node=((NodeInfo)path.peek()).getNode().addNode(getName(uri,localName,qName));
         // A reused node whose name differs from the element name is renamed within its current
         // parent, not moved under the xml parent.
         if (!node.getName().equals(qName)) {
            session.move(node.getPath(),node.getParent().getPath()+"/"+qName);
         }
         ((NodeInfo)path.peek()).addChild(node);
         path.push(new NodeInfo(node));
         for (int i=0;i<atts.getLength();++i) {
            String name=atts.getQName(i);
            // jcr-system properties are business of the jcr engine and not of the xml file
            if (name.startsWith("jcr:") && !name.equals("jcr:mixinTypes")) continue;
            Value value=null;
            Value[] values=null;
            PropertyDefinition propertyDefinition=getPropertyDefinition(node,name);
            // Attributes without a definition on the primary type are ignored silently, including
            // names defined only by mixins.
            if (propertyDefinition==null) continue;
            if (propertyDefinition.isMultiple()) {
               // Multiple values are split from the single attribute string by
               // StringArrayConverter and parsed to the required type.
               StringArrayConverter sa=new StringArrayConverter(atts.getValue(i));
               values=PropertyValueFormatter.parse(propertyDefinition.getRequiredType(),session.getValueFactory(),sa.toArray());
            } else {
               value=PropertyValueFormatter.parse(propertyDefinition.getRequiredType(),session.getValueFactory(),atts.getValue(i));
            }
            // Mixins are applied through addMixin, not setProperty; this branch relies on
            // jcr:mixinTypes being defined as multiple, since otherwise values would be null.
            if (name.equals("jcr:mixinTypes")) {
               // mixin must be added to a node and only if it is not yet set
               for (int j=0;j<values.length;++j) {
                  if (!node.isNodeType(values[j].getString())) node.addMixin(values[j].getString());
               }
            } else if (propertyDefinition.isMultiple()){
               // Extend-only applies only when the property already exists; otherwise the xml
               // values are set as they are.
               if (node.hasProperty(name) && extendOnlyProperties.contains(createKey(node.getPrimaryNodeType().getName(), name))) {
                  ValueExtender extender=new ValueExtender(session.getValueFactory());
                  node.setProperty(name,extender.addValues(node.getProperty(name).getValues(),values));                     
               } else {
                  node.setProperty(name,values);
               }
            } else node.setProperty(name,value);
         }
      } catch (Exception e) {
         throw new SAXException(e);
      }
   }

   @Override
   public void endElement(String uri,String localName,String qName) throws SAXException {
      try {
         // A closing nt:file element stores the collected text as a blob under the enclosing node
         // and registers it as that node's child, so set-mode cleanup keeps it.
         if (path.peek() instanceof File) {
            File file=(File)path.pop();
            NodeInfo info=(NodeInfo)path.peek();
            Node node=info.getNode();
            // getBytes uses the platform default charset for the file content.
            Node fileNode=model.storeBlob(node,getName(uri,localName,qName),"",content.toString().getBytes(),file.getMixin());
            info.addChild(fileNode);
            for (int i=0;i<file.getAtts().getLength();++i) {
               String name=file.getAtts().getQName(i);
               String value=file.getAtts().getValue(i);
               // if mixin has not been set then set it
               if (name.equals("jcr:mixinTypes") && !fileNode.isNodeType(value)) {               
                  fileNode.addMixin(value);
               // otherwise we exclude all system properties
               } else if (name.startsWith("jcr:")) continue;
               else fileNode.setProperty(name,value);
            }
            // File entries return early: no property cleanup and no observer notification happen
            // for the file node.
            return;
         }  
         NodeInfo nodeInfo=(NodeInfo)path.pop();
         Node node=nodeInfo.getNode();
         // in case we must update nodes remove all old settable properties. Either always (mode=set) or only
         // in case we have to update certain properties only in other cases (when extending properties).
         if ((mode==Mode.set) || (settableProperties.size()>0)) {
            PropertyIterator p=node.getProperties();
            while (p.hasNext()) {
               Property property=p.nextProperty();
               // in each case protected but also mandatory properties should not be removed
               if (!property.isNew() && !property.isModified() && !property.getDefinition().isProtected() && !property.getDefinition().isMandatory()) {
                  // only settable properties and in case of mode==set also properties that are neither new nor modified should be deleted
                  if ((mode==Mode.set) || settableProperties.contains(createKey(node.getPrimaryNodeType().getName(),property.getName()))) {
                     property.remove();
                  }
               }
            }
            // we delete all old child nodes not awaited (not initialized by the xml) immediately
            if (mode==Mode.set) {
               NodeIterator n=node.getNodes();
               while (n.hasNext()) {
                  Node child=n.nextNode();
                  if (!nodeInfo.hasChild(child)) child.remove();
               }
            }
         }
         // Observers are told about every closed non-file element, reused nodes included, after
         // its cleanup has run.
         Iterator<NodeObserver> i=observers.iterator();
         while (i.hasNext()) {
            i.next().nodeCreated(node);
         }
      } catch (RepositoryException e) {
         throw new SAXException(e);
      }
   }
   
}
