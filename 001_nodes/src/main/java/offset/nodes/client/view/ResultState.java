package offset.nodes.client.view;

/**
 * Result state of an action: success or failure. 
 */
public enum ResultState {
	/**
	 * The only two outcomes; no neutral state exists.
	 */
	Success,
	Failure
}
