/*
 * Notified by SortingInfo after every column click reorders its sort columns.
 */
package offset.nodes.server.view.list;

public interface SortOrderChangeListener {
	
	public void sortOrderChanged();
	
}
