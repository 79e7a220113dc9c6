package offset.nodes.server.virtual.model.sax;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import org.xml.sax.SAXException;

/**
 * XML content source for nodes in repositories
 * 
 */
public class NodeContentSource extends AbstractContentSource implements UpdatableSAXContentSource {

    Node node;

    /**
     * Create node XML reader for a single node
     * 
     * @param session repository session
     * @param node node to write, its parent path is the initial path position
     */
    public NodeContentSource(Session session,Node node) throws RepositoryException {
    	super(session);
    	this.node = node;
    	// The parent path is the root, so terminatePath closes everything from the node down and
    	// leaves the parent's elements open. Throws for the repository root, which has no parent.
    	setPath(node.getParent().getPath());
    }

    /**
     * Construct an initial path for a root element
     * from the parent path and the node's primary type.
     * 
     * @param node root node
     * @return path string
     * @throws RepositoryException when initialization fails
     */
    protected String getPath(Node node) throws RepositoryException {
        String nodeType = node.getPrimaryNodeType().getName();
        String parentPath = node.getParent().getPath();
        return parentPath+"/"+nodeType;
    }
  
    /**
     * {@inheritDoc}
     */
    public void writeContent() throws RepositoryException, SAXException {

        if (handler == null) return;
        
        handler.startDocument();
       
        writeNode(node);
        terminatePath();
        
        handler.endDocument();
    }

	/**
	 * {@inheritDoc}
	 */
	public String getQueryString() {
		// An empty query means ConcatenatorFilter has nothing to expand for this source.
		return "";
	}

	/**
	 * {@inheritDoc}
	 */
	public void setQueryString(String queryString) {
		// Do nothing
	}
}
