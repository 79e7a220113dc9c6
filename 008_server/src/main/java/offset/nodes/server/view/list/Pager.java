/*
 * Navigation commands over a pageable list, plus page size and whether paging is needed.
 */
package offset.nodes.server.view.list;

public interface Pager {

	public void first();

	public void last();

	public void previous();

	public void next();

	public int getPageSize();

	public void setPageSize(int size);

	public PageableList getList();

	public boolean isPagingRequired();

}
