package offset.nodes.server.view.list;

/**
 * The order clause of XPathSorter in SQL syntax, e.g. " order by nodes:title ASC".
 */
public class SqlSorter extends XPathSorter {

	public SqlSorter(SortingInfo sortingInfo) {
		super(sortingInfo);
	}

	protected String columnToString(String name) {
		return name;
	}

	protected String directionToString(int direction) {
		return direction == SortingInfo.SortColumn.DIRECTION_ASCENDING ? "ASC" : "DESC";
	}
}
