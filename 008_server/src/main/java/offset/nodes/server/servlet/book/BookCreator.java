/*
 * Builds a Book of the requested type from a repository page and the pages reached from it.
 * createBook builds the root page and fetches the book metadata. It then adds a title page made
 * from a fixed template, then the root, then each page the PageIterator yields within the
 * recursion limit, optionally following links. For each newly added page, its resources are
 * fetched and added. Style sheets are rewritten to use book names, and the images they reference
 * are added too.
 */
package offset.nodes.server.servlet.book;

import java.io.IOException;
import java.util.Iterator;

import javax.servlet.ServletException;

import offset.nodes.client.dialog.io.model.BookType;
import offset.nodes.server.servlet.book.content.BookPageType;
import offset.nodes.server.servlet.book.content.Content;
import offset.nodes.server.servlet.book.content.CssResource;
import offset.nodes.server.servlet.book.content.Page;
import offset.nodes.server.servlet.book.content.Resource;
import offset.nodes.server.servlet.book.content.TitlePage;
import offset.nodes.server.servlet.book.provider.NodeProvider;
import offset.nodes.server.servlet.book.provider.PageIterator;
import offset.nodes.server.servlet.book.provider.PageProvider;
import offset.nodes.server.servlet.book.provider.ResourceInfo;

public class BookCreator {
	
	PageProvider pageProvider;
	
	NodeProvider nodeProvider;

	/**
	 * Repository path of the HTML template from which the title page is built.
	 */
	public static final String PATH_TITLE_PAGE = "/jcr:system/nodes/resources/titlepage.html";	
	
	public BookCreator(PageProvider pageProvider, NodeProvider nodeProvider) {
		this.pageProvider = pageProvider;
		this.nodeProvider = nodeProvider;
	}
	
	public Book createBook(BookType type, String path, int maxRecursionLevel, boolean followLinks) throws ServletException, IOException {
		try {
			Book book = BookFactory.createBook(type);
			// The provider learns the book type before any page HTML is requested from it below.
			pageProvider.setBookType(type);
			book.setLocale(pageProvider.getRequest().getLocale());
			Page root = new Page(book, 0, path, pageProvider.getHtmlByPath(path), nodeProvider, followLinks, BookPageType.inTree);
			BookInfo bookInfo = nodeProvider.getBookInfo(root.getRepositoryRef());
			// The root's repository reference doubles as the book id.
			bookInfo.setId(root.getRepositoryRef());
			bookInfo.setLocale(pageProvider.getRequest().getLocale());
			book.setInfo(bookInfo);
			PageIterator pageIterator = new PageIterator(book, root, pageProvider, nodeProvider, maxRecursionLevel, followLinks);
	        
			ResourceInfo titleContent = pageProvider.getResourceByPath(PATH_TITLE_PAGE);
			// The title page gets level -1, one above the root's 0. Its template bytes are decoded
			// with the platform default charset.
			Page title = new TitlePage(book, -1, PATH_TITLE_PAGE, new String(titleContent.getContent()), nodeProvider, bookInfo, followLinks);
			// Addition order is title page, then root, then iterated pages; this is the order in
			// which pages reach the book.
			addPage(book, title);
	        addPage(book, root);
	        while (pageIterator.hasNextPage()) {
	        	Page page = pageIterator.nextPage();
	        	addPage(book, page);
	        }
	        return book;
		} catch (Exception ex) {
			// Every exception, including a ServletException, leaves as an IOException with the
			// original as its cause.
			throw new IOException(ex);
		}		
	}
	
	/**
	 * Checks membership before adding, because addPage records the reference itself. A page
	 * already present is still passed to book.addPage, which may ignore it as AbstractBook does,
	 * but its resources are not fetched again.
	 */
	protected void addPage(Book book, Page page) throws IOException, ServletException {
        boolean alreadyInBook = book.containsPage(page.getRepositoryRef(), page.getBookRef());        
        book.addPage(page.getRepositoryRef(), page.getBookRef(), page.getName(), page.getContent().getString(), page.getLevel());
        if (alreadyInBook)
        	return;
        Iterator<Resource> resourceIterator = page.getResources().iterator();
        while (resourceIterator.hasNext()) {
        	Resource resource = resourceIterator.next();
        	ResourceInfo resourceInfo = pageProvider.getResourceByUrl(resource.getRepositoryRef());
			// A CSS file is rewritten through CssResource with the book's name builder, and the
			// rewritten text replaces the fetched bytes before it is added. Each image found in
			// the sheet is then fetched and added separately.
			if (resourceInfo.getContentType().equals("text/css")) {
				CssResource css = new CssResource(resource.getRepositoryRef(), new String(resourceInfo.getContent()), book.getNameBuilder());
				resourceInfo.setContent(css.getContent().getBytes());
				addResource(book, resource, resourceInfo);
				Iterator<Resource> imageIterator = css.getResources().iterator();
				while (imageIterator.hasNext()) {
					Resource image = imageIterator.next();
					ResourceInfo imageInfo = pageProvider.getResourceByUrl(image.getRepositoryRef());
					addResource(book, image, imageInfo);
				}
			} else {
				addResource(book, resource, resourceInfo);
			}			
        }		
	}
	
	/**
	 * Skips a resource with no Content object or no fetched bytes. Otherwise it copies the bytes
	 * and content type into the Content. It then adds the resource as binary or as text according
	 * to isBinary, which is evaluated after the type is set.
	 */
	protected void addResource(Book book, Resource resource, ResourceInfo resourceInfo) throws IOException, ServletException {
        Content content = resource.getContent();
        if (content == null || resourceInfo.getContent() == null)
        	return;
        content.setBinary(resourceInfo.getContent());
        content.setContentType(resourceInfo.getContentType());
        if (resource.getContent().isBinary()) {
        	book.addResource(resource.getRepositoryRef(), resource.getBookRef(), resource.getContent().getContentType(), resource.getContent().getBinary());
        } else {
            book.addResource(resource.getRepositoryRef(), resource.getBookRef(), resource.getContent().getContentType(), resource.getContent().getString());
        }
	}

}
