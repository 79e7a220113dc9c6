/*
 * Produces the order clause appended to a query; it may be empty.
 */
package offset.nodes.server.view.list;

public interface Sorter {

	public String getSortString();
	
}
