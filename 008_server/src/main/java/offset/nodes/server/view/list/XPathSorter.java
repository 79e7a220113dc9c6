/*
 * Builds an XPath order-by clause from the sort columns in priority order, e.g. " order by @a
 * ascending,@b descending". With no columns, it returns an empty string.
 */
package offset.nodes.server.view.list;

import java.util.Iterator;

public class XPathSorter implements Sorter {

	SortingInfo sortingInfo;

	public XPathSorter(SortingInfo sortingInfo) {
		this.sortingInfo = sortingInfo;
	}

	public String getSortString() {

		if (sortingInfo.getSortColumns().size() == 0) {
			return "";
		}

		// The leading space lets the clause be appended directly after the query text.
		StringBuffer result = new StringBuffer(" order by ");

		Iterator i = sortingInfo.getSortColumns().iterator();

		while (i.hasNext()) {

			SortingInfo.SortColumn sortColumn = (SortingInfo.SortColumn) i.next();

			result.append(columnToString(sortColumn.getName()) + " "
					+ directionToString(sortColumn.getDirection()));

			if (i.hasNext()) {
				result.append(",");
			}
		}

		return result.toString();
	}

	/**
	 * A column is a property, e.g. "@nodes:title".
	 */
	protected String columnToString(String name) {
		return "@" + name;
	}

	/**
	 * Any value other than ascending, including unknown ones, maps to descending.
	 */
	protected String directionToString(int direction) {
		switch (direction) {
		case SortingInfo.SortColumn.DIRECTION_ASCENDING:
			return "ascending";
		case SortingInfo.SortColumn.DIRECTION_DESCENDING:
		default:
			return "descending";
		}

	}
}
