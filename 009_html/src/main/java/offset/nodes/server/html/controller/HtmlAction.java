/*
 * Serves a repository page as HTML through Struts. process reads the dispatch attribute that an
 * earlier step put on the request. A path without a node that does not look like HTML goes to the
 * binary forward; otherwise the page bytes are loaded through PageModel, with an empty paragraph
 * as fallback. It then picks the edit, applet, print or browser forward, rewrites hyperlinks and
 * embedded component pages for every mode but applet, and stores the result on the request as an
 * HtmlAttribute for the forwarded view.
 */
package offset.nodes.server.html.controller;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.controller.AuthenticatingAction;
import offset.nodes.server.dispatch.controller.DispatchAttribute;
import offset.nodes.server.html.model.HtmlSubstituter;
import offset.nodes.server.html.model.HttpContext;
import offset.nodes.server.html.model.PageModel;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;

public class HtmlAction extends AuthenticatingAction {
    /**
     * Body used when no page content is found, so the later steps still have a stream to work on.
     */
    public static final String EMPTY_PAGE = "<p></p>";
    /**
     * Examples: "/a/index.html" is HTML by its ending; "/a/b" is HTML because its last component
     * "/b" has no dot; "/a/logo.png" is not; a path without any slash, such as "readme", is not.
     */
    protected boolean isHTML (String path) {
        if (path.endsWith("html") || path.endsWith("htm")) {
            return true;
        }
        // check pathes like /a/b and not /a/index.html
        if (path.indexOf("/") >= 0) {
            String lastComponent = path.substring(path.lastIndexOf("/"));
            if (lastComponent.indexOf(".") < 0) {
                return true;
            }
        }
        return false;
        

    }
    protected InputStream substituteHyperlinksAndComponents (Session session, final InputStream input,
                                                             final HttpContext context) 
        throws IOException, RepositoryException, Exception {
        // The stream is read until its end; the bytes are decoded and re-encoded with the
        // platform charset.
        String content = new String (input.readAllBytes());

        HtmlSubstituter substituter = new HtmlSubstituter(session);
        String result = substituter.substituteHyperlinks(content);

        // Hyperlinks are rewritten before components are inserted, so the markup of inserted
        // component pages does not pass through substituteHyperlinks here.
        result = substituter.substituteComponentPage(result, context);
        
        return new ByteArrayInputStream(result.getBytes());
        
    }
    public ActionForward process (ActionMapping mapping, ActionForm form,
        final HttpServletRequest request, final HttpServletResponse response)
        throws Exception {
        HtmlForm pageForm = (HtmlForm)form;

        // Set by an earlier step under "attributeDispatch"; it must be present, since it is
        // dereferenced without a check.
        DispatchAttribute dispatchInfo = (DispatchAttribute)request.getAttribute("attributeDispatch");

        // Without a node, only paths that look like HTML go on to page rendering; the others get
        // an empty BinaryAttribute and the "binary" forward.
        if (dispatchInfo.getNode() == null) {
            String path = dispatchInfo.getPath();
            if (!isHTML(path)) {
                request.setAttribute("attributeDownload", new BinaryAttribute());
                return mapping.findForward("binary");
            }
        }
        

        PageModel model = new PageModel(getRepositorySession(request));
        // Null when the node is null, as for an HTML path with no node, or when an html div has no
        // jcr:data.
        BinaryAttribute downloadAttribute = model.getDownloadInfo(dispatchInfo.getNode());

        if (downloadAttribute == null) {
            downloadAttribute  = new BinaryAttribute();
            downloadAttribute.setInput(new java.io.ByteArrayInputStream(EMPTY_PAGE.getBytes()));            
        }
        ActionForward forward;
        // The editor attribute outranks the form mode; getMode() must not be null, as it is
        // compared without a check.
        if (request.getAttribute("attributeEditor") != null) {
            forward = mapping.findForward("edit");
        } else
        if (pageForm.getMode().equals("applet")) {
            forward = mapping.findForward("applet");
        } else
        if (pageForm.getMode().equals("print")) {
            forward = mapping.findForward("print");
        } else {
            forward = mapping.findForward("browser");
        }

        // Applet mode gets the stored content unchanged; every other forward, edit included, gets
        // rewritten hyperlinks and inserted components.
        if (!pageForm.getMode().equals("applet")) {
            downloadAttribute.setInput(
                    substituteHyperlinksAndComponents (
                    getRepositorySession(request), downloadAttribute.getInput(), new HttpContext(getServlet(), request, response)));
        }

        HtmlAttribute htmlAttribute = new HtmlAttribute();
        htmlAttribute.setPath(dispatchInfo.getPath());
        htmlAttribute.setNode(dispatchInfo.getNode());
        htmlAttribute.setDownloadAttribute(downloadAttribute);

        // Stored under "htmlAttribute", the id set by the HtmlAttribute constructor, where the
        // forwarded view can read it.
        request.setAttribute(htmlAttribute.getId(), htmlAttribute);
        
        return forward;
    }

}
