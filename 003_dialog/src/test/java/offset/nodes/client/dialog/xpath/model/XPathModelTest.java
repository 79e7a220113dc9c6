package offset.nodes.client.dialog.xpath.model;

import static org.junit.Assert.assertEquals;

import java.io.Serializable;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;

import offset.nodes.client.model.Server;

/**
 * The query editor loads a stored search by the path of its node, and the search just executed by
 * the key the server keeps it under; a request carrying a key is answered from the server's cache
 * whatever its path.
 */
public class XPathModelTest {

    /**
     * Answers GetXPathSearch as the server does: by key from the cache, else by path from the
     * stored search nodes.
     */
    static class SearchServer implements Server {

        Map<String, String> cache = new HashMap<String, String>();
        Map<String, String> nodes = new HashMap<String, String>();

        public Serializable sendRequest(Serializable request) throws Exception {
            GetXPathSearch.Request get = (GetXPathSearch.Request) request;
            GetXPathSearch.Response response = new GetXPathSearch.Response(1);
            if (get.getKey() != null) {
                response.setXpathQuery(cache.get(get.getKey()));
            } else {
                response.setXpathQuery(nodes.get(get.getPath()));
            }
            return response;
        }

        public URL getURL() {
            return null;
        }
    }

    @Test
    public void storedSearchIsReadByPathAndTemporaryOneByKey() throws Exception {
        SearchServer server = new SearchServer();
        server.nodes.put("/searches/documents", "//element(*, nodes:document)");
        server.cache.put("17", "//element(*, nodes:image)");

        XPathModel model = new XPathModel(server);

        assertEquals("//element(*, nodes:document)", model.getXPathQuery("/searches/documents"));
        assertEquals("//element(*, nodes:image)", model.getTemporaryXPathQuery("17"));
    }
}
