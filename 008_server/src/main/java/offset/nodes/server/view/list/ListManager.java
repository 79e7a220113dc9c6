/*
 * Exposes a pager, the current result list, and the page start position.
 */
package offset.nodes.server.view.list;

import java.util.List;

public interface ListManager {

	public Pager getPager();
	
	public List getResult();
	
	public boolean isNotEmpty();
	
	public void setPageStart(int pageStart);
	
	public int getPageStart();
	
}
