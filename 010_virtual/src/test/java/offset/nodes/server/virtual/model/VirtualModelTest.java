/*
 * Tests VirtualModel's HTML generation against a Session built only from dynamic proxies and
 * against in-memory SimpleNode trees. sessionWithFiles turns a map from path to text into file
 * nodes whose jcr:content data streams that text, and files always adds the basic style sheet to
 * the map. Two tests stream data through a content source into a style sheet read from such a
 * session and compare the HTML div that createMappedHtml returns. The third test overrides the
 * model's export and rendering methods so that updateDataMappings can be checked on plain strings.
 */
package offset.nodes.server.virtual.model;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Properties;
import java.util.Scanner;

import javax.jcr.Node;
import javax.jcr.Session;
import javax.jcr.nodetype.NodeDefinition;

import offset.nodes.client.virtual.model.jcr.SimpleNode;
import offset.nodes.server.html.model.HttpContext;
import offset.nodes.server.virtual.model.sax.ElementContentSource;
import offset.nodes.server.virtual.model.sax.NodeContentSource;
import offset.nodes.server.virtual.model.sax.SAXContentSource;
import offset.nodes.server.virtual.model.sax.UpdatableSAXContentSource;
import offset.nodes.server.virtual.services.VirtualServices;

import org.junit.Test;

/**
 * Repository data is streamed as SAX through the virtual content sources into the style sheet of
 * a virtual page, and the page's div is marked with its template and data path.
 */
public class VirtualModelTest {

    /**
     * Namespace declarations shared by every style sheet built in these tests.
     */
    static final String NAMESPACES = " xmlns:xsl=\"http://www.w3.org/1999/XSL/Transform\""
            + " xmlns:jcr=\"http://www.jcp.org/jcr/1.0\" xmlns:data=\"http://offset.nodes.com/data/1.0\"";

    /**
     * Supplies the named template value-of that the test transformations import as
     * template-basic.xsl.
     */
    static final String BASIC_STYLESHEET = "<xsl:stylesheet version=\"1.0\"" + NAMESPACES + ">"
            + "<xsl:template name=\"value-of\"><xsl:param name=\"input\"/><xsl:value-of select=\"$input\"/></xsl:template>"
            + "</xsl:stylesheet>";

    /**
     * A data node whose child definitions are named like the child itself.
     */
    class DataNode extends SimpleNode {
        /**
         * The node is added to its parent as soon as it is built, so children are created after
         * their parent and in document order.
         */
        DataNode(String name, String type, Node parent) {
            super(name, parent);
            setNodeType(type);
            if (parent != null) {
                ((SimpleNode) parent).addNode(this);
            }
        }

        @Override
        public NodeDefinition getDefinition() {
            // Every method of the returned definition answers with the node's own name, so its
            // getName gives for example "data:section" for a section child.
            final String definitionName = getName();
            return (NodeDefinition) proxy(NodeDefinition.class, new InvocationHandler() {
                public Object invoke(Object proxy, Method method, Object[] args) {
                    return definitionName;
                }
            });
        }
    }

    /**
     * Creates a proxy of a single interface that routes every call to the handler.
     */
    protected Object proxy(Class<?> type, InvocationHandler handler) {
        return Proxy.newProxyInstance(getClass().getClassLoader(), new Class[] { type }, handler);
    }

    /**
     * A session whose root holds the given files (path without leading slash → text), each with a
     * jcr:content child carrying jcr:data and jcr:lastModified.
     */
    protected Session sessionWithFiles(final HashMap<String, String> files) {
        // One Calendar instance is shared by every file, so all files report the same modification
        // time.
        final Calendar modified = Calendar.getInstance();
        final Node root = (Node) proxy(Node.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                // The root answers any call by treating its first argument as a relative path.
                // Removing "/jcr:content" makes "a.xsl" and "a.xsl/jcr:content" map to the same
                // text.
                String path = ((String) args[0]).replace("/jcr:content", "");
                final String text = files.get(path);
                return proxy(Node.class, new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        // Every property except jcr:mimeType is reported as present.
                        if (method.getName().equals("hasProperty")) {
                            return !args[0].equals("jcr:mimeType");
                        }
                        // Any other call on a file node returns a property whose getDate gives the
                        // shared time; all its other calls return a value.
                        return proxy(javax.jcr.Property.class, new InvocationHandler() {
                            public Object invoke(Object proxy, Method method, Object[] args) {
                                if (method.getName().equals("getDate")) {
                                    return modified;
                                }
                                return proxy(javax.jcr.Value.class, new InvocationHandler() {
                                    public Object invoke(Object proxy, Method method, Object[] args) {
                                        // Each call returns a new stream over the text, so the
                                        // data can be read more than once from the start. The
                                        // bytes use the platform default charset.
                                        return new ByteArrayInputStream(text.getBytes());
                                    }
                                });
                            }
                        });
                    }
                });
            }
        });
        // The session answers every call with the same root proxy.
        return (Session) proxy(Session.class, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return root;
            }
        });
    }

    protected HashMap<String, String> files(String transformationPath, String transformation) {
        HashMap<String, String> files = new HashMap<String, String>();
        // Every session gets the basic style sheet at this path, the file the test transformations
        // import as template-basic.xsl.
        files.put("jcr:system/nodes/etc/template-basic.xsl", BASIC_STYLESHEET);
        files.put(transformationPath, transformation);
        return files;
    }

    @Test
    public void nodeTreeIsTransformedThroughStyleSheet() throws Exception {
        String transformation = "<xsl:stylesheet version=\"1.0\"" + NAMESPACES + " exclude-result-prefixes=\"jcr data\">"
                + "<xsl:import href=\"template-basic.xsl\"/><xsl:output method=\"html\" indent=\"no\"/>"
                + "<xsl:template match=\"/\"><xsl:apply-templates select=\"data:article\"/></xsl:template>"
                + "<xsl:template name=\"data_article\" match=\"data:article\">"
                + "<div n-data=\"data:article\" n-id=\"{@jcr:uuid}\"><h1><xsl:call-template name=\"value-of\">"
                + "<xsl:with-param name=\"input\" select=\"@data:title\"/></xsl:call-template></h1>"
                + "<xsl:for-each select=\"data:section\"><p><xsl:value-of select=\"@data:heading\"/></p></xsl:for-each>"
                + "</div></xsl:template></xsl:stylesheet>";
        // The transformation is stored at "articles/nodes:transformation" and requested below as
        // "/articles/nodes:transformation".
        VirtualModel model = new VirtualModel(sessionWithFiles(files("articles/nodes:transformation", transformation)));

        // A folder "articles" holds the article "first", which has two data:section children.
        SimpleNode folder = new SimpleNode("articles");
        DataNode article = new DataNode("first", "data:article", folder);
        article.setProperty("jcr:uuid", "a-1");
        // The ampersand must come out escaped as &amp; in the HTML output.
        article.setProperty("data:title", "Nodes & XSLT");
        new DataNode("data:section", "data:section", article).setProperty("data:heading", "One");
        new DataNode("data:section", "data:section", article).setProperty("data:heading", "Two");

        // A null entry is passed alongside the single node source, and the HTTP context is null.
        String html = model.createMappedHtml("/articles/nodes:transformation", "data:article", "/articles/first",
                model.createRepositoryDataContentSource(
                        new UpdatableSAXContentSource[] { new NodeContentSource(model.getSession(), article) },
                        new String[] { null }), null);

        // The div keeps its own n-data and n-id, and the model adds n-schema, n-template and
        // n-path after them.
        assertEquals("<div n-data=\"data:article\" n-id=\"a-1\" n-schema=\"data:article\""
                + " n-template=\"/articles/nodes:transformation\" n-path=\"/articles/first\">"
                + "<h1>Nodes &amp; XSLT</h1><p>One</p><p>Two</p></div>", html.trim());
    }

    @Test
    public void newVirtualPageShowsDivOfItsType() throws Exception {
        InputStream in = VirtualServices.class.getResourceAsStream(VirtualServices.VIRTUAL_PAGE_TRANSFORMATION);
        // The "\\A" delimiter makes the whole resource a single token, and both placeholders are
        // then replaced with the note type and its template name.
        String transformation = new Scanner(in, "UTF-8").useDelimiter("\\A").next()
                .replaceAll(VirtualServices.NAME_NODE_TYPE, "data:note")
                .replaceAll(VirtualServices.NAME_TEMPLATE, "data_note");
        VirtualModel model = new VirtualModel(sessionWithFiles(files("notes/nodes:transformation", transformation)));
        Properties attributes = new Properties();
        attributes.setProperty("jcr:uuid", "n-1");

        // The element source supplies a single data:note element whose only attribute is jcr:uuid.
        String html = model.createMappedHtml("/notes/nodes:transformation", "data:note", "/notes",
                new ElementContentSource("data:note", attributes), null);

        // Line breaks and the whitespace around them are removed before comparing.
        assertEquals("<div n-data=\"data:note\" n-id=\"n-1\" n-schema=\"data:note\""
                + " n-template=\"/notes/nodes:transformation\" n-path=\"/notes\"><p></p></div>",
                html.replaceAll("\\s*\n\\s*", ""));
    }

    @Test
    public void dataMappingDivIsReplacedUpToItsOwnCloseTagWithItsExport() throws Exception {
        final ArrayList<String> exports = new ArrayList<String>();
        // With a null session and both methods overridden, each export query and root is recorded
        // and each mapping renders as "[style sheet path]".
        VirtualModel model = new VirtualModel(null) {
            @Override
            public UpdatableSAXContentSource createRepositoryDataContentSource(String query, String root) {
                exports.add(query + " " + root);
                return null;
            }

            @Override
            public String createMappedHtml(String styleSheetPath, String nodeTypeName, String dataPath, SAXContentSource data,
                    HttpContext context) {
                return "[" + styleSheetPath + "]";
            }
        };

        // The first mapping div is replaced together with its nested div up to its own close tag.
        // The second mapping div has no close tag, so it is replaced up to the end of the text,
        // dropping the "d".
        assertEquals("<p>a</p>[/t.xsl]<div>c</div>[/u.xsl]", model.updateDataMappings("<p>a</p>"
                + "<div n-data=\"x\" n-template=\"/t.xsl\" n-export=\"/notes\" n-root=\"/\"><div>b</div></div>"
                + "<div>c</div><div n-data=\"y\" n-template=\"/u.xsl\" n-export=\"/q\" n-root=\"/r\">d", null));
        // Exports are recorded in document order, each as its n-export value followed by its
        // n-root value.
        assertEquals(Arrays.asList("/notes /", "/q /r"), exports);
    }
}
