/*
 * Stores content as text; byte views are encoded and decoded on each call with the platform
 * default charset. getBinary throws NullPointerException when no text was set.
 */
package offset.nodes.server.servlet.book.content;

public class StringContent extends AbstractContent implements Content {
  String content;
  
  public StringContent(String content){
    this.content = content;
  }
  
  public StringContent ()
  {
    
  }

  @Override
  public byte[] getBinary() {
    return content.getBytes();
  }

  @Override
  public String getString() {
    return content;
  }

  @Override
  public boolean isBinary ()
  {
    return false;
  }

  @Override
  public void setBinary(byte[] content) {
    this.content = new String(content);
  }

  @Override
  public void setString(String content) {
    this.content = content;
  }
}
