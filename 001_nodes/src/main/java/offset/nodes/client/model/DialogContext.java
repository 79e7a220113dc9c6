/*
 * Marks whether a dialog creates or edits, through two shared constants and one global current
 * value that starts as NEW. Values are told apart by identity.
 */
package offset.nodes.client.model;

public class DialogContext {

	public static final DialogContext NEW = new DialogContext(1);
	public static final DialogContext EDIT = new DialogContext(2);

	int context;
	private static DialogContext instance = DialogContext.NEW;

	public DialogContext(int context) {
		this.context = context;
	}

	public static DialogContext getInstance() {
		return instance;
	}

	public static void setInstance(DialogContext instance) {
		DialogContext.instance = instance;
	}
}
