/*
 * Request attribute registered under "attributeEditor" that carries a return URL. The name is
 * passed to the Attribute base constructor.
 */
package offset.nodes.server.controller;

public class EditorAttribute extends Attribute {

	String returnUrl;
	
	public EditorAttribute() {
		super(ATT_EDITOR);
	}

	public static final String ATT_EDITOR = "attributeEditor";
	
	public String getReturnUrl() {
		return returnUrl;
	}
	
	public void setReturnUrl(String returnUrl) {
		this.returnUrl = returnUrl;
	}
	
}
