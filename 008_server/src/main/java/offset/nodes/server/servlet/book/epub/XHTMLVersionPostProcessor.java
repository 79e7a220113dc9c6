package offset.nodes.server.servlet.book.epub;

import java.nio.charset.Charset;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Turns a parsed page into the XHTML 1.1 document an Epub book expects: an XML declaration, the
 * XHTML 1.1 document type and the XHTML namespace on the html element. Whatever the rendered page
 * had before its html element (an HTML document type, an old declaration) is dropped, and the
 * HTML entity &amp;nbsp;, which XML does not know, becomes a character reference.
 */
public class XHTMLVersionPostProcessor {

    public static final String XHTML_NAMESPACE = "http://www.w3.org/1999/xhtml";

    public static final String DOCTYPE = "<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.1//EN\" \"http://www.w3.org/TR/xhtml11/DTD/xhtml11.dtd\">";

    /**
     * The start tag of the html element, with its attributes in group 1.
     */
    static final Pattern HTML_START = Pattern.compile("<html(\\s[^>]*)?>");

    /**
     * An XML declaration or a document type at the start of a page without an html element.
     */
    static final Pattern PROLOG = Pattern.compile("^\\s*(<\\?xml[^>]*>\\s*)?(<!DOCTYPE[^>]*>\\s*)?");

    public XHTMLVersionPostProcessor() {
    }

    /**
     * Returns the XHTML version of the page. The declaration names the platform default charset,
     * because the book stores the page text in that charset.
     */
    public String postProcessPage(String page) {
        StringBuilder result = new StringBuilder();
        result.append("<?xml version=\"1.0\" encoding=\"").append(Charset.defaultCharset().name()).append("\"?>\n");
        result.append(DOCTYPE).append("\n");

        // find() searches the whole page, so everything before the first html start tag is
        // dropped, such as an old declaration or HTML doctype.
        Matcher matcher = HTML_START.matcher(page);
        if (matcher.find()) {
            // Group 1 is null for a bare "<html>". It keeps its leading whitespace, so <html
            // lang="en"> gives <html xmlns="..." lang="en">.
            String attributes = matcher.group(1) != null ? matcher.group(1) : "";
            result.append("<html");
            // XML forbids a repeated attribute, so a present xmlns= is kept whatever its value. An
            // xmlns:x= prefix declaration does not count.
            if (attributes.indexOf("xmlns=") < 0) {
                result.append(" xmlns=\"").append(XHTML_NAMESPACE).append("\"");
            }
            result.append(attributes).append(">");
            result.append(page.substring(matcher.end()));
        } else {
            // Without an html element only a leading declaration and doctype are removed, and the
            // rest of the page follows the new prolog.
            result.append(PROLOG.matcher(page).replaceFirst(""));
        }

        // Runs over the whole result; 160 is the code point of the no-break space.
        return result.toString().replace("&nbsp;", "&#160;");
    }
}
