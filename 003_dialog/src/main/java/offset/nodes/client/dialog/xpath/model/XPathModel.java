/*
 * Gives the client access to saved XPath searches and to the repository's node type schema, and
 * each call sends one request through the Server passed to the constructor. A query is read either
 * by repository path or by a temporary key, and is written back only by path. getNodeTypes parses
 * the schema XML into NodeTypes for use by the query editor.
 */
package offset.nodes.client.dialog.xpath.model;

import java.io.ByteArrayInputStream;
import java.io.InputStream;

import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

public class XPathModel {

  Server server                 = null;

  public XPathModel(Server server) {
    this.server = server;
  }

  public String getXPathQuery(String path) throws Exception {
    GetXPathSearch.Request getRequest = new GetXPathSearch.Request();
    getRequest.setPath(path);
    // The cast assumes the server answers a GetXPathSearch request with a GetXPathSearch.Response;
    // any other reply type throws ClassCastException to the caller.
    GetXPathSearch.Response getResponse = (GetXPathSearch.Response) server.sendRequest(getRequest);
    return getResponse.getXpathQuery();
  }
  
  public String getTemporaryXPathQuery(String key) throws Exception {
    GetXPathSearch.Request getRequest = new GetXPathSearch.Request();
    // Only the key is set here and the path stays unset, which is the reverse of getXPathQuery.
    getRequest.setKey(key);
    GetXPathSearch.Response getResponse = (GetXPathSearch.Response) server.sendRequest(getRequest);
    return getResponse.getXpathQuery();
  }
  
  public void setXPathQuery(String path, String query) throws Exception {
    SetXPathSearch.Request setRequest = new SetXPathSearch.Request();
    setRequest.setPath(path);
    setRequest.setXpathQuery(query);
    SetXPathSearch.Response setResponse = (SetXPathSearch.Response) server.sendRequest(setRequest);
  }
  
  public NodeTypes getNodeTypes() {
    GetSchemas.Request getSchemaRequest = new GetSchemas.Request();
    GetSchemas.Response getSchemaResponse = null;
    try {
      getSchemaResponse = (GetSchemas.Response) (server.sendRequest(getSchemaRequest));
      // String.getBytes encodes the schema XML with the platform default charset.
      InputStream in = new ByteArrayInputStream(getSchemaResponse.getSchemaXml().getBytes());    
      NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
      NodeTypes types = new NodeTypes(definitions);
      return types;
    } catch (Exception e) {
      e.printStackTrace();
    }
    return null;
  }
  
  
}
