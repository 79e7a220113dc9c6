/*
 * Stores content as bytes; the string view is decoded on each call with the platform default
 * charset, and setString encodes with it.
 */
package offset.nodes.server.servlet.book.content;

public class BinaryContent extends AbstractContent implements Content {
  byte[] content;

  public BinaryContent ()
  {
  }
  
  public BinaryContent(byte[] content)
  {
    this.content = content;
  }
  
  @Override
  public byte[] getBinary() {
    return content;
  }

  @Override
  public String getString() {
    // Throws NullPointerException when no bytes were set, as after the no-argument constructor.
    return new String(content);
  }

  @Override
  public boolean isBinary ()
  {
    return true;
  }

  @Override
  public void setBinary(byte[] content) {
    this.content = content;
  }

  @Override
  public void setString(String content) {
    this.content = content.getBytes();
  }
}
