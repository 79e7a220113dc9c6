package offset.nodes.server.view.list;

import javax.faces.event.ActionEvent;

/**
 * Moves a pageable list between pages by setting its page start to multiples of the page size. The
 * ActionEvent overloads only forward to the plain methods.
 */
public class ListPager implements Pager {

	public static final int DEFAULT_PAGE_SIZE = 20;

	PageableList list;

	public ListPager(PageableList list) {
		this.list = list;
		// Forces the default size of 20 onto the list, replacing any size it already had.
		list.setPageSize(DEFAULT_PAGE_SIZE);
	}

	public PageableList getList() {
		return list;
	}

	public boolean isPagingRequired() {
		return list.getTotalSize() > list.getPageSize();
	}

	public void first() {
		list.setPageStart(0);
	}

	public void first(ActionEvent e) {
		first();
	}

	public int getPageSize() {
		return list.getPageSize();
	}

	public void last() {
	
		// Last page index, e.g. total 45 and size 20 give 44 / 20 = 2, so the start becomes 40.
		int page = (list.getTotalSize() - 1) / list.getPageSize();
	
		if (page < 0) {
			return;
		}
	
		list.setPageStart(page * list.getPageSize());
	}

	public void last(ActionEvent e) {
		last();
	}

	public void next() {
	
		int start = list.getPageStart();
	
		// Stays on the current start when a full step would pass the total, e.g. start 40, size
		// 20, total 45 keeps 40.
		if ((start + list.getPageSize()) > list.getTotalSize()) {
			list.setPageStart(start);
			return;
		}
	
		list.setPageStart(start + list.getPageSize());
	}

	public void next(ActionEvent e) {
		next();
	}

	public void previous() {
	
		int start = list.getPageStart();
	
		// Near the top, e.g. start 10 with size 20, the start is kept rather than clamped to 0.
		if ((start - list.getPageSize()) < 0) {
			list.setPageStart(start);
			return;
		}
	
		list.setPageStart(start - list.getPageSize());
	}

	public void previous(ActionEvent e) {
		previous();
	}

	public void setPageSize(int size) {
		list.setPageSize(size);
	}
	
}
