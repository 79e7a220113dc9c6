/*
 * Writes a breadcrumb trail for a repository path as HTML links. It prints a root link to the base
 * URL, then one link per path segment, each pointing at the base plus the path up to that segment.
 */
package offset.nodes.server.view.tags;

import java.util.StringTokenizer;

import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class NavigationTag extends TagSupport {

    private String path;
    private String base;

    public int doStartTag() throws JspException {
        try {
            // If the path or the base is missing or empty, nothing is printed.
            if (getPath() == null || getPath().length() == 0 || getBase() == null || getBase().length() == 0) {
                return TagSupport.SKIP_BODY;
            }

            StringBuffer currentPath = new StringBuffer();

            // The tokenizer drops empty segments. For base /repo and path /a//b the output is
            // jcr:root (to /repo) / a (to /repo/a) / b (to /repo/a/b).
            StringTokenizer st = new StringTokenizer(getPath(), "/");

            int level = 0;
            while (st.hasMoreTokens()) {
                String path = st.nextToken();

                currentPath.append("/" + path);

                if (level == 0) {
                    pageContext.getOut().print("<a href=\"" + escapeHtml(getBase()) + "\">jcr:root</a>");
                }

                pageContext.getOut().print("/");

                // Both the href and the label are HTML-escaped, so quotes and angle brackets in a
                // segment print as entities.
                pageContext.getOut().print("<a href=\"" + escapeHtml(getBase() + currentPath.toString()) + "\">" + escapeHtml(path) + "</a>");
                level++;
            }

            return TagSupport.SKIP_BODY;
        } catch (Exception e) {
            throw new JspException(e);
        }
    }

    /**
     * Replaces the five HTML special characters with entities; text must not be null.
     */
    private static String escapeHtml(String text) {
        StringBuilder sb = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<': sb.append("&lt;"); break;
                case '>': sb.append("&gt;"); break;
                case '&': sb.append("&amp;"); break;
                case '"': sb.append("&quot;"); break;
                case '\'': sb.append("&#39;"); break;
                default: sb.append(c);
            }
        }
        return sb.toString();
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getBase() {
        return base;
    }

    public void setBase(String base) {
        this.base = base;
    }
}
