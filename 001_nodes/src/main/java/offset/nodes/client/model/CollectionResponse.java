/*
 * Server response that bundles other responses, kept in the order added, under one overall result
 * code passed to ServerResponse.
 */
package offset.nodes.client.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class CollectionResponse extends ServerResponse implements Serializable {

	Collection<ServerResponse> responses = new ArrayList<ServerResponse>();

	public CollectionResponse(int resultCode) {
		super(resultCode);
	}

	public void addResponse(ServerResponse response) {
		responses.add(response);
	}

	public Iterator<ServerResponse> getServerResponses() {
		return responses.iterator();
	}
}
