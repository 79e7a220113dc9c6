package offset.nodes.server.error.model;

import javax.servlet.http.HttpServletRequest;

import offset.nodes.server.error.controller.ErrorAttribute;

public class ErrorHandler {

 
   public static final String PATTERN_SEPARATOR = "::";
   
   /**
    * Reuses the first LoggedException found in the cause chain, so it is not logged twice; any
    * other throwable is wrapped as a general system exception, which logs it.
    */
   public static LoggedException processException(HttpServletRequest request, Throwable exception) 
   {
       LoggedException loggedException = getLoggedException(exception);
       if (loggedException == null) {
           loggedException = new LoggedException(ExceptionId.GENERAL_SYSTEM_EXCEPTION,exception);
       } 
       ErrorAttribute error = new ErrorAttribute(loggedException);
       request.setAttribute(error.getId(), error);
       return loggedException;
   }
   
   
   /**
    * Walks the cause chain from the given throwable outward. The throwable must not be null, since
    * it is tested before the loop checks it.
    */
   protected static LoggedException getLoggedException(Throwable exception) 
   {
       do {
           if (exception instanceof LoggedException) 
           {
               return (LoggedException)exception;
           }
           exception = exception.getCause();               
       } while (exception != null);
       return null;
   }
   
   /**
    * Returns the message after separating the real message from the general error message part 
    * @param message the full message, optionally prefixed by a title and the separator
    * @param title receives the title part, if present
    * @return the message part
    */
   public static String getMessage(String message, StringBuffer title) {
             
       if (message.indexOf(PATTERN_SEPARATOR) >= 0) {
          String[] parts = message.split(PATTERN_SEPARATOR);
          title.append(parts[0]);
          message = parts[1];
       }  
       
       return message;
         
   }
   
   
   
   
}
