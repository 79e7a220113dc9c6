/*
 * Renders repository pages and resources by forwarding the current servlet request to the
 * context's /registry dispatcher. The output is captured in a response wrapper instead of going to
 * the client response. After every forward the request attributes are restored to the snapshot
 * taken in the constructor, so one render does not carry attributes into the next. Resource
 * fetches also replace the user-agent header with one naming the book type set by setBookType.
 */
package offset.nodes.server.servlet.book.provider;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.client.dialog.io.model.BookType;

public class PageProvider {

	// Snapshot of the request attributes, restored after each forward
	class RequestAttributes{

		HttpServletRequest request;
		HashMap<String, Object>attributes=new HashMap<String, Object>();

		public RequestAttributes(HttpServletRequest request){
			this.request=request;
		}

		protected void init(){
			// Copies every attribute present when the provider is built.
			Enumeration attributeNames=request.getAttributeNames();
			while (attributeNames.hasMoreElements()) {
				String attributeName = (String) attributeNames.nextElement();
				attributes.put(attributeName, request.getAttribute(attributeName));
			}
		}

		public void reset(){		
			Enumeration attributeNames=request.getAttributeNames();
			// The names are gathered first so the request is not changed while its attribute
			// enumeration is being read.
			ArrayList<String> attributeNameList=new ArrayList<String>();
			while (attributeNames.hasMoreElements()) {
				String attributeName = (String) attributeNames.nextElement();
				attributeNameList.add(attributeName);
			}

			for (String attributeName:attributeNameList) {
				// Attributes added by the forwarded servlet are dropped along with the originals,
				// and then the snapshot is put back.
				request.removeAttribute(attributeName);
			}

			Iterator<String> attributeKeys=attributes.keySet().iterator();
			while (attributeKeys.hasNext()) {
				String attributeKey =  attributeKeys.next();
				request.setAttribute(attributeKey,attributes.get(attributeKey));
			}
		}
	}

	HttpServlet servlet;
	HttpServletRequest request;
	HttpServletResponse response;
	RequestAttributes attributes;	
	BookType bookType;

	public PageProvider(HttpServlet servlet, HttpServletRequest request,HttpServletResponse response){
		this.servlet=servlet;
		this.request=request;
		this.response=response;
		attributes=new RequestAttributes(request);
		attributes.init();
	}

	public String getHtmlByPath(String path)throws ServletException, IOException{
			RequestDispatcher page = getServlet().getServletContext()
					.getRequestDispatcher("/registry"+path);		
					return getHtml(page);
	}

	public String getHtmlByUrl(String urlString)throws ServletException, IOException{	

		RequestDispatcher page = getServlet().getServletContext()
		.getRequestDispatcher(getForward(urlString));		
		return getHtml(page);
	}

	public ResourceInfo getResourceByPath(String path)throws ServletException, IOException{
		String prefix="/registry";
		// The prefix is added only if it is missing, so "/registry/x" and "/x" reach the same
		// target.
		if(!path.startsWith(prefix))
			path=prefix+path;
		RequestDispatcher page = getServlet().getServletContext()
		.getRequestDispatcher(path);		
		return getResource(page);
	}

	public ResourceInfo getResourceByUrl(String urlString)throws ServletException, IOException{		
		// Strings that are not full URLs are handled as registry paths.
		if(!isFullUrl(urlString)){

			return getResourceByPath(urlString);
		}

		RequestDispatcher page = getServlet().getServletContext()
		.getRequestDispatcher(getForward(urlString));	

		return getResource(page);
	}

	public ResourceInfo getResource(RequestDispatcher page)throws ServletException, IOException{
		StreamResponseWrapper wrappedResponse=new StreamResponseWrapper(getResponse());
		UserAgentRequestWrapper wrappedRequest;
		// Without a book type, the wrapper keeps its default type.
		if(bookType!=null)
			wrappedRequest=new UserAgentRequestWrapper(bookType,getRequest());
		else wrappedRequest=new UserAgentRequestWrapper(getRequest());
		page.forward(wrappedRequest,wrappedResponse);	
		attributes.reset();
		// Bytes from the output stream are preferred, with the writer text as fallback; the
		// content type is the one the forwarded servlet set.
		ResourceInfo result=new ResourceInfo(wrappedResponse.toByteArray(),wrappedResponse.getContentType());
		return result;
	}

	public String getHtml(RequestDispatcher page)throws ServletException, IOException{
		StreamResponseWrapper wrappedResponse=new StreamResponseWrapper(getResponse());
		// Unlike getResource, this forwards the request without the user-agent wrapper.
		page.forward(getRequest(),wrappedResponse);	
		attributes.reset();
		// Returns only what was written through the writer.
		return wrappedResponse.toString();
	}


	/**
	 * True only when java.net.URL accepts the string, which requires a known protocol.
	 */
	protected boolean isFullUrl(String urlString){
		URL url=null;
		try{
			url=new URL(urlString);
			return true;
		}catch(MalformedURLException mue){
			return false;
		}
	}

	// Strips the first path segment (the context path) from a full URL
	protected String getForward(String urlString)throws MalformedURLException{
		if(urlString.indexOf("?")>=0){
			return getForwardFromQuery(urlString);
		}

		URL url=null;
		try{
			url=new URL(urlString);
		}catch(MalformedURLException mue){
			// A string that is not a URL is used as the dispatcher path unchanged.
			return urlString;
		}

		String query=null;
		if(url.getQuery()!=null)
			query=url.getQuery();

		// Splitting on "/" yields an empty first element, so "/nodes/registry/a" gives ["",
		// "nodes", "registry", "a"].
		String[]pathArray=url.getPath().split("/");
		// A path with at most one segment, such as "/nodes", has no context prefix to strip.
		if(pathArray.length<=2){
			if(query==null)
				return url.getPath();
			return (url.getPath()+"?"+query);
		}

		StringBuffer path=new StringBuffer("/");
		// Skips the empty element and the context segment, so "/nodes/registry/a" becomes
		// "/registry/a".
		for(int i=2;i<pathArray.length;i++){
			path.append(pathArray[i]);
			if((i+1)<pathArray.length)
				path.append("/");
		}

		if(query==null)
			return path.toString();
		return path+"?"+query;
	}

	public void setBookType(BookType bookType){
		this.bookType=bookType;
	}

	protected String getForwardFromQuery(String urlString){
		String query=urlString.substring(urlString.indexOf("?"));		
		return "/registry"+query;
	}

	protected String addPrintMode(String query){
		// Any occurrence of "mode" in the query counts as present; otherwise "ref=1" becomes
		// "ref=1&mode=print".
		if(query.indexOf("mode")>=0)
			return query;
		return (new StringBuilder(query)).append("&").append("mode").append("=").append("print").toString();
	}


	public HttpServletRequest getRequest(){
		return request;
	}

	public HttpServletResponse getResponse(){
		return response;
	}

	public HttpServlet getServlet(){
		return servlet;
	}
}
