/*
 * Shows a titled message to the user at a given severity.
 */
package offset.nodes.client.model;

public interface Alerter {
	public void alert(String title, String message, Severity type);
}
