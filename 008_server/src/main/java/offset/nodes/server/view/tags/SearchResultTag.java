/*
 * Renders a search hit for a repository node. Each single-valued string property is scanned for
 * the search pattern, and only the sentences or lines that contain it are printed, with each
 * occurrence wrapped in bold tags and all other text HTML-escaped.
 */
package offset.nodes.server.view.tags;

import java.util.StringTokenizer;

import javax.jcr.Node;
import javax.jcr.Property;
import javax.jcr.PropertyIterator;
import javax.jcr.PropertyType;
import javax.servlet.jsp.JspException;
import javax.servlet.jsp.tagext.TagSupport;

public class SearchResultTag extends TagSupport {

    private String pattern;
    private Node resultNode;

    /**
     * Strips one pair of surrounding double quotes, so the quoted phrase "foo bar" is matched as
     * foo bar; two quotes alone stay unchanged because the length must exceed 2.
     */
    protected String normalizePattern(String pattern) {
        if (pattern.charAt(0) == '"' && pattern.length() > 2 && pattern.charAt(pattern.length() - 1) == '"') {
            return pattern.substring(1, pattern.length() - 1);
        } else {
            return pattern;
        }
    }

    protected String highlightPattern(String value, String pattern) {
        pattern = normalizePattern(pattern);
        StringBuffer result = new StringBuffer();

        // Delimiters come back as their own tokens, so the text is split into pieces that end at
        // each newline or period.
        StringTokenizer st = new StringTokenizer(value, "\n.", true);
        while (st.hasMoreTokens()) {
            String line = st.nextToken();
            int nextPos = -1;
            boolean firstMatch = false;
            // For value "a cat. dog" and pattern cat, the piece "a cat" yields a <b>cat</b>
            // followed by the "." delimiter; the piece " dog" has no match and is dropped.
            while ((nextPos = line.indexOf(pattern)) >= 0) {
                firstMatch = true;
                result.append(escapeHtml(line.substring(0, nextPos)));
                result.append("<b>");
                result.append(escapeHtml(pattern));
                result.append("</b>");
                line = line.substring(nextPos + pattern.length());
            }
            // A piece without a match is left out, and its following delimiter then comes up as a
            // token of its own and is only kept if it matches.
            if (firstMatch) {
                result.append(escapeHtml(line));
                if (st.hasMoreTokens()) {
                    result.append(escapeHtml(st.nextToken()));
                }
            }
        }

        return result.toString();
    }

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

    public int doStartTag() throws JspException {
        try {
            StringBuffer result = new StringBuffer();

            PropertyIterator props = resultNode.getProperties();
            while (props.hasNext()) {
                Property prop = (Property) props.next();
                // Non-string and multi-valued properties are skipped, since only a single value
                // can be read with getValue.
                if (prop.getType() != PropertyType.STRING || prop.getDefinition().isMultiple()) {
                    continue;
                }
                result.append(highlightPattern(prop.getValue().getString(), pattern));

            }

            pageContext.getOut().print(result.toString());

            return TagSupport.SKIP_BODY;
        } catch (Exception e) {
            throw new JspException(e);
        }
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public Node getResultNode() {
        return resultNode;
    }

    public void setResultNode(Node resultNode) {
        this.resultNode = resultNode;
    }
}
