package offset.nodes.server.virtual.model.sax;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.jcr.Value;
import javax.jcr.nodetype.NodeDefinition;

import offset.nodes.client.model.StringArrayConverter;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.html.model.NodeSubstituter;
import offset.nodes.server.virtual.model.VirtualSubstituter;

import org.xml.sax.Attributes;
import org.xml.sax.ContentHandler;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.AttributesImpl;

/**
 * XML content source for repository data
 * 
 */
public abstract class AbstractContentSource implements SAXContentSource {

    ContentHandler handler;
    Stack<String> path;
    String pathString;
    
    /**
     * This stack holds the root paths
     */
    Stack<String> rootPath;

    Attributes empty = new AttributesImpl();
    
    List<NodeSubstituter> nodeSubstituters = new ArrayList<NodeSubstituter>();
    Session session;

    public AbstractContentSource(Session session) {
		super();
		this.session = session;
		initSubstituters();
	}

	
	/**
     * {@inheritDoc}
     */
    public void setContentHandler(ContentHandler handler) {
        this.handler = handler;
    }

    /**
     * @return the nodeSubstituters
     */
    public List<NodeSubstituter> getNodeSubstituters() {
        return nodeSubstituters;
    }

    /**
     * Create a path from a path string
     * 
     * @param path string containing the path to parse
     * @return parsed path stack
     */
    protected Stack createPath(String path) {
        // Splits on "/" and drops empty tokens, so "/a/b" and "a/b/" both give [a, b]; an empty or
        // "/" path gives an empty stack.
        StringTokenizer parser = new StringTokenizer(path,"/");
        Stack newPath = new Stack();
        while(parser.hasMoreTokens()) {
            String pathComponent = (String)parser.nextToken();
            newPath.push(pathComponent);
        }
        return newPath;
    }
    
    /**
     * This method returns the path stack. This stack
     * can be used to terminate the SAX document.
     *
     * @return path stack
     */
    public Stack<String> getPath() {
        return path;
    }
    
    /**
     * Set the path to a node. The path should point to the
     * target element. 
     * It will be terminated from the target down to this
     * path.
     * 
     * @param path path to start
     */
    public void setPath(String path) {
    	pathString = path;
        this.path = createPath(path);
        // The root copy marks the depth that terminatePath never closes below; elements at or
        // above it are left open.
        rootPath = (Stack)this.path.clone();
    }
    
    /**
     * Residual names "any names" are written with a suffix.
     * The suffix is removed by this method.
     * 
     * @param name name which may contain a suffix
     * @return string without suffix
     */
    protected String normalizeName(String name) {
        // Cuts at the first "[", so "nt:child[2]" becomes "nt:child"; names without "[" pass
        // through unchanged.
        int found = name.indexOf("[");
        if (found >= 0) return (String)name.substring(0,found);
        return name;
    }
    
    /**
     * Add an attribute to the Attributes list 
     */
    protected void addAttribute(AttributesImpl atts,String name,String value) {
        name = normalizeName(name);
        QNameToSAX converter = new QNameToSAX(name);
        atts.addAttribute(converter.getUri(),converter.getLocalName(),converter.getQName(),"CDATA",value);
    }
    
    protected void startElement(String name) throws SAXException {
        startElement(name,empty);
    }
    
    /**
     * Utility method for starting an element
     */
    protected void startElement(String name,Attributes atts) throws SAXException {
        name = normalizeName(name);
        QNameToSAX converter = new QNameToSAX(name);
        handler.startElement(converter.getUri(),converter.getLocalName(),converter.getQName(),atts);
    }
    
    /**
     * Utility method for ending an element
     */
    protected void endElement(String name) throws SAXException {
        name = normalizeName(name);
        QNameToSAX converter = new QNameToSAX(name);
        handler.endElement(converter.getUri(),converter.getLocalName(),converter.getQName());
    }
    
    /**
     * Format a value
     */
    protected String formatValue(Value value) throws RepositoryException {
        if (value.getType() == PropertyType.DATE) {
            return DateFormat.getDateTimeInstance().format(value.getDate());  
        } else {
            return value.getString();
        }
    }
    

    /**
     * Compare the current path stack with a new path. 
     * The current path is updated until it matches.
     * 
     * @throws SAXException if SAX operation fails
     * @throws RepositoryException if the repository can not be read for some reason
     */
    protected void updatePath(Stack<String>newPath,Node node) throws SAXException,RepositoryException {
        
        int depth = 0;
        // Depth becomes the length of the common prefix of the open path and the new path.
        while ((depth < path.size()) && (depth < newPath.size()) 
                && (path.get(depth).equals(newPath.get(depth)))) {
            depth++;
        }
        // Closes every open element below the common prefix, deepest first, so SAX end events nest
        // correctly.
        for(int i=path.size()-1;i>=depth;i--) {
            endElement(path.pop());
        }
        // When the new path equals the open path exactly, the last element is closed too, so a
        // sibling with the same name is written as a new element and not merged into the open one.
        if ((depth == path.size()) && (depth == newPath.size())) endElement(path.pop());
        
        PropertyIterator it = node.getProperties();
        AttributesImpl atts = new AttributesImpl();
        // Properties are collected before any element starts, because they go on the last element
        // only.
        while (it.hasNext()) {
        	Property property = it.nextProperty();
            // Multi-valued properties are packed into one attribute string by
            // StringArrayConverter; a query substitution later recognises that form with isArray.
            if (property.getDefinition().isMultiple()) {
            	StringArrayConverter converter = new StringArrayConverter(property.getValues());
            	addAttribute(atts,property.getName(),converter.toString());
            } else {
            	addAttribute(atts,property.getName(),property.getString());
            }
        }
        // Intermediate path elements are opened without attributes; only the target node's element
        // gets its properties.
        for(int i=depth;i<newPath.size()-1;i++) {
        	startElement((String)path.push(newPath.get(i)));
        }
        startElement((String)path.push(newPath.get(newPath.size()-1)),atts);
    }

    /**
     * Terminate the current path positions
     * 
     * @throws SAXException when SAX reader fails
     * @throws RepositoryException if the repository can not be read for some reason
     */
    protected void terminatePath() throws SAXException,RepositoryException {
        // Pops only down to the root path depth, so this works only if path still starts with the
        // root path.
        while(path.size() > rootPath.size()) {
            String name = normalizeName((String)path.pop());
            endElement(name);
        }
    }

    /**
     * Apply node substituters to a node
     * 
     * @param node node for substituting properties
     * @param parent parent node (may be null)
     * @return the substituted node
     * @throws RepositoryException when substitution failes
     */
    protected Node substituteNode(Node node,Node parent) throws RepositoryException  {
        // Substituters run in list order, each getting the previous result, so the order they were
        // added in initSubstituters matters.
        Iterator<NodeSubstituter> i = getNodeSubstituters().iterator();
        while (i.hasNext()) {
            NodeSubstituter substituter = i.next();
            node = substituter.substitute(node,parent);
        }
        return node;
    }
    
    /**
     * Internal method for writing a node to a handler. If
     *  parent is NULL the node is written to the current path position
     */
    protected void writeNode(Node node,Node parent) throws RepositoryException,SAXException {
        
        // The substituted node supplies the path and attributes, but the children come from the
        // original node below.
        Node substitutedNode = substituteNode(node,parent);
        
        // add current node
        updatePath(createPath(substitutedNode.getPath()),substitutedNode);
        
        // we shall not recurse the tree, if an element with
        // this name is already  part of the path
        if (!topAlreadyInPath()) {
        
	        // Children are read from the unsubstituted node, because a substituted SimpleNode may
	        // not expose them; the substituted node is passed as their parent so their paths
	        // follow its renamed path.
	        NodeIterator i = node.getNodes();
	        while (i.hasNext()) {
	            writeNode(i.nextNode(),substitutedNode);
	        }
        }
    }
    
    /**
     * Check, if the top path element is already 
     * part of the path.
     * 
     * @return TRUE or FALSE 
     */
    protected boolean topAlreadyInPath() {
    	// Throws EmptyStackException if path is empty; updatePath always pushes before this runs
    	// from writeNode.
    	String top = path.peek();
    	// The last two entries are skipped, so only an ancestor at least two levels above the top
    	// counts as a repeat; this stops recursion through cyclic type structures.
    	for(int i = rootPath.size();i < path.size()-2; i++) {
    		if (path.get(i).equals(top)) return true;
    	}
    	return false;
    }
    
    /**
     * Write one node and its sub element to
     * current path position
     */
    protected void writeNode(Node node) throws RepositoryException, SAXException {
        writeNode(node,null);
    }
 
    /**
     * {@inheritDoc}
     */
    public void initSubstituters() {
    		// Called from the constructor, so a subclass override runs before the subclass's own
    		// fields are initialised.
    		getNodeSubstituters().add(new ResidualNameSubstituter());
            getNodeSubstituters().add(new VirtualSubstituter(session));
    }
    
    
    // Nested classes
    
    class ResidualNameSubstituter implements NodeSubstituter {

        /**
         * Create an artificial node, replacing all residual names
         * by a name constructed from the item's primary type.
         * 
         * @param node base node instance
         * @param parent parent node, may be NULL
         * @return substituted node
         */
        public Node substitute(Node node, Node parent)
                throws RepositoryException {
            SimpleNode result;
            if (node instanceof SimpleNode) {
                result = (SimpleNode) node;
            } else {
                // Wraps repository nodes so that name, path and type can be changed without
                // writing to the repository.
                result = new SimpleNode(node,2,2);
            }
            if (hasResidualName(node,parent)) {
                String typeName = result.getNodeType();
                // Only unwrapped nodes with a parent look at the parent's child definitions; an
                // already substituted node keeps its type.
                if ((parent != null) && !(node instanceof SimpleNode)) {
                	typeName = useTypeFromParentChildDefinition(node,typeName);
                }
                // The real name is kept as a property, because the element name is replaced by the
                // type name.
                result.setProperty(QName.NAME_PROPERTY.getLocalName(),node.getName());
                result.setName(typeName);
            }
            if (parent != null) {
                result.setPath(parent.getPath()+"/"+result.getName());
            } else {
                // A node without a parent is placed directly under the path set by setPath.
                result.setPath(pathString+"/"+result.getName());
            }
            return result;
        }

    	protected String useTypeFromParentChildDefinition(Node node, String nodeType)
				throws RepositoryException {
			Node parent = node.getParent();
			for(NodeDefinition child:parent.getPrimaryNodeType().getChildNodeDefinitions()) {
				// Returns the first child definition whose default type the node matches, so
				// definition order decides when several match.
				if (child.getDefaultPrimaryType() != null
						&& node.isNodeType(child.getDefaultPrimaryType().getName())) {
					return child.getDefaultPrimaryType().getName();
				}
			}
			return nodeType;
		}

    	/**
         * Test, if a node contains a residual name
         */
        protected boolean hasResidualName(Node node,Node parent) throws RepositoryException {
            // A top-level node is always treated as residual, so it is always renamed to its type.
            if (parent == null) return true;
            node.getDefinition().getName();
            return QName.ANY_NAME.getLocalName().equals(node.getDefinition()
                    .getName());
        }
    }
}
