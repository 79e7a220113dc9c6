package offset.nodes.client.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.Serializable;
import java.net.URL;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.junit.Test;

/**
 * A queued request travels once, together with the next request, and its handler runs once.
 */
public class CollectionServerTest {

    /**
     * Records what is sent. A batch is answered with one response per request, whose result code
     * is the request's position in the batch.
     */
    static class RecordingServer implements Server {

        List<Serializable> sent = new ArrayList<Serializable>();

        public Serializable sendRequest(Serializable request) {
            sent.add(request);
            if (!(request instanceof CollectionRequest))
                return new ServerResponse(1);
            // The batch answer carries result 1. Each inner answer carries its position, so the
            // test can tell which answer reached which receiver.
            CollectionResponse response = new CollectionResponse(1);
            Iterator<ServerRequest> requests = ((CollectionRequest) request).getServerRequests();
            for (int i = 0; requests.hasNext(); i++) {
                requests.next();
                response.addResponse(new ServerResponse(i));
            }
            return response;
        }

        public URL getURL() {
            return null;
        }
    }

    @Test
    public void queuedRequestIsSentOnce() throws Exception {
        // Two sends reach this server: one batch holding queued and first, then second on its own.
        RecordingServer base = new RecordingServer();
        CollectionServer server = new CollectionServer(base);
        final List<ServerResponse> handled = new ArrayList<ServerResponse>();
        ServerRequest queued = new ServerRequest();
        server.addRequest(queued, new ResponseHandler() {
            public void handleResponse(ServerResponse response) {
                handled.add(response);
            }
        });

        ServerRequest first = new ServerRequest();
        // The queued request is first in the batch and gets result 0, which goes to its handler.
        // The caller gets result 1, the one for first.
        ServerResponse firstResponse = (ServerResponse) server.sendRequest(first);
        ServerRequest second = new ServerRequest();
        server.sendRequest(second);

        assertEquals(2, base.sent.size());
        Iterator<ServerRequest> batch = ((CollectionRequest) base.sent.get(0)).getServerRequests();
        assertSame(queued, batch.next());
        assertSame(first, batch.next());
        assertFalse(batch.hasNext());
        assertEquals(1, firstResponse.getResult());
        assertEquals(1, handled.size());
        assertEquals(0, handled.get(0).getResult());
        // Nothing is queued any more, so the next request goes alone.
        assertSame(second, base.sent.get(1));
    }
}
