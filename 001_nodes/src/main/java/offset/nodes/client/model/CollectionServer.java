/*
 * Server wrapper that holds back requests queued with addRequest and sends them to the wrapped
 * server in one CollectionRequest, together with the next request passed to sendRequest. The reply
 * must be a CollectionResponse whose responses follow the request order. Each queued handler gets
 * its own response, and the one after them is returned to the caller. With nothing queued, or with
 * a request that is not a ServerRequest, the call goes straight to the base server.
 */
package offset.nodes.client.model;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class CollectionServer implements Server {

	Server base;
	List<Request> requests = new ArrayList<Request>();

	class Request {
		ServerRequest request;
		ResponseHandler responseHandler;

		public Request(ServerRequest request, ResponseHandler responseHandler) {
			this.request = request;
			this.responseHandler = responseHandler;
		}

		public ServerRequest getRequest() {
			return request;
		}

		public ResponseHandler getResponseHandler() {
			return responseHandler;
		}

	}

	/**
	 * Only queues; nothing is sent until the next sendRequest of a ServerRequest.
	 */
	public void addRequest(ServerRequest request, ResponseHandler handler) {
		requests.add(new Request(request, handler));
	}

	public CollectionServer(Server base) {
		this.base = base;
	}

	public Serializable sendRequest(Serializable request) throws Exception {
		// Example: with A and B queued and C sent, the batch is A, B, C; replies rA, rB and rC go
		// to A's handler, B's handler and the caller.
		if (!(requests.size() == 0 || !(request instanceof ServerRequest))) {
			CollectionRequest collectionRequest = new CollectionRequest();
			Iterator<Request> requestIterator = requests.iterator();
			while (requestIterator.hasNext()) {
				Request r = (Request) requestIterator.next();
				collectionRequest.addRequest(r.getRequest());
			}
			collectionRequest.addRequest((ServerRequest) request);
			CollectionResponse collectionResponse = (CollectionResponse) base.sendRequest(collectionRequest);

			Iterator<ServerResponse> responseIterator = collectionResponse.getServerResponses();
			requestIterator = requests.iterator();
			while (requestIterator.hasNext()) {
				Request r = (Request) requestIterator.next();
				ServerResponse response = null;
				// A handler whose reply is missing gets null; if only rA comes back, B's handler
				// gets null and the call returns null.
				if (responseIterator.hasNext()) {
					response = (ServerResponse) responseIterator.next();
				}
				r.getResponseHandler().handleResponse(response);
			}
			// The queue is emptied only after every handler ran, so a failed send or a throwing
			// handler leaves the requests queued.
			requests.clear();
			Serializable response = null;
			if (responseIterator.hasNext())
				response = responseIterator.next();
			return response;
		}
		return base.sendRequest(request);
	}

	public URL getURL() {
		return base.getURL();
	}
}
