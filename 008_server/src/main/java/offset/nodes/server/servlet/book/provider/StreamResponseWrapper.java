/*
 * Captures a forwarded servlet's output in memory, whether it writes bytes to the output stream or
 * text to the writer inherited from WriterResponseWrapper. The content type is kept in this
 * wrapper only, and the caller reads it back from here.
 */
package offset.nodes.server.servlet.book.provider;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

public class StreamResponseWrapper extends WriterResponseWrapper {

	private ByteArrayServletOutputStream outputStream;

	class ByteArrayServletOutputStream extends ServletOutputStream
	{
		/**
		 * The other write overloads of OutputStream funnel into write(int), so every byte lands in
		 * this buffer.
		 */
		ByteArrayOutputStream out=new ByteArrayOutputStream();

		@Override
		public void write(int b)throws IOException{
			out.write(b);
		}

		public byte[]toByteArray(){
			return out.toByteArray();
		}

		public int size(){
			return out.size();
		}
	}

	private String contentType=null;

	// Prefers the binary stream output, falls back to the writer output
	public byte []toByteArray(){
		if(outputStream.size()>0)
			return outputStream.toByteArray();
		// The writer text is encoded with the platform default charset.
		return getOutputWriter().toString().getBytes();		
	}

	public StreamResponseWrapper(HttpServletResponse response){
		super(response);
		this.outputStream=new ByteArrayServletOutputStream();
	}	

	@Override
	public ServletOutputStream getOutputStream(){
		return outputStream;
	}

	@Override
	public void setContentType(String type)
	{
		// The type is not passed on to the wrapped response.
		contentType=type;
	}

	@Override
	public String getContentType()
	{
		return contentType;
	}
}
