/*
 * Paging actions a view can request, with none meaning no navigation.
 */
package offset.nodes.server.view.list;

public enum PagingCommand {

	none, first, last, next, previous

}
