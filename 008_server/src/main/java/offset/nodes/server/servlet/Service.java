/*
 * Handler that takes one deserialized client request and returns the serializable result
 * MessageServlet sends back.
 */
package offset.nodes.server.servlet;

import java.io.Serializable;

import offset.nodes.client.model.ServerRequest;

public interface Service {

	public Serializable service(ServerRequest request) throws Exception;
	
}
