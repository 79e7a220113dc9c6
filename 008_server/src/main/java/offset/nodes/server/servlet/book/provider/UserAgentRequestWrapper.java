/*
 * Request wrapper that answers user-agent lookups with a browser-like string ending in the book
 * type; every other header comes from the wrapped request.
 */
package offset.nodes.server.servlet.book.provider;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

import offset.nodes.client.dialog.io.model.BookType;

public class UserAgentRequestWrapper extends  HttpServletRequestWrapper implements HttpServletRequest {

	private static final String HEADER_USER_AGENT="user-agent";
	private static final String PREFIX_USER_AGENT="Mozilla/5.0 (Windows NT 6.1; rv:12.0) Gecko/20120403211507 ";
	private static final String BOOK_USER_AGENT="Book";
	
	/**
	 * Used when the single-argument constructor is chosen.
	 */
	private BookType bookType=BookType.epub;

	public UserAgentRequestWrapper(HttpServletRequest request){
		super(request);
	}

	public UserAgentRequestWrapper(BookType bookType,HttpServletRequest request){
		this(request);
		this.bookType=bookType;
	}

	@Override
	public String getHeader(String name) {		
		// Header names are compared case-insensitively, as HTTP requires.
		if (name.toLowerCase().equals(HEADER_USER_AGENT)) {
			return getUserAgent();
		}
		return super.getHeader(name);
	}
	
	// Browser prefix followed by "Book" and the capitalized book type
	protected String getUserAgent(){
		String ua=bookType.toString();
		// Only the first character is upper-cased; if bookType.toString() is "epub", the result
		// ends in "BookEpub".
		ua=ua.substring(0, 1).toUpperCase()+ua.substring(1);
		return PREFIX_USER_AGENT+BOOK_USER_AGENT+ua;
	}
}
