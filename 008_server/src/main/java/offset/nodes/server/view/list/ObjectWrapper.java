package offset.nodes.server.view.list;

/**
 * Wraps selected items for display and reports the total size of a wrapped container.
 */
public interface ObjectWrapper {

	public boolean isWrappedObject(Object object);
	
	public boolean isWrappedObjectContainer(Object container);
	
	public Object wrapObject(Object object);
	
	public int getTotalSize(Object container);
	
}
