/*
 * Streams a prepared download to the client. It reads the BinaryAttribute stored under
 * "attributeDownload", sets the content type and caching headers, then copies the input stream to
 * the response in 2048-byte chunks. It answers 404 when the attribute or its input stream is
 * missing.
 */
package offset.nodes.server.binary.view;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Date;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.binary.controller.BinaryAttribute;

public class BinaryServlet extends HttpServlet {

	@Override
	public void service(HttpServletRequest req, HttpServletResponse res) throws ServletException, IOException {
		BinaryAttribute info = (BinaryAttribute) req.getAttribute("attributeDownload");
		if (info != null && info.getInput() != null) {
			String contentType = info.getContentType();
			// A null or empty content type falls back to the generic binary type.
			if (contentType == null || "".equals(contentType)) {
				contentType = "application/octet-stream";
			}
			// Clears headers and buffered output set earlier in the request, so only the download
			// headers below remain; the servlet API throws IllegalStateException if the response
			// is already committed.
			res.reset();
			res.setContentType(contentType);
			Calendar calendar = Calendar.getInstance();
			// Last-Modified is the node's modification time, or the current time when that is
			// unknown.
			if (info.getModification() != null) {
				calendar.setTime(info.getModification());
				res.setDateHeader("Last-Modified", calendar.getTimeInMillis());
			} else {
				calendar.setTime(new Date());
				res.setDateHeader("Last-Modified", calendar.getTimeInMillis());
			}
			// A fresh calendar makes Expires one year from now rather than from the modification
			// time; HTTP/1.1 caches give the one-hour max-age precedence over Expires.
			calendar = Calendar.getInstance();
			calendar.add(Calendar.YEAR, 1);
			res.setDateHeader("Expires", calendar.getTimeInMillis());
			res.addHeader("Cache-Control", "private,max-age=3600");
			OutputStream out = res.getOutputStream();
			InputStream in = info.getInput();
			byte[] buf = new byte[2048];			
			int count = 0;
			// The copy ends when read returns -1 at end of stream.
			while ((count = in.read(buf)) > 0) {
				out.write(buf,0,count);
			}
			in.close();
		} else {
			res.setStatus(HttpServletResponse.SC_NOT_FOUND);
		}

	}

}
