package offset.nodes.server.view.list;

/**
 * Uses the same order clause as XPathSorter.
 */
public class SqlSorter extends XPathSorter {

	public SqlSorter(SortingInfo sortingInfo) {
		super(sortingInfo);
	}

}
