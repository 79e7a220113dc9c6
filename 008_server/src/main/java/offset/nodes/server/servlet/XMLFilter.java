/*
 * SAX content handler that forwards possibly altered events to the handler given to
 * setOutputHandler.
 */
package offset.nodes.server.servlet;

import org.xml.sax.ContentHandler;

public interface XMLFilter extends ContentHandler {
	
	public void setOutputHandler(ContentHandler out);

}
