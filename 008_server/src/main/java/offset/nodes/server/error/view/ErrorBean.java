/*
 * Supplies an error page with the message, title and severity of the LoggedException stored in the
 * current request. Every getter calls init(), so the values are re-read from the request attribute
 * on each access. The localized message is split at "::": the part before becomes the title and
 * the part after becomes the message.
 */
package offset.nodes.server.error.view;

import offset.nodes.server.error.controller.ErrorAttribute;
import offset.nodes.server.error.model.ErrorHandler;
import offset.nodes.server.view.FacesUtils;

public class ErrorBean  {
       
    String message;
    String title;
    String severity;
    
    public static final String PATTERN_SEPARATOR = "::";
    

    protected void init() {
        ErrorAttribute att = (ErrorAttribute)FacesUtils.getRequest().getAttribute(ErrorAttribute.ATT_ERROR);
        // With no error attribute, the message is empty and init returns before setting title or
        // severity.
        if (att == null) {
            message = "";
            return;
        }
        message = att.getException().getMessage(FacesUtils.getRequest().getLocale());
        StringBuffer titleBuffer = new StringBuffer();
        // For "Save failed::Node exists", the title buffer receives "Save failed" and the message
        // becomes "Node exists".
        message = ErrorHandler.getMessage(message, titleBuffer);
        title = titleBuffer.toString();
        // Maps each severity to the lowercase string the view uses.
        switch(att.getException().getExceptionId().getSeverity()) {
            case Debug: severity = "debug"; break;
            case Info: severity = "info"; break;
            case Warning: severity = "warning"; break;
            case Error: severity = "error"; break;
        }
    }
    
    /**
     * @return the error message
     */
    public String getMessage() {
        init();
        return message;
    }
    
    public String getTitle() {
        init();
        return title;
    }

    public String getSeverity() {
        init();
        return severity;
    }
 
   
}
