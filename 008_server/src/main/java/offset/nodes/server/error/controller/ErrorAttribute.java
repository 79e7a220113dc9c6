/*
 * Carries a LoggedException in the request under the fixed key "attributeError", so a view can
 * read the failure that ended the request.
 */
package offset.nodes.server.error.controller;

import offset.nodes.server.controller.Attribute;
import offset.nodes.server.error.model.LoggedException;

public class ErrorAttribute extends Attribute {
    
    LoggedException exception;
    
    public static final String ATT_ERROR = "attributeError";

    
    
    public ErrorAttribute(LoggedException exception) {
        super(ATT_ERROR);
        this.exception = exception;
    }
    
    public LoggedException getException() {
        return exception;
    }
           
}
