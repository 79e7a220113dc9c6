/*
 * Pairs a resource-bundle key with a severity to identify a kind of failure. The severity sets the
 * log level LoggedException uses, and the key selects the localized message text.
 */
package offset.nodes.server.error.model;

import java.util.Locale;
import java.util.ResourceBundle;

import offset.nodes.client.model.Severity;

public class ExceptionId {

    /**
     * Each id string must exist as a key in the bundle returned by getBundle, or building its
     * message fails.
     */
    public static ExceptionId GENERAL_SYSTEM_EXCEPTION = new ExceptionId("general.system",Severity.Warning);
    public static ExceptionId GENERAL_PARAMETER_ERROR = new ExceptionId("general.parameterError",Severity.Error);
    public static ExceptionId GENERAL_PATH_INVALID = new ExceptionId("general.pathInvalid",Severity.Debug);
    public static ExceptionId GENERAL_LOGIN_FAILED = new ExceptionId("general.loginFailed",Severity.Warning);
    public static ExceptionId NODE_COPY_RECURSIVE = new ExceptionId("node.copyRecursive",Severity.Error);
    public static ExceptionId SAVE_AS_ALREADY_EXISTING = new ExceptionId("dialog.saveAs.alreadyExisting",Severity.Info);
        
    
    protected String id;
    protected Severity severity;
    
    
    public ExceptionId(String id, Severity severity) {
        this.id = id;
        this.severity = severity;
    }


    public String getId() {
        return id;
    }

    public Severity getSeverity() {
        return severity;
    }
    
    /**
     * The same bundle is used for every id; only the locale selects among its variants.
     */
    public ResourceBundle getBundle(Locale locale) {
        return ResourceBundle.getBundle("offset.nodes.server.error.view.ExceptionId",locale);
    }
    
    
    
}
