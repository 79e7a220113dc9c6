/*
 * Carries applet settings from a JSF JSP tag onto the component of type nodes.faces.applet. The
 * container calls the setters with the tag's attribute strings, setProperties copies each one onto
 * the component through BasicTag.setAttribute, and release clears them so a reused tag instance
 * starts empty. No renderer type is returned, so the component renders itself.
 */
package offset.nodes.server.view.tags;

import javax.faces.component.UIComponent;

public class AppletTag extends BasicTag {

    /**
     * Every field stays null until its setter is called, and setAttribute skips a null field, so
     * the component attribute is then left unset.
     */
    String elementId = null;
    String function = null;
    String generateCode = null;
    String appletId = null;
    String height = null;
    String width = null;
    String code = null;
    String codebase = null;
    String jar = null;
    String jre = null;

    public String getComponentType() {
        return "nodes.faces.applet";
    }

    public String getRendererType() {
        return null;
    }

    @Override
    protected void setProperties(UIComponent component) {
        super.setProperties(component);
        // A value written as an expression such as #{...} becomes a String value expression; any
        // other value is stored as a literal attribute under the same name.
        setAttribute(component, "elementId", elementId);
        setAttribute(component, "function", function);
        setAttribute(component, "generateCode", generateCode);
        setAttribute(component, "appletId", appletId);
        setAttribute(component, "height", height);
        setAttribute(component, "width", width);
        setAttribute(component, "code", code);
        setAttribute(component, "codebase", codebase);
        setAttribute(component, "jar", jar);
        setAttribute(component, "jre", jre);
    }

    @Override
    public void release() {
        super.release();
        elementId = null;
        function = null;
        generateCode = null;
        appletId = null;
        height = null;
        width = null;
        code = null;
        codebase = null;
        jar = null;
        jre = null;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setCodebase(String codebase) {
        this.codebase = codebase;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public void setFunction(String function) {
        this.function = function;
    }

    public void setAppletId(String appletId) {
        this.appletId = appletId;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public void setJar(String jar) {
        this.jar = jar;
    }

    public void setWidth(String width) {
        this.width = width;
    }

    public void setJre(String jre) {
        this.jre = jre;
    }

    public void setGenerateCode(String generateCode) {
        this.generateCode = generateCode;
    }
}
