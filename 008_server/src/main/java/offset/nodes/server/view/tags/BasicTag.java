/*
 * Shared base for the JSF tags here, which copies a tag attribute onto its component either as a
 * value expression or as a plain attribute.
 */
package offset.nodes.server.view.tags;

import javax.faces.component.UIComponent;
import javax.faces.webapp.UIComponentTag;

import offset.nodes.server.view.FacesUtils;

public abstract class BasicTag extends UIComponentTag{

    /**
     * Null values are skipped. An expression value is bound with String as its expected type, and
     * anything else is stored as the literal string.
     */
    protected void setAttribute(UIComponent component, String name, String value) {
        if (value != null) {
            if (isValueReference(value)) {
                component.setValueExpression(name, FacesUtils.createValueExpression(value, String.class));
            } else {
                component.getAttributes().put(name, value);
            }
        }
    }

    /**
     * Works like the three-argument form but takes the expected type, e.g. InputStream.class for
     * StreamTag's content; literal values are still stored as strings.
     */
    protected void setAttribute(UIComponent component, String name, String value, Class clazz) {
        if (value != null) {
            if (isValueReference(value)) {
                component.setValueExpression(name, FacesUtils.createValueExpression(value, clazz));
            } else {
                component.getAttributes().put(name, value);
            }
        }
    }

}
