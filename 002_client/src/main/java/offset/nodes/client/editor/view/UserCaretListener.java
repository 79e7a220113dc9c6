/*
 * Declares a single callback, userSetCaret, with no arguments or result.
 */
package offset.nodes.client.editor.view;

public interface UserCaretListener {

	public void userSetCaret();
}
