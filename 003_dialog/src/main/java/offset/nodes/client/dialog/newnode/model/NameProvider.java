package offset.nodes.client.dialog.newnode.model;

/**
 * Gives the key that identifies the displayed name of an object.
 */
public interface NameProvider {
	
	/**
	 * 
	 * @return the string that identifies the displayed name
	 */
	String getObjectName ();
	
}
