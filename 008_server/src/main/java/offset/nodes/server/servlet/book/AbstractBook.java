/*
 * Base book that records accepted pages by book reference, so each reference is taken once.
 */
package offset.nodes.server.servlet.book;

import java.io.IOException;
import java.util.HashSet;

public abstract class AbstractBook implements Book {

	HashSet<String> pages = new HashSet<>();

	public AbstractBook() {
		super();
	}

	@Override
	public boolean addPage(String repositoryReference, String bookReference, String title, String content, int tocLevel) throws IOException {
		if (pages.contains(bookReference))
			return false;
		pages.add(bookReference);
		return true;
	}

	@Override
	public boolean containsPage(String repositoryReference, String bookReference) {
		return pages.contains(bookReference);
	}

}
