/*
 * Exposes four xpath-search operations as services: getServiceMappings pairs each request type's
 * id with an anonymous Service that casts the incoming request and hands it to the matching
 * protected method. The create, change and save-as methods open the caller's JCR session with
 * getSession and resolve a path from the root node through getNode, which delegates to
 * RepositoryModel. They then write the nodes:query property and save the session. getXPathSearch
 * reads a query either from SearchCache or from a repository node. saveAsXPathSearch takes the
 * query from the HTTP session rather than from the request.
 */
package offset.nodes.server.core.services;

import java.io.Serializable;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import offset.nodes.client.dialog.xpath.model.GetXPathSearch;
import offset.nodes.client.dialog.xpath.model.NewXPathSearch;
import offset.nodes.client.dialog.xpath.model.SaveAsXPathSearch;
import offset.nodes.client.dialog.xpath.model.SetXPathSearch;
import offset.nodes.client.model.ServerRequest;
import offset.nodes.server.error.model.ExceptionId;
import offset.nodes.server.error.model.LoggedException;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.search.controller.QueryAttribute;
import offset.nodes.server.search.model.SearchCache;
import offset.nodes.server.search.model.SearchEntry;
import offset.nodes.server.servlet.AbstractRepositoryService;
import offset.nodes.server.servlet.Service;
import offset.nodes.server.servlet.ServiceContainer;
import offset.nodes.server.servlet.ServiceMapping;

/**
 * Services for creating, loading and saving xpath searches.
 * 
 */
public class SearchServices extends AbstractRepositoryService implements
   ServiceContainer {

  @Override
  public ServiceMapping[] getServiceMappings() {
    // Each id comes from a freshly built, empty request, so it cannot depend on request content;
    // the cast inside each service throws ClassCastException if a request of another type arrives
    // under that id.
    ServiceMapping[] mappings = new ServiceMapping[] {
        new ServiceMapping(new NewXPathSearch.Request().getId(),
            new Service() {
              @Override
              public Serializable service(ServerRequest request)
              throws Exception {
                return newXPathSearch((NewXPathSearch.Request) request);
              }
            }, this),
        new ServiceMapping(new GetXPathSearch.Request().getId(),
            new Service() {
              @Override
              public Serializable service(ServerRequest request)
                  throws Exception {
                return getXPathSearch((GetXPathSearch.Request) request);
              }
            }, this),
        new ServiceMapping(new SetXPathSearch.Request().getId(),
            new Service() {
              @Override
              public Serializable service(ServerRequest request)
                  throws Exception {
                return setXPathSearch((SetXPathSearch.Request) request);
              }
            }, this),
        new ServiceMapping(new SaveAsXPathSearch.Request().getId(),
            new Service() {
              @Override
              public Serializable service(ServerRequest request)
                  throws Exception {
                return saveAsXPathSearch(
                    (SaveAsXPathSearch.Request) request);
              }
            }, this)
        };

    return mappings;
  }

  /**
   * Creates a new xpathSearch node of type nodes:xpathSearch.
   * @param request
   * @return
   * @throws RepositoryException
   */
  protected NewXPathSearch.Response newXPathSearch(NewXPathSearch.Request request)
  throws RepositoryException {
    // Code 1 is the response every successful path here returns; failures surface as thrown
    // exceptions instead of a different code.
    NewXPathSearch.Response response = new NewXPathSearch.Response( 1 );
    Session session = getSession( request );
    Node parent = getNode( session.getRootNode(), request.getParent() );
    // No existing-name check is made here, unlike saveAsXPathSearch, so a duplicate name is left
    // to the repository's same-name-sibling rules for the parent's type.
    Node node = parent.addNode( request.getName(), "nodes:xpathSearch" );
    node.setProperty( "nodes:contentType", "search" );
    node.setProperty( "nodes:query", request.getXpathQuery() );

    // Nothing is persisted until this save; if a step above throws, the save is skipped.
    session.save();

    return response;
  }

  /**
   * Changes the xpath search to the given query.
   * @param request
   * @return
   * @throws RepositoryException
   */
  protected SetXPathSearch.Response setXPathSearch(
      SetXPathSearch.Request request)
  throws RepositoryException {
    SetXPathSearch.Response response = new SetXPathSearch.Response( 1 );
    Session session = getSession( request );
    Node xpath = getNode( session.getRootNode(), request.getPath() );
    // Only nodes:query is overwritten; the node must already exist at the path, and its
    // nodes:contentType is left as it was.
    xpath.setProperty( "nodes:query", request.getXpathQuery() );

    session.save();

    return response;
  }

  /**
   * Saves a search under a new name / path.
   * @param request
   * @return
   */
  protected SaveAsXPathSearch.Response saveAsXPathSearch(
      SaveAsXPathSearch.Request request) throws Exception{
    SaveAsXPathSearch.Response response = new SaveAsXPathSearch.Response( 1 );
    Session session = getSession( request );
    Node parent = getNode( session.getRootNode(), request.getParent() );
    // Checking before addNode keeps save-as from adding a second child with the same name; the
    // check only covers the parent's direct children.
    if( parent.hasNode( request.getName() ) ) {
      throw new LoggedException( ExceptionId.SAVE_AS_ALREADY_EXISTING );
    }
    Node node = parent.addNode( request.getName(), "nodes:xpathSearch" );
    node.setProperty( "nodes:contentType", "search" );

    //get the last search which was executed
    QueryAttribute sr = (QueryAttribute) getRequest().getSession().
      getAttribute( "query" );
    // The query comes from the HTTP session attribute "query", so save-as works only after a
    // search ran in the same HTTP session; when it is absent the exception is thrown before save,
    // so the node added above is not persisted.
    if( sr == null ) {
      throw new LoggedException( ExceptionId.GENERAL_PARAMETER_ERROR );
    }
    node.setProperty( "nodes:query", sr.getQuery() );

    session.save();
    return response;
  }

  /**
   * Loads a search from the search cache, if a key is given, or else from
   * the repository node at the given path.
   * @param request
   * @return
   */
  protected GetXPathSearch.Response getXPathSearch(
      GetXPathSearch.Request request)
  throws RepositoryException {
    GetXPathSearch.Response response = new GetXPathSearch.Response( 1 );

    // A non-null key selects the cache lookup and never opens a repository session; a null key
    // reads nodes:query from the node at request.getPath().
    if( request.getKey() != null ) {
      SearchEntry query = SearchCache.getInstance( getRequest() ).
        getSearch( request.getKey() );
      if( query == null ) {
        // A cache miss is answered with code 2 and no query, rather than by throwing.
        return new GetXPathSearch.Response( 2 );
      }
      response.setXpathQuery( query.getValue() );
    } else {
      Session session = getSession( request );
      Node xpath = getNode( session.getRootNode(), request.getPath() );
      // JCR throws PathNotFoundException here if the node has no nodes:query property.
      response.setXpathQuery(
          xpath.getProperty( "nodes:query" ).getString() );
    }

    return response;
  }

  /**
   * A new RepositoryModel is built on the root node's session for each call, and path is resolved
   * relative to root.
   */
  protected Node getNode( Node root, String path )
  throws RepositoryException{
    RepositoryModel rm = new RepositoryModel( root.getSession() );
    return rm.getNode( root, path );
  }
}
