/*
 * Struts form bean for virtual page actions: request parameters fill the string fields and the
 * HTML stream, and an edit or remove parameter selects the inherited action code. reset runs
 * before each population. It puts mode back to user and clears result, dir, vref and ref, but this
 * override does not touch id or html.
 */
package offset.nodes.server.virtual.controller;

import java.io.InputStream;

import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.controller.ActionCommandForm;

import org.apache.struts.action.ActionMapping;

public class VirtualForm extends ActionCommandForm {
    InputStream html;
    String id;
    String ref = null;
    String vref = null;
    String dir = null;
    String result = null;
    
    public static final String MODE_USER = "user";
    public static final String MODE_APPLET = "applet";
    private String mode;
        
    public static final int EDIT   = 1;
    public static final int REMOVE = 2;
    
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public InputStream getHtml() {
        return html;
    }

    public void setHtml(InputStream html) {
        this.html = html;
    }

    public String getMode() {
        return mode;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }
    
    /**
     * The argument is ignored; the mere presence of an edit parameter makes Struts call this
     * setter and set action to EDIT. setRemove works the same way with REMOVE, so if both
     * parameters arrive, the setter called last wins.
     */
    public void setEdit(String edit) {
        this.action = EDIT;
    }
    
    public void setRemove(String remove) {
        this.action = REMOVE;
    }
    
    public String getRef() {
        return ref;
    }

    public void setRef(String ref) {
        this.ref = ref;
    }

    public String getVref() {
        return vref;
    }

    public void setVref(String vref) {
        this.vref = vref;
    }

    public String getDir() {
        return dir;
    }

    public void setDir(String dir) {
        this.dir = dir;
    }

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }
    
    @Override
    public void reset(ActionMapping mapping, HttpServletRequest request) {
        super.reset(mapping, request);
        this.setMode(MODE_USER);
        result = null;
		dir = null;
		vref = null;
		ref = null;
    }
}
