/*
 * Lists the child nodes of one node as a pageable list. The node's iterator is wrapped in an
 * IteratorList, and the paging start is read and written through that list.
 */
package offset.nodes.server.data.view;

import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;

import offset.nodes.server.view.list.AbstractListManager;
import offset.nodes.server.view.list.IteratorList;
import offset.nodes.server.view.list.ListManager;
import offset.nodes.server.view.list.ListPager;
import offset.nodes.server.view.list.PageableList;
import offset.nodes.server.view.list.Pager;

public class NodesListManager extends AbstractListManager implements ListManager {
   Node node;
   List result;   

   @SuppressWarnings("unchecked")
   public NodesListManager(Node node) throws RepositoryException {
      this.node=node;
      // The casts in setResultStart and getResultStart depend on result always holding an
      // IteratorList. The subclass also keeps to this.
      this.result=new IteratorList(node.getNodes(),new NodesWrapper());
   }
   
   public boolean isNotEmpty() {
      return getResult().size()>0;
   }
   
   public Pager getPager() {
      return new ListPager((PageableList)getResult());
   }
   
   public List getResult() {
      return result;
   }
   
   public void setResultStart(int start) {
      ((IteratorList)result).setPageStart(start);
   }
   
   public int getResultStart() {
      return ((IteratorList)result).getPageStart();
   }
   
}
