/*
 * Maps repository names of images, style-sheet images, style sheets and pages to their names
 * inside a book.
 */
package offset.nodes.server.servlet.book;

public interface NameBuilder {

	String buildImageName(String name);
	
	String buildCssImageName(String name);

	String buildStyleSheetName(String original);

	String buildPageName(String name);
	
}
