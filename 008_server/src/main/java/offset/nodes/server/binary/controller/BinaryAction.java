/*
 * Prepares a download for the node chosen by an earlier dispatch step. It reads the dispatch
 * attribute from the request and asks a RepositoryModel, built on the caller's repository session,
 * for the node's binary data. It then stores the result under "attributeDownload" for whatever the
 * "binary" forward leads to. The base class checks authentication before process runs, so a
 * repository session is already present here.
 */
package offset.nodes.server.binary.controller;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.view.css.CssInputStream;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class BinaryAction extends AuthenticatingAction {


    public BinaryAction() {
        super();
    }


    @Override
    public ActionForward process(ActionMapping mapping, ActionForm form, HttpServletRequest request,
                                 HttpServletResponse response) throws Exception {
        ActionForward forward = mapping.findForward("binary");
        DispatchAttribute dispatchInfo = (DispatchAttribute) request.getAttribute("attributeDispatch");
        // With no dispatch info or no node, nothing is stored, and a reader such as BinaryServlet
        // then answers 404.
        if (dispatchInfo != null && dispatchInfo.getNode() != null) {
            RepositoryModel model = new RepositoryModel(getRepositorySession(request));
            BinaryAttribute downloadInfo = model.getDownloadInfo(dispatchInfo.getNode());
            // stylesheets are filtered through a request-aware stream
            if (downloadInfo.getContentType() != null && downloadInfo.getContentType().equals("text/css")) {
                downloadInfo.setInput(new CssInputStream(request, downloadInfo.getInput()));
            }
            request.setAttribute("attributeDownload", downloadInfo);
        }
        return forward;
    }

}
