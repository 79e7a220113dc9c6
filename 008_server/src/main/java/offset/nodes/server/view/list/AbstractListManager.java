/*
 * Forwards page start to the pager's list, so subclasses keep no paging state.
 */
package offset.nodes.server.view.list;

public abstract class AbstractListManager implements ListManager {

	public int getPageStart() {
		return getPager().getList().getPageStart();
	}

	public void setPageStart(int pageStart) {
		getPager().getList().setPageStart(pageStart);
	}
}
