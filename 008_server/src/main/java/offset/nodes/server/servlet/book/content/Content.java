/*
 * Holds page or resource data that is read or written as bytes or as text, together with a content
 * type.
 */
package offset.nodes.server.servlet.book.content;

public interface Content
{
    void setBinary(byte[] content);
    
    byte[] getBinary();
    
    void setString(String content);
    
    String getString();
 
    boolean isBinary();
    
    String getContentType();
    
    void setContentType(String contentType);
}
