/*
 * Struts action that turns a search request into a QueryAttribute and forwards to a result view.
 * The attribute is stored on the request under "query". A query typed into the form is used as
 * given, with the type chosen in the form. When the form has no query, the text is read from the
 * nodes:query property of the dispatched node and run as XPath.
 */
package offset.nodes.server.search.controller;

import javax.jcr.Node;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.search.model.SearchModel;
import offset.nodes.server.search.model.SearchType;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class SearchAction extends AuthenticatingAction {

    /**
     * Needs a dispatch attribute on the request. If it carries no node, the action forwards back
     * to the dispatched path and does no search.
     */
    public ActionForward processPersistentQuery(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        DispatchAttribute dispatchInfo = (DispatchAttribute) request.getAttribute("attributeDispatch");
        Node node = dispatchInfo.getNode();

        if (node == null) {
            return new ActionForward(dispatchInfo.getPath());
        }


        // A saved query is always treated as XPath, whatever type the form holds.
        QueryAttribute sr = new QueryAttribute(
                new SearchModel(getRepositorySession(request)),
                node.getProperty("nodes:query").getString(),
                SearchType.xpath);

        request.setAttribute(QueryAttribute.ATT_QUERY, sr);
        // Saved queries use their own forward, "persistedSearch", not "search".
        return mapping.findForward("persistedSearch");
    }


    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {

        SearchForm searchForm = (SearchForm) form;
        String search = searchForm.getQuery();

        // Only a null query switches to the saved-query path; an empty string still goes on as a
        // form search.
        if (search == null) {
            return processPersistentQuery(mapping, form, request, response);
        }

        // "fullText" maps to text search, and any value other than the three recognised ones
        // leaves the type null.
        SearchType queryType = null;

        if (searchForm.getQueryType().equals("fullText")) {
            queryType = SearchType.text;
        } else if (searchForm.getQueryType().equals("xpath")) {
            queryType = SearchType.xpath;
        } else if (searchForm.getQueryType().equals("sql")) {
            queryType = SearchType.sql;
        }

        QueryAttribute sr = new QueryAttribute(
                new SearchModel(getRepositorySession(request)),
                search,
                queryType);

        request.setAttribute(QueryAttribute.ATT_QUERY, sr);
        return mapping.findForward("search");
    }
}
