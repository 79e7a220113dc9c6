/*
 * Picks the book implementation for a requested output type.
 */
package offset.nodes.server.servlet.book;

import java.io.IOException;

import offset.nodes.client.dialog.io.model.BookType;
import offset.nodes.server.servlet.book.epub.EpubBook;
import offset.nodes.server.servlet.book.html.HtmlBook;

public class BookFactory {

	/**
	 * html gives an HtmlBook and every other type gives an EpubBook. A null type makes the switch
	 * throw a NullPointerException.
	 */
	public static Book createBook(BookType type) throws IOException {
		switch (type) {
		case html:
			return new HtmlBook();

		default:
			return new EpubBook();
		}
	}

}
