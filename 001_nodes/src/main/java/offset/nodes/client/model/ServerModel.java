/*
 * Sends a request to the service URL as a Java-serialized object over a URLConnection and returns
 * the deserialized reply. User name and password are static, so every instance shares them. When a
 * user name is set, sendRequest first copies the credentials into any UserRequest that has no user
 * name of its own, including those nested in a CollectionRequest. A reply of type
 * ExceptionResponse is shown through ExceptionService and then thrown as an Exception.
 */
package offset.nodes.client.model;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;

public class ServerModel implements Server
{
  
  URL serviceUrl;
  
  private static String userName = null;
  private static String password = null;
  
  public ServerModel(URL serviceUrl) 
  {
    this.serviceUrl = serviceUrl;
    
  }
  
  public static void setPassword(String password) { ServerModel.password = password; }
  public static String getPassword() { return password; }
  
  public static void setUserName(String userName) { ServerModel.userName = userName; }
  public static String getUserName() { return userName; }
  
  public static String getAuthenticationParameters() 
  {
    // Returns null until a user name is set; otherwise a query string of the form
    // userName=u&password=p.
    if (userName == null) return null;
    return "userName=" + getUserName() 
         + "&password=" + getPassword();
         
  }
  
  public Serializable sendRequest(Serializable request) throws Exception
  {
    
    if (userName != null) enableDebugging(request);
    
    // Serializing into memory first gives the exact byte count needed for the Content-Length
    // header.
    ByteArrayOutputStream requestStream = new ByteArrayOutputStream(512);
    ObjectOutputStream requestObjectStream = new ObjectOutputStream(requestStream);
    requestObjectStream.writeObject(request);
    requestObjectStream.flush();
    
    URLConnection connection = serviceUrl.openConnection();
    connection.setRequestProperty("Content-Length", String.valueOf(requestStream.size()));
    connection.setRequestProperty("Content-Type", "application-x-java-serialized-object");
    // Output must be enabled before getOutputStream can be used to send the body.
    connection.setDoOutput(true);
    
    OutputStream out = connection.getOutputStream();
    requestStream.writeTo(connection.getOutputStream());
    out.close();
    
    ObjectInputStream in = new ObjectInputStream(connection.getInputStream());
    Serializable response = (Serializable)in.readObject();
    
    connection.getInputStream().close();
    
    if (response instanceof ExceptionResponse)
    {
      ExceptionResponse exception = (ExceptionResponse)response;
      ExceptionService.alert(exception.getTitle(), exception.getMessage(), exception.getSeverity());
      throw new Exception(exception.getMessage()); 
    }
    
    return response;
    
  }
  
  private void enableDebugging(Serializable request)
  {
    if (!(request instanceof UserRequest) && !(request instanceof CollectionRequest)) return;
    
    if (request instanceof CollectionRequest)
    {
      Iterator<ServerRequest> requests = ((CollectionRequest)request).getServerRequests();
      
      while (requests.hasNext()) enableDebugging(requests.next());
      
      return;
    }
    
    UserRequest urequest = (UserRequest)request;
    
    // Only requests with a null or empty user name are filled, so credentials already set on a
    // request are kept.
    if (urequest.getUserName() == null || urequest.getUserName().length() == 0)
    {
      urequest.setUserName(userName);
      urequest.setPassword(password);
    }
  }
  
  public URL getURL() {return serviceUrl;}
}
