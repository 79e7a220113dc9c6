/*
 * Drives each object type of the new node wizard from end to end. A configurator is set up for a
 * target node, and the test fills the Swing components of its step panels as a user would. The
 * processor's process call then sends its requests through a custom URL stream handler into a
 * MessageServlet running in the same JVM. That servlet works on a TransientRepository copied from
 * the web application's configuration and filled with its default content, and it reaches the
 * test's own JCR session through a proxied HTTP session, so each test reads the result back from
 * the repository. The Spring contexts are loaded once per class, while the repository is rebuilt
 * for each test, and tests whose tree panels need a display are skipped on headless machines.
 */
package offset.nodes.client.dialog.newnode.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.GraphicsEnvironment;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.stream.Stream;

import javax.jcr.ImportUUIDBehavior;
import javax.jcr.Node;
import javax.jcr.Session;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.swing.JComboBox;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.dialog.ac.model.AccessControlNewNodeConfigurator;
import offset.nodes.client.dialog.ac.view.AccessControlPanel;
import offset.nodes.client.dialog.ac.view.Principal;
import offset.nodes.client.dialog.ac.view.Privilege;
import offset.nodes.client.dialog.schema.model.NodeTypeNewNodeConfigurator;
import offset.nodes.client.dialog.xpath.model.XPathNewNodeConfigurator;
import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;
import offset.nodes.client.tree.model.DetailPanelTreeConfiguration;
import offset.nodes.client.tree.model.DetailPanelTreeNodeType;
import offset.nodes.client.tree.view.DetailPanelTreeConfiguratorPanel;
import offset.nodes.client.vdialog.model.instance.TemplateInstanceNewNodeConfigurator;
import offset.nodes.client.vdialog.model.node.NewVirtualPageNodeConfigurator;
import offset.nodes.client.vdialog.model.page.NewVirtualPageConfigurator;
import offset.nodes.client.vdialog.model.template.TemplateNewNodeConfigurator;
import offset.nodes.client.xpath.view.XPathPanel;
import offset.nodes.server.servlet.MessageServlet;

import org.apache.jackrabbit.core.TransientRepository;
import org.junit.After;
import org.junit.Assume;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.FileSystemXmlApplicationContext;

/**
 * Each object type of the new node wizard, as its configurator is registered in the client
 * configuration: its panels are filled as the user fills them, then its processor sends its
 * requests through ServerModel to the MessageServlet and the service containers of the web
 * application's Spring files, on a repository with the web application's node types and default
 * content.
 */
public class NewNodeObjectTypesTest {

    /**
     * Root of the web application sources, relative to basedir; WEB-INF, the repository
     * configuration and the content files all lie below it.
     */
    static final String WEBAPP = "../webapp/src/main/";

    TransientRepository repository;
    Session session;
    /**
     * Dialog URL whose handler routes every connection to MessageServlet in this JVM instead of a
     * socket.
     */
    URL service;
    /**
     * Registry base URL handed to the configurators; the URLs expected from the processors start
     * with it.
     */
    URL registry;

    /**
     * The service containers register their messages in NodesConfig, once per process.
     */
    @BeforeClass
    public static void registerServices() {
        // A file: location built from basedir, from which FileSystemXmlApplicationContext loads
        // the three context files.
        String webInf = "file:" + System.getProperty("basedir", ".") + "/" + WEBAPP + "webapp/WEB-INF/";
        new FileSystemXmlApplicationContext(new String[] { webInf + "core-context.xml", webInf + "html-context.xml",
                webInf + "virtual-context.xml" });
    }

    @Before
    public void startRepository() throws Exception {
        String basedir = System.getProperty("basedir", ".");
        Path home = Paths.get(basedir, "target", "wizard-repository");
        // The old home is deleted first, because Files.copy below does not overwrite existing
        // files.
        delete(home);
        try (Stream<Path> files = Files.walk(Paths.get(basedir, WEBAPP + "repository/schema-1.0"))) {
            for (Path file : (Iterable<Path>) files::iterator) {
                // Each walked file keeps its path relative to the configuration root; the relative
                // part becomes a string before it is resolved against home.
                Path target = home.resolve(Paths.get(basedir, WEBAPP + "repository/schema-1.0").relativize(file).toString());
                if (Files.isDirectory(file)) {
                    Files.createDirectories(target);
                } else {
                    Files.copy(file, target);
                }
            }
        }
        repository = new TransientRepository(home.resolve("repository.xml").toString(), home.toString());
        session = repository.login();
        // System content goes below /jcr:system before the root content;
        // IMPORT_UUID_COLLISION_THROW makes the import fail rather than replace nodes if a UUID is
        // already present.
        importContent("/jcr:system", "jcr#system/nodes.xml");
        // The root gets the access controller mixin, and this is saved before the content files,
        // root-access-control.xml among them, are imported.
        session.getRootNode().addMixin("nodes:accessController");
        session.save();
        // Each file is imported under the root, in this order.
        for (String file : new String[] { "notes.xml", "notebook.xml", "secret.xml", "root-access-control.xml" }) {
            importContent("/", file);
        }
        // /wizard is the empty parent that objectType points each configurator at.
        session.getRootNode().addNode("wizard");
        session.save();
        // A URL built with an explicit handler uses that handler for openConnection, so the host
        // and port are never contacted.
        service = new URL("http", "localhost", 80, "/nodes/dialog", new MessageServletHandler());
        registry = new URL("http://localhost/nodes/registry");
    }

    @After
    public void stopRepository() {
        // The session is logged out before the repository shuts down.
        session.logout();
        repository.shutdown();
    }

    protected void importContent(String parentPath, String file) throws Exception {
        try (InputStream in = Files.newInputStream(Paths.get(System.getProperty("basedir", "."), WEBAPP + "content/" + file))) {
            // Workspace.importXML writes straight to the persistent workspace, so no session save
            // follows it.
            session.getWorkspace().importXML(parentPath, in, ImportUUIDBehavior.IMPORT_UUID_COLLISION_THROW);
        }
    }

    /**
     * The object type of the configurator for /wizard, with the wizard's type choice step in front
     * of its own steps, as the wizard shows it.
     */
    protected ObjectType objectType(NewNodeConfigurator configurator) {
        // init receives the target path, the registry URL and the dialog URL that leads to the
        // servlet.
        configurator.init("/wizard", registry, service);
        ObjectType type = configurator.getObjectType();
        List<Step> steps = new ArrayList<Step>(Arrays.asList(type.getSteps()));
        // A step with no panel at index 0 stands for the type choice, so index 1 is the
        // configurator's first own step, matching how the tests number steps.
        steps.add(0, new Step(null));
        type.setSteps(steps.toArray(new Step[steps.size()]));
        return type;
    }

    protected JPanel panel(ObjectType type, int step) {
        // Panels that are Initializable get the shared container before the test touches them.
        JPanel panel = type.getSteps()[step].getPanel();
        if (panel instanceof Initializable) {
            ((Initializable) panel).init(container);
        }
        return panel;
    }

    /**
     * Both callbacks do nothing, because the tests call the processor directly instead of pressing
     * OK.
     */
    ActivePanelContainer container = new ActivePanelContainer() {
        public void enableOkButton(boolean enable) {
        }

        public void executeOk() {
        }
    };

    /**
     * The tree editors allow dragging in their trees, which needs a display.
     */
    static void assumeDisplay() {
        // assumeFalse marks the test as skipped, not failed.
        Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
    }

    /**
     * The index-th component of that type in the panel, in component order.
     */
    static <T> T find(Container container, Class<T> type, int index) {
        // All matches are collected depth first and then one is picked by index, so the index
        // counts across nested containers; an index past the last match throws
        // IndexOutOfBoundsException.
        List<T> found = new ArrayList<T>();
        collect(container, type, found);
        return found.get(index);
    }

    static <T> void collect(Component component, Class<T> type, List<T> found) {
        // A component is counted before its children, so a matching container comes before the
        // matches inside it.
        if (type.isInstance(component)) {
            found.add(type.cast(component));
        }
        if (component instanceof Container) {
            for (Component child : ((Container) component).getComponents()) {
                collect(child, type, found);
            }
        }
    }

    static void select(JComboBox<?> combo, String item) {
        // Items are compared by their string form; with duplicates the last match stays selected,
        // and with no match the selection is left as it was.
        for (int i = 0; i < combo.getItemCount(); i++) {
            if (item.equals(String.valueOf(combo.getItemAt(i)))) {
                combo.setSelectedIndex(i);
            }
        }
    }

    /**
     * Adds a node of the tree editor's node type below parent, as dropping its tool bar button
     * does, and returns the detail panel shown for it.
     */
    static JPanel insert(DetailPanelTreeConfiguratorPanel panel, DefaultMutableTreeNode parent, String typeName) {
        // The new node is appended after parent's existing children.
        panel.getTreeModel().insertNodeAt(parent, parent.getChildCount(), typeName);
        // The detail panel comes from the node type found by name.
        return type(panel, typeName).getDetailPanel();
    }

    /**
     * Applies the detail panel of the selected tree node, as its OK button does.
     */
    static void accept(DetailPanelTreeConfiguratorPanel panel, String typeName) {
        panel.getTreeModel().acceptNodeModification(type(panel, typeName));
    }

    static DetailPanelTreeNodeType type(DetailPanelTreeConfiguratorPanel panel, String typeName) {
        // Linear search over the tree model's node types by name; an unknown name throws
        // IllegalArgumentException carrying that name.
        DetailPanelTreeConfiguration configuration = panel.getTreeModel();
        for (DetailPanelTreeNodeType type : configuration.getNodeTypes()) {
            if (type.getName().equals(typeName)) {
                return type;
            }
        }
        throw new IllegalArgumentException(typeName);
    }

    static DefaultMutableTreeNode root(DetailPanelTreeConfiguratorPanel panel) {
        // The cast needs the tree's model to be a DefaultTreeModel with a DefaultMutableTreeNode
        // root.
        return (DefaultMutableTreeNode) ((DefaultTreeModel) panel.getTree().getModel()).getRoot();
    }

    Node node(String path) throws Exception {
        // refresh(false) discards any unsaved changes of the session before the item is read, so
        // only saved state is checked.
        session.refresh(false);
        return (Node) session.getItem(path);
    }

    @Test
    public void folderWithDefaultContentType() throws Exception {
        ObjectType type = objectType(new FolderNewNodeConfigurator());
        JPanel panel = panel(type, 1);
        // Step 1's first text field takes the node name and its first combo the content type.
        find(panel, JTextField.class, 0).setText("styles");
        // The combo item reads CSS, while the value stored on the node is css.
        select(find(panel, JComboBox.class, 0), "CSS");
        type.getProcessor().process();

        assertEquals("css", node("/wizard/styles").getProperty("nodes:defaultContentType").getString());
    }

    @Test
    public void dataFolderOfChosenType() throws Exception {
        ObjectType type = objectType(new DataFolderNewNodeConfigurator());
        JPanel panel = panel(type, 1);
        // The type is typed in {namespace URI}local form and read back with the data prefix, as
        // the assertion on data:note shows.
        find(panel, JTextField.class, 0).setText("{http://offset.nodes.com/data/1.0}note");
        find(panel, JTextField.class, 1).setText("memo");
        type.getProcessor().process();

        assertEquals("data:note", node("/wizard/memo").getPrimaryNodeType().getName());
    }

    @Test
    public void fileWithContentTypeAndBytes() throws Exception {
        // A real temporary file holds the bytes, and its path is what the panel's first field
        // takes.
        File file = File.createTempFile("wizard", ".css");
        file.deleteOnExit();
        Files.write(file.toPath(), "p { margin: 0 }".getBytes("UTF-8"));
        ObjectType type = objectType(new FileNewNodeConfigurator());
        JPanel panel = panel(type, 1);
        find(panel, JTextField.class, 0).setText(file.getPath());
        // The second field names the new node.
        find(panel, JTextField.class, 1).setText("site.css");
        select(find(panel, JComboBox.class, 0), "CSS");
        type.getProcessor().process();

        Node content = node("/wizard/site.css/jcr:content");
        // Choosing CSS gives text/css on the jcr:content child, and the file's bytes become its
        // jcr:data.
        assertEquals("text/css", content.getProperty("jcr:mimeType").getString());
        assertEquals("p { margin: 0 }", content.getProperty("jcr:data").getString());
    }

    @Test
    public void htmlPageOpenedInItsEditor() throws Exception {
        ObjectType type = objectType(new HtmlNewNodeConfigurator());
        find(panel(type, 1), JTextField.class, 0).setText("welcome");
        // process returns the URL the wizard shows next, here the new page's registry URL with
        // edit=true.
        URL shown = type.getProcessor().process();

        assertEquals("http://localhost/nodes/registry/wizard/welcome?edit=true", shown.toString());
        assertTrue(node("/wizard/welcome").getProperty("jcr:data").getString().contains("welcome"));
    }

    @Test
    public void xpathSearchWithBuiltQuery() throws Exception {
        // The display check runs before any panel is built.
        assumeDisplay();
        ObjectType type = objectType(new XPathNewNodeConfigurator());
        ((XPathPanel) panel(type, 1)).setXPathQuery(null, "//element(*, data:note)/(@jcr:path)");
        find(panel(type, 2), JTextField.class, 0).setText("allNotes");
        type.getProcessor().process();

        Node search = node("/wizard/allNotes");
        assertEquals("nodes:xpathSearch", search.getPrimaryNodeType().getName());
        assertEquals("//element(*, data:note)/(@jcr:path)", search.getProperty("nodes:query").getString());
    }

    @Test
    public void nodeTypeIsRegisteredAndUsable() throws Exception {
        assumeDisplay();
        ObjectType type = objectType(new NodeTypeNewNodeConfigurator());
        // Step 1 is a tree editor whose root takes the type definitions.
        DetailPanelTreeConfiguratorPanel panel = (DetailPanelTreeConfiguratorPanel) panel(type, 1);
        JPanel typePanel = insert(panel, root(panel), "node");
        // Both names are entered in {namespace URI}local form.
        find(typePanel, JTextField.class, 1).setText("{http://offset.nodes.com/data/1.0}data");
        find(typePanel, JTextField.class, 2).setText("{http://offset.nodes.com/data/1.0}task");
        accept(panel, "node");
        // After accept the new type node is selected, and the property is inserted below it.
        DefaultMutableTreeNode task = (DefaultMutableTreeNode) panel.getTree().getSelectionPath().getLastPathComponent();
        JPanel propertyPanel = insert(panel, task, "property");
        find(propertyPanel, JTextField.class, 0).setText("{http://offset.nodes.com/data/1.0}due");
        select(find(propertyPanel, JComboBox.class, 0), "String");
        accept(panel, "property");
        type.getProcessor().process();

        // A node of the new type with a data:due string is created and saved in the test's own
        // session.
        session.getRootNode().getNode("wizard").addNode("today", "data:task").setProperty("data:due", "noon");
        session.save();
        assertEquals("noon", node("/wizard/today").getProperty("data:due").getString());
    }

    @Test
    public void childNodeOfANewTypeIsOfTypeBase() throws Exception {
        assumeDisplay();
        DetailPanelTreeConfiguratorPanel panel = (DetailPanelTreeConfiguratorPanel) panel(objectType(new NodeTypeNewNodeConfigurator()), 1);
        JPanel typePanel = insert(panel, root(panel), "node");
        find(typePanel, JTextField.class, 2).setText("{http://offset.nodes.com/data/1.0}task");
        accept(panel, "node");
        DefaultMutableTreeNode task = (DefaultMutableTreeNode) panel.getTree().getSelectionPath().getLastPathComponent();
        // A node inserted below a type node starts with nt:base, in {namespace URI}local form, in
        // its third text field.
        assertEquals("{http://www.jcp.org/jcr/nt/1.0}base", find(insert(panel, task, "node"), JTextField.class, 2).getText());
    }

    @Test
    public void accessControlShowsAndUpdatesTheEntriesOfTheNode() throws Exception {
        NewNodeConfigurator configurator = new AccessControlNewNodeConfigurator();
        // This configurator targets /secret, which already has entries from secret.xml, instead of
        // /wizard.
        configurator.init("/secret", registry, service);
        ObjectType type = configurator.getObjectType();
        // Only the configurator's first step is kept, behind an empty step, so index 1 is the
        // access control panel.
        type.setSteps(new Step[] { new Step(null), type.getSteps()[0] });
        AccessControlPanel panel = (AccessControlPanel) panel(type, 1);
        List<String> names = new ArrayList<String>();
        for (Principal principal : panel.getPrincipals()) {
            // Entries from ancestors are marked inherited; the expected order is the node's own
            // guests entry, then the inherited administrators and guests.
            names.add(principal.getName() + (principal.isInherited() ? " (inherited)" : ""));
            if (principal.getName().equals("guests") && !principal.isInherited()) {
                // The first privilege of the own guests entry is switched from denied to granted.
                Privilege read = principal.getPrivileges().get(0);
                read.setDenied(false);
                read.setGranted(true);
            }
        }
        assertEquals(Arrays.asList("guests", "administrators (inherited)", "guests (inherited)"), names);
        type.getProcessor().process();

        Node accessControl = node("/secret/nodes:accessControl");
        // The UUID comes from the imported content, so the existing nodes:accessControl node was
        // updated and not replaced, and it still holds a single entry.
        assertEquals("40000000-0000-0000-0000-000000000002", accessControl.getUUID());
        assertEquals(1, accessControl.getNodes().getSize());
        assertEquals("granted", accessControl.getNode("nodes:accessControlEntry/nodes:privileges/read").getProperty("nodes:presence").getString());
    }

    @Test
    public void templateWithVirtualPage() throws Exception {
        assumeDisplay();
        ObjectType type = objectType(new TemplateNewNodeConfigurator());
        DetailPanelTreeConfiguratorPanel panel = (DetailPanelTreeConfiguratorPanel) panel(type, 1);
        // The template's name goes into the detail panel of the root node type before the virtual
        // page is added.
        find(type(panel, "nodes:template").getDetailPanel(), JTextField.class, 0).setText("notes");
        accept(panel, "nodes:template");
        JPanel page = insert(panel, root(panel), "nodes:virtualPage");
        find(page, JTextField.class, 0).setText("data:note");
        accept(panel, "nodes:virtualPage");
        type.getProcessor().process();

        Node template = node("/wizard/notes");
        assertEquals("nodes:template", template.getPrimaryNodeType().getName());
        // The page's node type ends up on nodes:representation below the template's nodes:root.
        assertEquals("data:note", template.getProperty("nodes:root/nodes:representation/nodes:nodeType").getString());
    }

    @Test
    public void templateInstanceBelowTheNodeOfTheWizard() throws Exception {
        // The template is built and saved in the test's session, so step 2 can find it by the path
        // /noteTemplate.
        Node template = session.getRootNode().addNode("noteTemplate", "nodes:template");
        template.setProperty("nodes:nodeType", "data:note");
        Node templateRoot = template.addNode("nodes:root", "nodes:templateNode");
        templateRoot.setProperty("nodes:primaryQuery", "data:note");
        templateRoot.addNode("nodes:representation", "nodes:virtualPage").setProperty("nodes:nodeType", "data:note");
        session.save();
        ObjectType type = objectType(new TemplateInstanceNewNodeConfigurator());
        find(panel(type, 1), JTextField.class, 0).setText("data:note");
        // Steps 1 and 2 take the node type and the template path; step 3 is a tree editor for the
        // instance.
        find(panel(type, 2), JTextField.class, 0).setText("/noteTemplate");
        DetailPanelTreeConfiguratorPanel panel = (DetailPanelTreeConfiguratorPanel) panel(type, 3);
        find(type(panel, "nodes:templateInstance").getDetailPanel(), JTextField.class, 0).setText("journal");
        accept(panel, "nodes:templateInstance");
        type.getProcessor().process();

        Node instance = node("/wizard/journal");
        assertEquals("nodes:templateInstance", instance.getPrimaryNodeType().getName());
        // The instance's virtual child refers to the template root by its UUID.
        assertEquals(templateRoot.getUUID(), instance.getNode("nodes:virtualChild").getProperty("nodes:templateNodeReference").getString());
    }

    @Test
    public void virtualPageOpenedForEditing() throws Exception {
        ObjectType type = objectType(new NewVirtualPageConfigurator());
        JPanel panel = panel(type, 1);
        find(panel, JTextField.class, 0).setText("data:note");
        find(panel, JTextField.class, 1).setText("notePage");
        URL shown = type.getProcessor().process();

        // The editor opens the nodes:instance child of the new page, while the chosen type is
        // stored on the representation of its nodes:template child.
        assertEquals("http://localhost/nodes/registry/wizard/notePage/nodes:instance?edit=true", shown.toString());
        assertEquals("data:note", node("/wizard/notePage/nodes:template/nodes:representation").getProperty("nodes:nodeType").getString());
    }

    @Test
    public void nodeOfVirtualPageOpenedInItsEditor() throws Exception {
        ObjectType type = objectType(new NewVirtualPageNodeConfigurator());
        JPanel panel = panel(type, 1);
        // Step 1's only field needed here names the new node below /wizard.
        find(panel, JTextField.class, 0).setText("third");
        URL shown = type.getProcessor().process();

        Node note = node("/wizard/third");
        assertEquals("data:note", note.getPrimaryNodeType().getName());
        // The URL names the new node by ref and the virtual page by vref, a UUID from the imported
        // content.
        assertEquals("http://localhost/nodes/registry?ref=" + note.getUUID() + "&vref=60000000-0000-0000-0000-000000000022"
                + "&edit=true&contentType=virtual", shown.toString());
    }

    /**
     * Answers the requests of ServerModel with the MessageServlet, in an HTTP session whose
     * repository session is the test's.
     */
    class MessageServletHandler extends URLStreamHandler {
        /**
         * Each connection collects the request body in memory, and the servlet runs only when the
         * response is first read.
         */
        protected URLConnection openConnection(URL url) {
            return new URLConnection(url) {
                ByteArrayOutputStream request = new ByteArrayOutputStream();
                InputStream response;

                public void connect() {
                }

                public OutputStream getOutputStream() {
                    return request;
                }

                public InputStream getInputStream() throws IOException {
                    // The request is served once; later calls return the same stream, so the body
                    // must be written completely before the input stream is asked for.
                    if (response == null) {
                        response = new ByteArrayInputStream(service(request.toByteArray()));
                    }
                    return response;
                }
            };
        }

        byte[] service(byte[] request) throws IOException {
            final ByteArrayInputStream in = new ByteArrayInputStream(request);
            final ByteArrayOutputStream out = new ByteArrayOutputStream();
            // The HTTP session answers only getAttribute("repositorySession"), with the test's
            // session; every other call returns null.
            final HttpSession httpSession = (HttpSession) proxy(HttpSession.class, (method, args) ->
                    "getAttribute".equals(method.getName()) && "repositorySession".equals(args[0]) ? session : null);
            // The request proxy answers getInputStream, getSession and getLocale; any other method
            // gets null.
            HttpServletRequest servletRequest = (HttpServletRequest) proxy(HttpServletRequest.class, (method, args) -> {
                switch (method.getName()) {
                case "getInputStream":
                    return new ServletInputStream() {
                        // ByteArrayInputStream.read returns -1 once the request bytes are used up,
                        // which ends the servlet's reading.
                        public int read() {
                            return in.read();
                        }
                    };
                case "getSession":
                    return httpSession;
                case "getLocale":
                    return Locale.ENGLISH;
                default:
                    return null;
                }
            });
            // Only getOutputStream is answered; whatever the servlet writes is gathered in out and
            // returned as the response body.
            HttpServletResponse servletResponse = (HttpServletResponse) proxy(HttpServletResponse.class, (method, args) ->
                    "getOutputStream".equals(method.getName()) ? new ServletOutputStream() {
                        public void write(int b) {
                            out.write(b);
                        }
                    } : null);
            try {
                new MessageServlet().service(servletRequest, servletResponse);
            } catch (javax.servlet.ServletException e) {
                // ServletException is wrapped because getInputStream may only throw IOException.
                throw new IOException(e);
            }
            return out.toByteArray();
        }
    }

    /**
     * InvocationHandler without the proxy argument, so the proxies above can be given as lambdas.
     */
    interface Handler {
        Object invoke(Method method, Object[] args);
    }

    /**
     * Builds a dynamic proxy for one interface with the test class's loader, passing each call's
     * method and arguments to the handler.
     */
    static Object proxy(Class<?> type, final Handler handler) {
        return Proxy.newProxyInstance(NewNodeObjectTypesTest.class.getClassLoader(), new Class[] { type }, new InvocationHandler() {
            public Object invoke(Object proxy, Method method, Object[] args) {
                return handler.invoke(method, args);
            }
        });
    }

    static void delete(Path path) throws IOException {
        if (!Files.exists(path)) {
            return;
        }
        try (Stream<Path> files = Files.walk(path)) {
            // Reverse path order deletes children before their parents, so each directory is empty
            // when its turn comes.
            files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
        }
    }
}
