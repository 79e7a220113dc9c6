package offset.nodes.server.controller;

import javax.servlet.http.HttpServletRequest;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionMapping;

/**
 * Helper class for a command pattern using the Struts ActionForm. This class stores the current action value.
 */
public class ActionCommandForm extends ActionForm {
	
	public static final int NONE = 0;
	protected int action;
	
	public ActionCommandForm() {
		action = NONE;
	}
	
	public void setAction(int action) {
		this.action = action;
	}
	
	public int getAction() {
		return action;
	}
	
	@Override
	public void reset(ActionMapping mapping, HttpServletRequest request) {
		super.reset(mapping, request);
		// Struts calls reset before populating the form. This stops a request without an action
		// value from keeping the previous command.
		action = NONE;
	}

}
