/*
 * Sorter that adds no order clause, leaving result order to the query itself.
 */
package offset.nodes.server.view.list;

public class TextSorter implements Sorter {

	public String getSortString() {
		return "";
	}

}
