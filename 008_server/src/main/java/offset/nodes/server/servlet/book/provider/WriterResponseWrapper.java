/*
 * Collects everything a servlet writes through getWriter into an in-memory character buffer, which
 * toString and getOutputWriter expose.
 */
package offset.nodes.server.servlet.book.provider;

import java.io.CharArrayWriter;
import java.io.PrintWriter;

import javax.servlet.http.HttpServletResponse;

public class WriterResponseWrapper extends NonCommittingServletResponse{
	
	@Override
	public String toString(){
		return outputWriter.toString();
	}
	private CharArrayWriter outputWriter;
	
	public WriterResponseWrapper(HttpServletResponse response){
		super(response);
		this.outputWriter = new CharArrayWriter();	
	}
	
	@Override
	public PrintWriter getWriter()	{
		// Each call makes a new PrintWriter over the same buffer. PrintWriter adds no buffer of
		// its own over a Writer, so the text is visible without a flush.
		return new PrintWriter(outputWriter);
	}	
	
	public CharArrayWriter getOutputWriter(){
	     return outputWriter;
	}
}
