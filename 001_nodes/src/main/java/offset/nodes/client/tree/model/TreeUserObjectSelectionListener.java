package offset.nodes.client.tree.model;

/**
 * Notify this listener that the user object of interest to it has changed.<br/>
 * Typically, this is called, when the application panel needs to reflect the
 * change of the  tree node user object selected.<br/>
 * 
 */
public interface TreeUserObjectSelectionListener {
	
	/**
	 * Receives the user object that is now selected.
	 */
	public void userObjectChanged(Object o);	

}
