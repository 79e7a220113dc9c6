/*
 * Turns repository data into HTML by streaming a SAX content source through a cached XSLT style
 * sheet. createMappedHtml takes Templates from StyleSheetCache and feeds the source's events into
 * a TransformerHandler. It then tags the output's first element with schema, template and path
 * attributes. updateDataMappings hands each top-level div block to updateDataMapping, which
 * rebuilds blocks containing n-data from their n-template, n-export and n-root attributes. The
 * class also keeps a Cache-held map from primary node type to default virtual page instance UUID,
 * and builds edit URLs for multipage nodes.
 */
package offset.nodes.server.virtual.model;

import java.io.ByteArrayOutputStream;
import java.util.HashMap;
import java.util.StringTokenizer;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
import javax.jcr.RepositoryException;
import javax.jcr.Session;
import javax.xml.transform.Result;
import javax.xml.transform.Source;
import javax.xml.transform.Templates;
import javax.xml.transform.TransformerConfigurationException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.URIResolver;
import javax.xml.transform.sax.SAXTransformerFactory;
import javax.xml.transform.sax.TransformerHandler;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

import offset.nodes.client.model.HttpUtils;
import offset.nodes.server.binary.controller.BinaryAttribute;
import offset.nodes.server.html.model.HttpContext;
import offset.nodes.server.html.model.PageModel;
import offset.nodes.server.model.Cache;
import offset.nodes.server.model.CacheObjectFactory;
import offset.nodes.server.virtual.model.sax.ConcatenatorContentSource;
import offset.nodes.server.virtual.model.sax.NodeContentSource;
import offset.nodes.server.virtual.model.sax.RepositoryDataContentSource;
import offset.nodes.server.virtual.model.sax.SAXContentSource;
import offset.nodes.server.virtual.model.sax.TransformerUtils;
import offset.nodes.server.virtual.model.sax.UpdatableSAXContentSource;

import org.xml.sax.SAXException;

public class VirtualModel extends PageModel {

    public static final String CACHE_DEFAULT_VIRTUAL_PAGE_INSTANCES = "defaultVirtualPageInstances";

    public VirtualModel(Session session) {
        super(session);
    }

    class MappingAttributes {
        private String export;
        private String root;
        private String template;

        public String getExport() {
            return export;
        }

        public void setExport(String export) {
            this.export = export;
        }

        public String getTemplate() {
            return template;
        }

        public void setTemplate(String template) {
            this.template = template;
        }

        public String getRoot() {
            return root;
        }

        public void setRoot(String root) {
            this.root = root;
        }
    }

    /**
     * A plain substring test over the whole block, so n-data inside nested elements or text also
     * counts.
     */
    protected boolean isDataMapping(String html) {
        if (html.indexOf("n-data") < 0) {
            return false;
        }

        return true;
    }

    // Parses attribute text of the form key="value" key="value" ...
    protected MappingAttributes getMappingAttributes(String attributes) {
        MappingAttributes mapping = new MappingAttributes();

        // Splitting on quotes alternates names and values: for the text  n-data="x"
        // n-template="t.xsl" the tokens are ' n-data=', 'x', ' n-template=' and 't.xsl'. Once the
        // trailing = is cut, ' n-template' matches by suffix despite its leading space.
        // StringTokenizer drops empty tokens, so n-root="" yields no value token and shifts the
        // pairing.
        StringTokenizer parser = new StringTokenizer(attributes, "\"");

        while (parser.hasMoreTokens()) {
            String key = parser.nextToken();
            if (key.endsWith("=")) {
                key = key.substring(0, key.length() - 1);
            }
            String value = null;
            if (parser.hasMoreTokens()) {
                value = parser.nextToken();
            }
            else {
                break;
            }

            // Keys not matched here, n-data among them, are skipped; suffix matching also accepts
            // any prefix before the name.
            if (key.endsWith("n-template")) {
                mapping.setTemplate(value);
            } else if (key.endsWith("n-export")) {
                mapping.setExport(value);
            } else if (key.endsWith("n-root")) {
                mapping.setRoot(value);
            }
        }
        return mapping;
    }

    public UpdatableSAXContentSource createNodeContentSource(Node root) throws RepositoryException {
        return new NodeContentSource(getSession(), root);
    }

    public UpdatableSAXContentSource createRepositoryDataContentSource(String query, String root) {
        return new RepositoryDataContentSource(getSession(), query, root);
    }

    public SAXContentSource createHtmlDataContentSource(String query, String root) {
        RepositoryDataContentSource source = new RepositoryDataContentSource(getSession(), query, root);
        return source;
    }

    public SAXContentSource createRepositoryDataContentSource(UpdatableSAXContentSource[] sources, String[] prefixes) throws RepositoryException {
        return new ConcatenatorContentSource(sources, prefixes);
    }

    public String createMappedHtml(String styleSheetPath, String nodeTypeName, String dataPath, SAXContentSource data, HttpContext context) throws RepositoryException, TransformerConfigurationException, SAXException {

        // A null result, for a missing or uncompilable sheet, makes the whole result an empty
        // string.
        Templates templates = StyleSheetCache.getInstance().getTemplates(this, styleSheetPath);
        if (templates == null) {
            return "";
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        Result result = new StreamResult(out);

        TransformerFactory transformerFactory = TransformerFactory.newInstance();
        if (!transformerFactory.getFeature(SAXTransformerFactory.FEATURE)) {
            return "";
        }

        javax.xml.transform.sax.SAXTransformerFactory saxFactory = ((javax.xml.transform.sax.SAXTransformerFactory) transformerFactory);
        // Hrefs looked up during the transformation also resolve from the repository.
        saxFactory.setURIResolver(new RepositoryResolver(this));
        TransformerHandler transformerHandler = saxFactory.newTransformerHandler(templates);
        transformerHandler.setResult(result);
        // The data source emits its SAX events into the handler, which writes the transformed
        // output into out while writeContent runs.
        data.setContentHandler(transformerHandler);
        // The context sits in the TransformerUtils singleton only while writeContent runs, so code
        // reached from the transformation can read it; it is set back to null afterwards.
        TransformerUtils.getInstance().setContext(context);
        data.writeContent();
        TransformerUtils.getInstance().setContext(null);

        return addTemplateInfo(new String(out.toByteArray()), nodeTypeName, styleSheetPath, dataPath);
    }

    /**
     * Inserts the attributes before the first '>'. For <div class="a">x</div> with type nt,
     * template t.xsl and path p, the result is <div class="a" n-schema="nt" n-template="t.xsl"
     * n-path="p">x</div>. A null type omits n-schema, and a null path is written as n-path="null".
     */
    protected String addTemplateInfo(String div, String nodeTypeName, String templatePath, String path) {
        StringBuffer buf = new StringBuffer();
        int endDiv = div.indexOf(">");
        buf.append(div.substring(0, endDiv));
        if (nodeTypeName != null) {
            buf.append(" n-schema=\"" + nodeTypeName + "\"");
        }
        buf.append(" n-template=\"" + templatePath + "\"");
        buf.append(" n-path=\"" + path + "\"");
        buf.append(div.substring(endDiv));
        return buf.toString();
    }

    protected String updateDataMapping(String html, HttpContext context) throws RepositoryException, TransformerConfigurationException, SAXException {
        if (!isDataMapping(html)) {
            return html;
        }

        // Blocks from updateDataMappings start with "<div", so offset 4 skips it, and the text up
        // to the first '>' holds the attributes.
        MappingAttributes mapping = getMappingAttributes(html.substring(4, html.indexOf(">")));

        // Export and root come from the n-export and n-root attributes.
        return createMappedHtml(mapping.getTemplate(), null, null,
            createRepositoryDataContentSource(mapping.getExport(), mapping.getRoot()), context);
    }

    // Replaces each div carrying a data mapping with its transformed content
    protected String updateDataMappings(String html, HttpContext context) throws RepositoryException, TransformerConfigurationException, SAXException {
        String startTag = "<div";
        String endTag = "</div>";

        StringBuffer buf = new StringBuffer();
        int pos = 0;
        int end;
        int start = 0;
        // A div ends at the close tag that matches it, after those of the divs nested in it; a div
        // without one takes the rest of the page.
        while ((start = html.indexOf(startTag, pos)) >= 0) {
            end = start;
            int depth = 0;
            // Trace for <div><div></div></div>: the inner start at 5 precedes the close at 10, so
            // depth becomes 1 and the search resumes at 5. The close at 10 brings depth to 0 and
            // the one at 16 to -1, which ends the loop. Adding the tag length then gives end 22,
            // the whole string.
            do {
                int nextStart = html.indexOf(startTag, end + 1);
                end = html.indexOf(endTag, end + 1);
                if (end < 0) {
                    // Subtracting the tag length here lets the addition below land exactly on
                    // html.length().
                    end = html.length() - endTag.length();
                    break;
                }
                if (nextStart >= 0 && nextStart < end) {
                    depth++;
                    end = nextStart;
                } else {
                    depth--;
                }
            } while (depth >= 0);
            end += endTag.length();
            // Only outermost divs are handed over whole; pos then jumps past the block, so nested
            // divs are never examined on their own.
            String data = updateDataMapping(html.substring(start, end), context);
            buf.append(html.substring(pos, start));
            buf.append(data);
            pos = end;
        }
        buf.append(html.substring(pos));

        return buf.toString();
    }

    /**
     * Resolves every href under jcr:system/nodes/etc/ and ignores base. If getFile returns null,
     * the call on info fails, and that failure, like any other exception, is rethrown as a
     * TransformerException.
     */
    public static class RepositoryResolver implements URIResolver {
        VirtualModel model;

        public RepositoryResolver(VirtualModel model) {
            this.model = model;
        }

        @Override
        public Source resolve(String href, String base) throws TransformerException {
            try {
                BinaryAttribute info = model.getFile("jcr:system/nodes/etc/" + href);
                return new StreamSource(info.getInput());
            } catch (Exception e) {
                throw new TransformerException(e);
            }
        }
    }

    /**
     * Builds the map that Cache holds under CACHE_DEFAULT_VIRTUAL_PAGE_INSTANCES, from primary
     * node type name to instance UUID.
     */
    class DefaultVirtualPageInstanceFactory implements CacheObjectFactory
    {
        protected NodeIterator getDefaultTemplateInstances() throws RepositoryException {
            String rootDir = "jcr:system/nodes/templateInstances";
            // The query is
            // jcr:system/nodes/templateInstances//element(*,nodes:virtualPageInstance), matching
            // nodes of that type at any depth below the root directory.
            String query = (new StringBuilder()).append(rootDir).append("//element(*,").append("nodes:virtualPageInstance").append(")").toString();

            return executeQuery(query);
        }

        public Object createCacheObject() {
            try {
                HashMap<String, String> cacheObject = new HashMap<String, String>();
                NodeIterator ni = getDefaultTemplateInstances();

                while (ni.hasNext()) {
                    Node virtualPageInstance = ni.nextNode();

                    String primaryNodeType = null;
                    String virtualPageInstanceUUID = null;
                    if (virtualPageInstance.hasProperty("jcr:uuid")) {
                        virtualPageInstanceUUID = virtualPageInstance.getUUID();
                    }
                    if (virtualPageInstance.hasProperty("nodes:nodeType")) {
                        primaryNodeType = virtualPageInstance.getProperty("nodes:nodeType").getString();
                    }

                    // Instances lacking a UUID or a nodes:nodeType property are skipped; when two
                    // name the same node type, the one iterated last wins.
                    if (virtualPageInstanceUUID != null && primaryNodeType != null) {
                        cacheObject.put(primaryNodeType, virtualPageInstanceUUID);
                    }
                }


                return cacheObject;
            } catch (RepositoryException ex) {
                Logger.getLogger(VirtualModel.class.getName()).log(Level.SEVERE, null, ex);
                // On repository failure no map is built; getDefaultTemplateUUID treats a null map
                // as having no default.
                return null;
            }
        }

    }

    
    /**
     * Cache.getObject is handed a new factory on every call; the lookup yields null when the map
     * is missing or has no entry for the type.
     */
    public String getDefaultTemplateUUID(String primaryNodeType) throws RepositoryException {
        HashMap<String, String> defaultVirtualPageInstances = (HashMap<String, String>)Cache.getObject(CACHE_DEFAULT_VIRTUAL_PAGE_INSTANCES, new DefaultVirtualPageInstanceFactory());
        if (defaultVirtualPageInstances != null) {
            return defaultVirtualPageInstances.get(primaryNodeType);
        }
        else {
            return null;
        }
    }

    public boolean isMultipageNode(Node node) throws RepositoryException {
        return node.isNodeType("nodes:abstractMultipage") &&
               node.hasProperty("nodes:virtualPageInstance");

    }
    /**
     * Returns null for non-multipage nodes. Otherwise it starts from nodes/registry? and adds ref
     * (the node UUID), vref (the nodes:virtualPageInstance value) and contentType=virtual, each
     * through HttpUtils.addParameter.
     */
    public String getMultipageNodeEditUrl(Node node) throws RepositoryException {
        if (!isMultipageNode(node)) {
            return null;
        }

        String editUrl = "nodes/registry";
        editUrl += "?";
        editUrl = HttpUtils.addParameter(editUrl, "ref", node.getUUID());
        editUrl = HttpUtils.addParameter(editUrl, "vref", node.getProperty("nodes:virtualPageInstance").getString());
        editUrl = HttpUtils.addParameter(editUrl, "contentType", "virtual");

        return editUrl;
    }
}
