/*
 * Builds an in-tree book page whose content gets placeholder substitutions from the book's
 * metadata. The constructor hands the map from getSubstitutions to the Page base class, which
 * applies the substitutions.
 */
package offset.nodes.server.servlet.book.content;

import java.text.DateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;

import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.BookInfo;
import offset.nodes.server.servlet.book.provider.NodeProvider;

/** Title page, with substitutions taken from the book info. */
public class TitlePage extends Page {
	
	public TitlePage(Book book, int level, String reference, String content, NodeProvider nodeProvider, BookInfo bookInfo, boolean followLinks) throws Exception {
		super(book, level, reference, content, nodeProvider, followLinks, BookPageType.inTree, getSubstitutions(bookInfo));
	}

	/**
	 * Only non-null fields get a key, so a missing creator leaves no "creator" entry at all rather
	 * than an empty value.
	 */
	protected static HashMap<String, String> getSubstitutions(BookInfo bookInfo) {
		HashMap<String, String> result = new HashMap<String, String>();
		if(bookInfo.getCreator() != null)
			result.put("creator", bookInfo.getCreator());
		if(bookInfo.getCreation() != null)
			result.put("creation", formatDate(bookInfo.getCreation().getTime(), bookInfo.getLocale()));
		if(bookInfo.getModifier() != null)
			result.put("modifier", bookInfo.getModifier());
		if(bookInfo.getModification() != null)
			result.put("modification", formatDate(bookInfo.getModification().getTime(), bookInfo.getLocale()));
		if(bookInfo.getName() != null)
			result.put("name", bookInfo.getName());
		if(bookInfo.getId() != null)
			result.put("id", bookInfo.getId());
		if(bookInfo.getVersion() != null)
			result.put("version", bookInfo.getVersion());
		return result;
	}

	/**
	 * Joins the locale's SHORT date form and its SHORT time form of the same instant with a single
	 * space.
	 */
	protected static String formatDate(Date date, Locale locale) {
		return DateFormat.getDateInstance(DateFormat.SHORT, locale).format(date)
				+ " "
				+ DateFormat.getTimeInstance(DateFormat.SHORT, locale).format(date);
	}
}
