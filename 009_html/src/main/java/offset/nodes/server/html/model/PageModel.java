/*
 * Repository model for HTML pages. getDownloadInfo turns an html div node, current or frozen in
 * version history, into a stream of its markup wrapped in a div, and hands other nodes to the
 * inherited download logic. getPageContent renders a page by reference through PageProvider in
 * print mode and keeps only its body, which HtmlSubstituter inserts for component divs. Further
 * helpers list style sheet and script nodes along a path, remove a node by UUID and read a file
 * into a string.
 */
package offset.nodes.server.html.model;

import java.io.ByteArrayInputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.LinkedList;
import java.util.List;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.servlet.ServletException;

import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.model.RepositoryModel;
import offset.nodes.server.servlet.book.component.ComponentBook;
import offset.nodes.server.servlet.book.content.BookPageType;
import offset.nodes.server.servlet.book.content.Page;
import offset.nodes.server.servlet.book.provider.PageProvider;

public class PageModel extends RepositoryModel {

    public PageModel (Session session) {
        super(session);
    }

    /**
     * A null UUID is ignored; otherwise the node is removed and the session saved at once, which
     * also persists any other pending changes of that session.
     */
    public void removeNode (String uuid) throws RepositoryException  {
        if (uuid == null) {
            return;
        }
        Node node = getSession().getNodeByUUID(uuid);
        node.remove();
        getSession().save();
    }

    /**
     * Reads into a buffer sized by available() with one read call and decodes it with the platform
     * charset.
     */
    public String getString (String filename) throws IOException {
        InputStream in = new FileInputStream(filename);
        byte[] buf = new byte[in.available()];
        in.read(buf);
        in.close();
        return new String(buf);
    }


    protected boolean isHtmlDiv (Node node) throws RepositoryException {
        if (node.isNodeType("nodes:htmlDiv")) {
            return true;
        }

        // a node in the version history keeps its original type in jcr:frozenPrimaryType
        if (node.isNodeType("nt:frozenNode") &&
            node.getProperty("jcr:frozenPrimaryType").getString().equals("nodes:htmlDiv")) {
            return true;
        }
        return false;
    }

    @Override
    public BinaryAttribute getDownloadInfo (Node node) throws RepositoryException {
        if (node == null) {
            return null;
        }
        // anything but an html div is handled by the default download
        if (!isHtmlDiv(node)) {
            return super.getDownloadInfo(node);
        }
        
        BinaryAttribute info = new BinaryAttribute();
        // Without a modification time the field stays unset; without a MIME type the content type
        // is set to null.
        if (node.hasProperty("nodes:modificationTime")) {
            info.setModification(node.getProperty("nodes:modificationTime").getDate().getTime());
        }

        info.setName(node.getName());

        String contentType = null;
        if (node.hasProperty("jcr:mimeType")) {
            contentType = node.getProperty("jcr:mimeType").getValue().getString();
        }

        // A div without jcr:data gives null, which HtmlAction replaces with an empty page.
        if (!node.hasProperty("jcr:data")) {
            return null;
        }


        // Example: jcr:data "<p>Hi</p>" becomes "<div><p>Hi</p></div>", encoded with the platform
        // charset.
        StringBuilder buf = new StringBuilder();
        buf.append("<div>");
        buf.append(node.getProperty("jcr:data").getValue().getString());
        buf.append("</div>");

        // make an input stream
        InputStream input = new ByteArrayInputStream(buf.toString().getBytes());
        info.setInput(input);
        info.setContentType(contentType);
        return info;
    }

    public List<String> getCSSInPath (String path) throws RepositoryException {
        // Returns the repository paths of the matching nodes in the order the finder gives them;
        // the shared finder is created on first use.
        Node[] cssFilesInPath  = CSSFinder.getInstance().findPathConfigurators(path);
        List<String> cssFiles = new LinkedList<String>();
        for (Node cssFileInPath : cssFilesInPath) {
            cssFiles.add(cssFileInPath.getPath());
        }
        return cssFiles;
    }

    public List<String> getJavascriptInPath (String path) throws RepositoryException {
        // Same steps as getCSSInPath, but with the finder for nodes of MIME type text/javascript.
        Node[] jsFilesInPath  = JavascriptFinder.getInstance().findPathConfigurators(path);
        List<String> jsFiles = new LinkedList<String>();
        for (Node jsFileInPath : jsFilesInPath) {
            jsFiles.add(jsFileInPath.getPath());
        }
        return jsFiles;
    }

    public String getPageContent (final  String reference, final HttpContext context) throws ServletException, IOException, Exception {
        // The wrapper hides every request parameter but ref and mode from the page provider, so
        // other parameters of the outer request do not reach the rendering.
        PageProvider pageProvider =
                new PageProvider(context.getServlet(), new EmptyParametersHttpRequestWrapper(
                context.getRequest(), new String[] {"ref", "mode"}), context.getResponse());

        // For reference "abc" the query is "?ref=abc&mode=print".
        String htmlReference = "?" + "ref" + "=" + reference +
                                    "&" + "mode" + "=" + "print";
        String content = new String(pageProvider.getResourceByUrl(htmlReference).getContent());

        Page page = new Page (new ComponentBook(), 0, htmlReference, content, null, true, BookPageType.inTree);

        return extractElementContentByTag("body", page.getContent().getString());
    }

    protected String extractElementContentByTag (String element, String xml) {
        int startPos = xml.indexOf("<" + element);
        int endPos = xml.indexOf("</" + element);
        if (startPos >= 0 && endPos >= 0) {
            // The content is taken to start right after "<body>", the element name plus two
            // characters for "<" and ">": in "<html><body><p>x</p></body></html>" it starts at 6 +
            // 6 = 12, giving "<p>x</p>". If either tag is missing, the input is returned whole.
            return xml.substring(startPos + element.length() + 2, endPos);
        }

        return xml;
    }
}
