/*
 * A list showing one page of a larger result, with start, size and total.
 */
package offset.nodes.server.view.list;

import java.util.List;

public interface PageableList extends List {

	public  void setPageStart(int start);
	
	public  int getPageStart();

	public  void setPageSize(int size) ;
	
	public  int getPageSize();

	public int getTotalSize();
	
}
