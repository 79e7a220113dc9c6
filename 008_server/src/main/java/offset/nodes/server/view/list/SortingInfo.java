/*
 * Keeps sort columns in priority order, most recently clicked first, and notifies registered
 * listeners after each click. Views read the state through maps that return a Boolean for any
 * column name used as a key.
 */
package offset.nodes.server.view.list;

import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class SortingInfo {

	/**
	 * The head is the primary sort column; columnClicked keeps each name in the list at most once.
	 */
	LinkedList sortColumns = new LinkedList();

	public class SortColumn {

		public static final int DIRECTION_ASCENDING = 1;
		public static final int DIRECTION_DESCENDING = 2;

		String name;

		int direction;

		public SortColumn(String name) {
			this.name = name;
			this.direction = DIRECTION_ASCENDING;
		}

		public int getDirection() {
			return direction;
		}

		public void setDirection(int direction) {
			this.direction = direction;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	/**
	 * Clicking the current first column flips its direction. Any other column moves to the front
	 * as ascending, even if it sat lower down as descending, e.g. [a asc, b desc] then clicking b
	 * gives [b asc, a asc].
	 */
	public void columnClicked(String columnName) {
		SortColumn newColumn = null;
		if (sortColumns.size() > 0) {
			SortColumn sortColumn = (SortColumn) sortColumns.get(0);
			if (sortColumn.getName().equals(columnName)) {
				switch (sortColumn.getDirection()) {
				case SortColumn.DIRECTION_ASCENDING:
					sortColumn.setDirection(SortColumn.DIRECTION_DESCENDING);
					break;
				case SortColumn.DIRECTION_DESCENDING:
					sortColumn.setDirection(SortColumn.DIRECTION_ASCENDING);
					break;
				default:
					break;
				}

				newColumn = sortColumn;
			} else {
				newColumn = new SortColumn(columnName);
			}
		} else {
			newColumn = new SortColumn(columnName);
		}

		// Removes the old entry for this name, including the reused first column itself, before it
		// is re-added at the front.
		Iterator i = sortColumns.iterator();

		while (i.hasNext()) {
			SortColumn sortColumn = (SortColumn) i.next();
			if (sortColumn.getName().equals(columnName)) {
				i.remove();
			}
		}

		sortColumns.addFirst(newColumn);

		propagateSortOrderChange();
	}

	/**
	 * Map whose get returns true only for stored keys and false for everything else.
	 */
	class BooleanMap extends DummyMap {

		HashSet values = new HashSet();

		public BooleanMap() {
		}

		public BooleanMap(String value) {
			values.add(value);
		}

		public Object get(Object key) {
			if (values.contains(key)) {
				return new Boolean(true);
			} else {
				return new Boolean(false);
			}
		}

		public void add(Object key) {
			values.add(key);
		}

	}

	public Map getFirstColumn() {
		if (sortColumns.size() > 0) {
			SortColumn firstSortColumn = (SortColumn) sortColumns.getFirst();
			return new BooleanMap(firstSortColumn.getName());
		} else {
			return new BooleanMap("");
		}
	}

	/**
	 * Descending columns are simply absent from the map, so they read as false.
	 */
	public Map getAscending() {
		BooleanMap result = new BooleanMap();
		Iterator i = sortColumns.iterator();
		while (i.hasNext()) {
			SortColumn sortColumn = (SortColumn) i.next();

			if (sortColumn.getDirection() == SortColumn.DIRECTION_ASCENDING) {
				result.add(sortColumn.getName());
			}
		}

		return result;
	}

	public List getSortColumns() {
		return sortColumns;
	}

	List sortOrderChangeListeners = new LinkedList();

	public void addSortOrderChangeListener(SortOrderChangeListener listener) {
		sortOrderChangeListeners.add(listener);
	}

	protected void propagateSortOrderChange() {
		Iterator i = sortOrderChangeListeners.iterator();

		while (i.hasNext()) {
			SortOrderChangeListener listener = (SortOrderChangeListener) i
					.next();

			listener.sortOrderChanged();
		}
	}

}
