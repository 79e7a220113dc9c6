/*
 * Server request that bundles other requests, kept in the order added, so they can be sent as one
 * request.
 */
package offset.nodes.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CollectionRequest extends ServerRequest implements Serializable {

	Collection<ServerRequest> requests = new ArrayList<ServerRequest>();

	public CollectionRequest() {
	}

	public void addRequest(ServerRequest request) {
		requests.add(request);
	}

	public Iterator<ServerRequest> getServerRequests() {
		return requests.iterator();
	}
}
