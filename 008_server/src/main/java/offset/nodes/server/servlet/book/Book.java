/*
 * Output format for a generated book. Pages and resources are added by repository and book
 * reference, a locale and a BookInfo are set, and write streams the finished book. getNameBuilder
 * supplies the names used inside the book, and containsPage lets callers detect pages already
 * added.
 */
package offset.nodes.server.servlet.book;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Locale;

public interface Book {

	boolean addPage(String repositoryReference, String bookReference, String title, String content, int tocLevel) throws IOException;

	void addResource(String repositoryReference, String bookReference, String contentType, byte[] content) throws IOException;

	void addResource(String repositoryReference, String bookReference, String contentType, String content) throws IOException;

	void write(OutputStream out) throws IOException;

	NameBuilder getNameBuilder();

	void setLocale(Locale locale);

	boolean containsPage(String repositoryReference, String bookReference);

	void setInfo(BookInfo bookInfo);

	boolean isScriptingEnabled();

	AttributesFilter getAttributesFilter();

}
