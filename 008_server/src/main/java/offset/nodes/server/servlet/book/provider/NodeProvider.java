/*
 * Maps hrefs found in book pages to JCR repository nodes through a session, and checks whether a
 * node lies under the book's root. getNode is the shared resolver: it accepts reference or ref
 * UUID parameters, plain repository paths, and full URLs under /nodes/registry. getReference
 * remembers the first href seen for each node path, so different hrefs to one node collapse to a
 * single book reference. The class also reads book metadata from node properties and tests nodes
 * against template types listed in the repository.
 */
package offset.nodes.server.servlet.book.provider;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import javax.jcr.Item;
import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.server.servlet.book.BookInfo;

public class NodeProvider {


	Session session;
	Node bookRoot;
	Node root;
	HashMap<String,String>nodeReferences=new HashMap<String, String>();
	List<String> nodeTypesWithTemplates=null;

	public NodeProvider(Session session,String root)throws RepositoryException{
		this.session=session;
		bookRoot=getNode(root);
		// the root is the first href of its node, so links back to it point at the root page
		nodeReferences.put(bookRoot.getPath(), root);
	}

	/**
	 * True for the root itself and any node below it: the ancestor at the root's depth must be the
	 * root.
	 */
	public boolean isRootDescendant(String href)throws RepositoryException{	
		Node node=getNode(href);
		if(node==null)
			return false;
		if(node.getDepth()<bookRoot.getDepth())
			return false;		
		Item ancestor=node.getAncestor(bookRoot.getDepth());		
		if(!ancestor.isSame(bookRoot))
			return false;
		return true;
	}

	public boolean isRepositoryNode(String href)throws RepositoryException{	
		return (getNode(href)!=null);
	}

	/**
	 * Unknown hrefs come back unchanged. For a known node the first href passed here wins: after
	 * "/a/b" and then "?ref=X" naming the same node, both calls return "/a/b".
	 */
	public String getReference(String href)throws RepositoryException{
		Node node=getNode(href);
		if(node==null)
			return href;
		String reference=nodeReferences.get(node.getPath());
		if(reference!=null)
			return reference;
		nodeReferences.put(node.getPath(), href);
		return href;
	}


	public Node getNode(String href)throws RepositoryException{
		if((href==null)||(href.length()==0))
			return null;

		// A UUID parameter takes precedence over the rest of the href.
		HashMap<String,String>parameters=HttpUtils.getParameters(href);
		if(parameters.size()>0){
			if(parameters.get("reference")!=null)
				return session.getNodeByUUID(parameters.get("reference"));
			else if(parameters.get("ref")!=null)
				return session.getNodeByUUID(parameters.get("ref"));
		}

		URL url=null;
		try{
			url=new URL(href);		
		}catch(MalformedURLException mue){
			// Anything java.net.URL cannot parse is treated as a repository path.
			return getNodeByPath(href);	
		}							

		String query=url.getQuery();		
		if(query==null){
			String path=url.getPath();
			String servlet="/nodes/registry";
			if(!path.startsWith(servlet))
				return null;
			path=path.substring(servlet.length()+1);
			return getNodeByPath(path);
		}

		// A URL with a query but no reference parameter resolves to nothing.
		return null;
	}


	protected Node getNodeByPath(String path)throws RepositoryException{		
		// A "+" in the path stands for a space, as in form-encoded URLs.
		path=path.replaceAll("\\+", " ");
		// hasNode and getNode on the root node take a relative path, so the leading slash is
		// removed.
		if(path.startsWith("/"))
			path=path.substring(1);

		Node root=(Node)session.getRootNode();
		if(!root.hasNode(path)){
			return null;
		}		
		return (root.getNode(path));
	}


	public BookInfo getBookInfo(String href)throws RepositoryException{
		Node node=getNode(href);
		if(node==null)
			return null;
		BookInfo info=new BookInfo();
		info.setId(href);
		info.setName(node.getName());

		if(node.hasProperty("nodes:creator"))
			info.setCreator(node.getProperty("nodes:creator").getString());
		// When both properties exist, creatorId overwrites creator because it is set second.
		if(node.hasProperty("nodes:creatorId"))
			info.setCreator(node.getProperty("nodes:creatorId").getString());

		if(node.hasProperty("nodes:creationTime"))
			info.setCreation(node.getProperty("nodes:creationTime").getDate());

		if(node.hasProperty("nodes:modifierId"))
			info.setModifier(node.getProperty("nodes:modifierId").getString());
		if(node.hasProperty("nodes:modificationTime"))
			info.setModification(node.getProperty("nodes:modificationTime").getDate());

		if(node.isNodeType("nodes:versionable"))
			info.setVersion(node.getProperty("jcr:baseVersion").getNode().getName());

		return info;
	}

	protected boolean hasTemplate(Node node)throws RepositoryException{
		// Template type names are read once per provider and cached. A missing templates node
		// leaves the cache empty, so later calls return false without reading the repository
		// again.
		if(nodeTypesWithTemplates==null){
			nodeTypesWithTemplates=new LinkedList<String>();
			Node templates=getNodeByPath("/jcr:system/nodes/templateInstances");
			if(templates==null)
				return false;
			NodeIterator ni=templates.getNodes();
			while (ni.hasNext()) {
				Node type = (Node) ni.next();
				nodeTypesWithTemplates.add(type.getName());
			}
		}

		for (Iterator<String> iterator = nodeTypesWithTemplates.iterator(); iterator.hasNext();) {
			String nodeType=iterator.next();
			// Subtypes also match, since isNodeType honours type inheritance.
			if(node.isNodeType(nodeType))
				return true;
		}    	
		return false;
	}
}
