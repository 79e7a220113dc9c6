/*
 * Pairs a link target with the book page type that PageParser assigned when it recorded the link
 * as a sublink.
 */
package offset.nodes.server.servlet.book.content;

public class BookHyperlink {
  String href;
  
  BookPageType type;
  
  public BookHyperlink(String href, BookPageType type)
  {
    this.href = href;
    this.type = type;
  }

  public String getHref() {
    return href;
  }

  public BookPageType getType() {
    return type;
  }
  
  
}
