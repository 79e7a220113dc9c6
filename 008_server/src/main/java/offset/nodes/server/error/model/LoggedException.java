/*
 * Builds a runtime exception that logs itself during construction, using its ExceptionId and
 * optional format parameters and wrapped cause. Each constructor stores its fields and only then
 * calls log(), because log() reads them. log() renders the message in the default locale and picks
 * the logger level from the id's severity. The same localized text can later be rendered for
 * another locale through getMessage(Locale).
 */
package offset.nodes.server.error.model;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.text.MessageFormat;
import java.util.Locale;
import java.util.ResourceBundle;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LoggedException extends RuntimeException {

    Throwable wrappedException;
    ExceptionId exceptionId;
    Object[] parameters = null;
    static Logger logger = LoggerFactory.getLogger(LoggedException.class);
    final static String bundleName = "/offset/nodes/web/view/LoggedException";

    
    public LoggedException(ExceptionId id, Object[] parameters, Throwable wrappedException) {
        this.exceptionId = id;
        this.parameters = parameters;
        this.wrappedException = wrappedException;
        // Logging happens inside the constructor, so every instance is logged once when created,
        // whether or not it is thrown.
        log();
    }
    
    public LoggedException(ExceptionId id, Object[] parameters) {
        this.exceptionId = id;
        this.parameters = parameters;
        log();
    }

    public LoggedException(ExceptionId id, Throwable wrappedException) {
        this.exceptionId = id;
        this.wrappedException = wrappedException;
        log();
    }

    public LoggedException(ExceptionId exceptionId) {
        super();
        this.exceptionId = exceptionId;
        log();
    }
    
    
    public ExceptionId getExceptionId() {
        return exceptionId;
    }


    public Object[] getParameters() {
        return parameters;
    }


    public Throwable getWrappedException() {
        return wrappedException;
    }

    /** Returns the localized message, formatted with the parameters if present */
    public String getMessage(Locale locale) {
        ResourceBundle bundle=exceptionId.getBundle(locale);
        // ResourceBundle.getString throws MissingResourceException for an absent key, so
        // constructing an exception with an unknown id fails.
        String key = bundle.getString(getExceptionId().getId());
        if (getParameters()==null) {
            return key;
        } else {
            // Placeholders are filled in order: pattern "Node {0} exists" with parameters {"a"}
            // gives "Node a exists".
            return MessageFormat.format(key, getParameters());
        }
    }    

    protected String createStackTrace() {
        Writer writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        try {
            // A fresh exception is thrown and caught only to capture the current call stack as
            // text.
            throw new Exception();
        } catch (Exception e) {
            e.printStackTrace(printer);
            return writer.toString();
        }
    }
    
    protected void log() {
        String message=getExceptionId().getId()+": "+getMessage(Locale.getDefault());
        boolean includeStackTrace=false;
        switch (getExceptionId().getSeverity()) {
            // When a wrapped exception is present it is passed as the throwable argument, so the
            // logger records its stack trace.
            case Error: 
                if (getWrappedException()==null) {
                    logger.error(message);
                } else {
                    logger.error(message , getWrappedException());
                }
                // Only Error and Warning request the extra stack trace; Info and Debug leave it
                // off.
                includeStackTrace=true;
                break;
            case Warning: 
                if (getWrappedException()==null) {
                    logger.warn(message);
                }else {
                    logger.warn(message , getWrappedException());
                }
                includeStackTrace=true;
                break;
            case Info: 
                if (getWrappedException()==null) {
                    logger.info(message);
                }else {
                    logger.info(message , getWrappedException());
                }
                break;
            case Debug: 
                if (getWrappedException()==null) {
                    logger.debug(message);
                }else {
                    logger.debug(message , getWrappedException());
                }
                break;
            }
        if (includeStackTrace) {
            message=message+createStackTrace();
        }
        
   }
    


   
}
