/*
 * Request attribute, always under id attributeVirtualDispatch, carrying the virtual page instance
 * reference chosen for dispatch.
 */
package offset.nodes.server.virtual.controller.dispatch;

import offset.nodes.server.controller.Attribute;

public class VirtualDispatchAttribute extends Attribute {
	public static final String ATT_VIRTUAL_DISPATCH = "attributeVirtualDispatch";

	String vref;

	public VirtualDispatchAttribute(String vref) {
		super(ATT_VIRTUAL_DISPATCH);
		this.vref = vref;
	}
	
	public String getVref() {
		return vref;
	}
}
