/*
 * Shows a lazily read iterator as one page of a list: get pulls items into a cache only as far as
 * needed, offsets by the page start and wraps items the wrapper accepts. The total size comes only
 * from the object wrapper, so without one it is zero.
 */
package offset.nodes.server.view.list;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class IteratorList extends DummyList implements PageableList {

	Iterator results;

	List cache = new LinkedList();

	int pageSize = 20;

	int pageStart = 0;

	ObjectWrapper objectWrapper = null;

	public IteratorList(Iterator results) {
		this.results = results;
	}

	public IteratorList(Iterator results, ObjectWrapper objectWrapper) {
		this(results);
		this.objectWrapper = objectWrapper;
	}

	public Object get(int index) {
		// Reads ahead until the cache holds index + pageStart + 1 items, e.g. index 2 at page
		// start 20 needs 23.
		while (cache.size() < (index + 1) + pageStart && results.hasNext()) {
			Object result = results.next();
			cache.add(result);
		}

		if (index + pageStart + 1 > cache.size()) {
			return null;
		}

		Object object = cache.get(index + pageStart);

		if (objectWrapper != null) {
			if (objectWrapper.isWrappedObject(object)) {
				return objectWrapper.wrapObject(object);
			}
		}

		return object;
	}

	public int size() {
		// Smallest of page size, total, and items left after the page start, e.g. total 45, start
		// 40, size 20 gives 5.
		return Math.min(Math.min(getPageSize(), getTotalSize()), getTotalSize() - pageStart);
	}

	public void setPageSize(int size) {
		this.pageSize = size;
	}

	public int getPageSize() {
		return pageSize;
	}

	public void setPageStart(int start) {
		if (start < 0) {
			return;
		}

		if (start > getTotalSize() - 1) {
			return;
		}

		pageStart = start;
	}

	public int getPageStart() {
		return pageStart;
	}

	public int getTotalSize() {
		if (objectWrapper != null) {
			if (objectWrapper.isWrappedObjectContainer(results)) {
				return objectWrapper.getTotalSize(results);
			}
		}
		return 0;
	}

}
