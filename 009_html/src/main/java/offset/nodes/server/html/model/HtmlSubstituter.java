/*
 * Rewrites page HTML before it is shown. substituteHyperlinks replaces each "/nodes/registry" with
 * the repository URL and then finds anchors whose markup carries a propertyName parameter. It
 * resolves their node by reference or path and rebuilds each anchor so its text is the named
 * property of that node, dropping anchors whose node is gone. substituteComponentPage replaces
 * each div marked with n-component-id by the body of the page that PageModel renders for that id.
 * Both work on the Session given to the constructor.
 */
package offset.nodes.server.html.model;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.RepositoryException;
import javax.jcr.Session;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.server.model.RepositoryUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HtmlSubstituter {

    Session session;
    String host;
    int port;

    public HtmlSubstituter (Session session) {
        this.session = session;
    }
    
    class InternalHyperlink {
        String path;
        String reference;
        String propertyName;

        public String getPath() {
            return path;
        }

        public void setPath(String path) {
            this.path = path;
        }

        public String getPropertyName() {
            return propertyName;
        }

        public void setPropertyName(String propertyName) {
            this.propertyName = propertyName;
        }

        public String getReference() {
            return reference;
        }

        public void setReference(String reference) {
            this.reference = reference;
        }

    }
    /**
     * For the URL in the comment below, the path becomes "/nodes/registry", from the first slash
     * after "//" up to "?"; reference and propertyName come from the query and are null when
     * absent. A href without "?" makes endPath -1, and substring throws.
     */
    protected InternalHyperlink parseInternalHyperlink (String hyperlink) {
        InternalHyperlink result = new InternalHyperlink();
        
        String hrefKey = "href=\"";
        int startHref = hyperlink.indexOf(hrefKey);
        int endHref = hyperlink.indexOf("\"", startHref + hrefKey.length());
        String href = hyperlink.substring(
                startHref  + hrefKey.length(), endHref);
        
        // skip the protocol and port of the url href="http://localhost:3995/nodes/registry?propertyName=NAME&reference=xxxxx"
        int startPath = href.indexOf("/", href.indexOf("//") + 2);
        int endPath = href.indexOf("?");
        result.setPath(href.substring(startPath, endPath));

        HashMap<String, String> parameters = HttpUtils.getParameters(href);
        result.setReference(parameters.get("reference"));
        result.setPropertyName(parameters.get("propertyName"));
        return result;
    }
    /**
     * The reference is used to identify the node, not the path
     */
    protected Node findNode (final InternalHyperlink hyperlink) throws RepositoryException {
        // try to find the node by its UUID
        try {
            // A reference takes precedence: if the UUID lookup throws, a warning is logged and
            // null is returned without trying the path.
            if (hyperlink.getReference() != null) {
                return session.getNodeByUUID(hyperlink.getReference());
            }
        } catch (Throwable e) {
            logger.warn("node not found: " +  hyperlink.getReference());
            return null;
        }
        // if the node has a path then try to find it by its path
        if (session.getRootNode().hasNode(hyperlink.getPath())) {
            // Reached only when there is no reference.
            return session.getRootNode().getNode(hyperlink.getPath());
        }
        return null;
    }

    /**
     * Returns the opening tag and the link text but not "</a>", because the caller appends the
     * rest of the fragment, which starts with "</a>". The text is the node name when propertyName
     * equals the local name of QName.NAME_PROPERTY, else that property as a string; a present
     * reference is added to the path through HttpUtils.addParameter.
     */
    public String createHyperlink (final InternalHyperlink hyperlink, final Node node) throws RepositoryException {
       String result = "<a href=\"" + hyperlink.getPath();
        String propertyValue;
        if (hyperlink.getPropertyName().equals(QName.NAME_PROPERTY.getLocalName())) {
            propertyValue  = node.getName();
        } else {
            propertyValue = node.getProperty(hyperlink.getPropertyName()).getString();
        }
        if (hyperlink.getReference() != null) {
            return HttpUtils.addParameter(result, "reference", hyperlink.getReference()) + "\">" +
                   propertyValue;
        } else {
            return result + "\">" + propertyValue;
        }
    }
    /**
     * Replaces every occurrence literally, not as a regular expression, scanning left to right
     * without overlap: replaceAll("aaa", "aa", "b") yields "ba". The expression must be non-empty,
     * as an empty one is found again at the same position on every pass.
     */
    public String replaceAll (final String input, final String expression, final String replacement) {
        
        int start = input.indexOf(expression);
        if (start < 0) {
            return input;
        }
        StringBuilder buf = new StringBuilder();
        int unprocessed = 0;
        while (start >= 0) {
            buf.append(input.substring(unprocessed, start));
            buf.append(replacement);
            unprocessed = start + expression.length();
            start = input.indexOf(expression, unprocessed);
        }
        buf.append(input.substring(unprocessed));
        return buf.toString();
    }
    public String substituteHyperlinks (String div) throws RepositoryException {
        // prefix the host and the port to every URL of a resources
        div = replaceAll(div, "/nodes/registry", RepositoryUtils.getRepositoryURL());

        String hyperlinkBegin = "<a";
        String hyperlinkEnd = "</a>";

        // Splitting at "<a" removes that text from every fragment but the first, so it is added
        // back wherever a fragment is copied or rebuilt.
        String[] hyperlinks = div.split(hyperlinkBegin);

        StringBuffer result = new StringBuffer();

        for (int i = 0; i < hyperlinks.length; i++) {
            String hyperlinkFragment = hyperlinks[i];

            // Fragments without a closing tag are copied as they are: the text before the first
            // link as it stands, any other one with its "<a" (e.g. "<abbr>", "<area>") restored.
            int endHyperlink = hyperlinkFragment.indexOf(hyperlinkEnd);
            if (endHyperlink < 0) {
                result.append(i == 0 ? hyperlinkFragment : hyperlinkBegin + hyperlinkFragment);
                continue;
            }

            // Only the text up to the first "</a>" of the fragment is searched for propertyName.
            String hyperlink = hyperlinkFragment.substring(0, endHyperlink);
            int namePropertyStart = hyperlink.indexOf("propertyName=");
            // if this is not a special qualified internal hyperlink
            // then leave this reference untouched

            if (namePropertyStart < 0) {
                result.append(hyperlinkBegin + hyperlinkFragment);
            } else {

                 // the internal hyperlinks of the content of a page need special treatment
                InternalHyperlink internalHyperlink = parseInternalHyperlink(hyperlink);

                Node node = findNode(internalHyperlink);
                // When no node is found, the anchor, its text and "</a>" are all dropped; only
                // what follows the closing tag is kept.
                if (node == null) {
                    // remove broken internal hyperlinks
                    result.append(hyperlinkFragment.substring(endHyperlink + hyperlinkEnd.length()));
                    continue;
                }
                String newHyperlink = createHyperlink(internalHyperlink, node);

                result.append(newHyperlink);
                // Appends from "</a>" on, so the original link text is replaced by the property
                // value.
                result.append(hyperlinkFragment.substring(endHyperlink));
            }
        }

        return result.toString();
    }

    /**
     * Non-greedy and DOTALL: a match spans line breaks and ends at the first "</div>" after the
     * marker, so a nested div would end the match early.
     */
    static Pattern componentPattern = Pattern.compile("<div n-component-id=\"(.*?)\">.*?</div>", Pattern.DOTALL);

    static Logger logger = LoggerFactory.getLogger(HtmlSubstituter.class);

    public String substituteComponentPage (String div, final HttpContext context) throws Exception {
        
        // Quick exit, so the page model is only created when a marker is present.
        if (div.indexOf("n-component-id") < 0) {
            return div;
        }
        PageModel model = new PageModel(session);

        Matcher matcher = componentPattern.matcher(div);


        StringBuffer buf = new StringBuffer();

        while (matcher.find()) {

            String uuid = matcher.group(1);

            String component = model.getPageContent(uuid, context);
            // quoteReplacement keeps "$" and "\" in the component text literal instead of letting
            // them act as group references.
            matcher.appendReplacement(buf, Matcher.quoteReplacement(component));

        }
        matcher.appendTail(buf);

        return buf.toString();
    }
    /**
     * Prints substituteComponentPage applied to a sample fragment that holds a component div.
     */
    public static void main (String[] arguments) throws Exception {
        String input = "lksdflijsd <a href=\"http://localhost:9094/a/b/c?reference=xxx&propertyName=NAME\">xxx</a> lksdflkjsd </a href=\"/a/b?reference=xx\">lksdf</a> lksdf</p>\n" +
                "                        <div n-component-id=\"489bf407-ae06-440d-ad09-ab5d6d4ff524\">\n" +
                "                          \n" +
                "                        </div>\n" +
                "                        <p>\n" +
                "                          repository. lksjdflkjsdf";
        HtmlSubstituter transformer = new HtmlSubstituter(null);
        
        System.out.println(transformer.substituteComponentPage(input, null));
    }
}
