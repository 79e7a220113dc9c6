/*
 * Pairs a resource's repository reference with its name inside the book and its content. The book
 * reference and the content stay null until they are set.
 */
package offset.nodes.server.servlet.book.content;

public class Resource {
  
  protected String repositoryRef;
  
  protected String bookRef;

  Content content;
  
  public Resource(String repositoryRef) {
    this.repositoryRef = repositoryRef;
  }

  public String getBookRef() {
    return bookRef;
  }

  public void setBookRef(String bookRef) {
    this.bookRef = bookRef;
  }

  public String getRepositoryRef() {
    return repositoryRef;
  }

  public void setRepositoryRef(String repositoryRef) {
    this.repositoryRef = repositoryRef;
  }

  public Content getContent() {
    return content;
  }

  public void setContent(Content content) {
    this.content = content;
  }
  
}
