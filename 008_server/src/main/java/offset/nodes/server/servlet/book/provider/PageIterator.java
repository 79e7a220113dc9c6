/*
 * Walks the book's pages depth first from a root page, following each page's sublinks in order. A
 * stack holds the path from the root to the current page. maxLevel caps how many levels below the
 * root are entered: pages at the cap are returned but not descended into, and they are marked
 * unresolved if they have sublinks. A page already loaded is cloned for reuse instead of being
 * fetched again.
 */
package offset.nodes.server.servlet.book.provider;

import java.util.HashMap;
import java.util.Stack;

import offset.nodes.server.servlet.book.Book;
import offset.nodes.server.servlet.book.content.BookHyperlink;
import offset.nodes.server.servlet.book.content.Page;

public class PageIterator {

	class HtmlPageEntry{

		/**
		 * Position of the next sublink to follow on this page.
		 */
		int index;
		Page page;
		/**
		 * Cleared when the page had sublinks that were cut off by maxLevel.
		 */
		boolean resolved=true;

		public HtmlPageEntry(Page page){
			this.page=page;
			index=0;
		}

		public Page getPage(){
			return page;	
		}

		public int getIndex(){
			return index;	
		}

		public int incrementIndex(){
			int result=index;
			index++;
			return result;
		}

		public boolean isResolved(){
			return resolved;
		}

		public void setResolved(boolean resolved){
			this.resolved=resolved;
		}		
	}

	Stack<HtmlPageEntry>pages=new Stack<PageIterator.HtmlPageEntry>();
	HashMap<String, HtmlPageEntry>references=new HashMap<String, HtmlPageEntry>();
	PageProvider pageProvider;
	Book book;
	NodeProvider hyperlinkTester;

	int maxLevel;
	boolean followLinks;

	public PageIterator(Book book,Page root,PageProvider pageProvider,NodeProvider hyperlinkTester,int maxLevel,boolean followLinks)throws Exception{
		this.maxLevel=maxLevel;
		this.pageProvider=pageProvider;
		this.hyperlinkTester=hyperlinkTester;
		this.book=book;
		this.followLinks=followLinks;
		addPage(root);
	}

	public boolean hasNextPage(){
		// A stack entry at index i can still descend only while i is below maxLevel and it has
		// unvisited sublinks.
		for (int i=pages.size()-1;i>=0;i--) {
			HtmlPageEntry entry=pages.get(i);
			if((i<maxLevel)&&(entry.getIndex()<entry.getPage().getSublinks().size()))
				return true;
		}
		return false;
	}

	/**
	 * Returns null once the stack is empty; the root pushed by the constructor is never returned
	 * itself.
	 */
	public Page nextPage()throws Exception{
		if(pages.size()==0)
			return null;
		else {
			HtmlPageEntry current=pages.peek();
			if((current.index<current.getPage().getSublinks().size())&&((pages.size()-1<maxLevel))){							
				return down();	
			}
			else {
				// The top entry is finished, so the walk backtracks one level and tries again.
				HtmlPageEntry entry=pages.pop();
				// After the pop, the stack size equals the popped entry's index. With maxLevel 1,
				// a child at index 1 is popped, the size is 1 >= 1, and the child is flagged if it
				// has sublinks that were not followed.
				if(pages.size()>=maxLevel)
					if(entry.getPage().getSublinks().size()>0){
						entry.setResolved(false);
					}
				return nextPage();					
			}
		}
	}

	// Descends into the next sublink of the current page, reusing an already loaded page if known
	protected Page down()throws Exception{					
		HtmlPageEntry current=pages.peek();
		BookHyperlink link=(BookHyperlink)current.getPage().getSublinks().get(current.incrementIndex());		
		if(!references.containsKey(link.getHref())){
			// The new page's level is one more than the current stack size.
			addPage(new Page(book, pages.size()+1,link.getHref(),pageProvider.getHtmlByUrl(link.getHref()),hyperlinkTester,followLinks,link.getType()));
		}
		else{
			HtmlPageEntry entry=references.get(link.getHref());
			// The clone gets its own level, since the same page may be reached at a different
			// depth.
			Page clonePage=(Page)entry.getPage().clone();
			clonePage.setLevel(pages.size()+1);		
			addPage(clonePage);
		}
		return pages.peek().getPage();
	}

	protected void addPage(Page page)throws Exception{
		HtmlPageEntry entry=new HtmlPageEntry(page);
		// A later page with the same reference replaces the earlier mapping.
		references.put(page.getRepositoryRef(), entry);
		pages.push(entry);
	}
}
