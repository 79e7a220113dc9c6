/*
 * Runs the jobs of the application's applets as integration tests against one web app started in
 * Jetty on a freshly emptied repository. startServer runs once per class, deletes the repository
 * home, starts the server, and logs the shared host in as admin. Each test gets an applet with
 * applet(), builds a ServerModel from its service parameter with server(), sends that applet's
 * requests, and checks the outcome with exists, childNames, exportData or a page fetch. All tests
 * share the server and repository, so nodes one test copies, moves or imports stay there for the
 * tests that run after it.
 */
package offset.nodes.example;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.jcr.ImportUUIDBehavior;

import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.chooser.model.NodeChooserModel;
import offset.nodes.client.chooser.model.ReorderNodes;
import offset.nodes.client.chooser.model.ReorderedFolder;
import offset.nodes.client.chooser.view.LazyExpandingNode;
import offset.nodes.client.dialog.ac.model.AccessControlModel;
import offset.nodes.client.dialog.ac.view.Principal;
import offset.nodes.client.dialog.ac.view.Privilege;
import offset.nodes.client.dialog.chooser.model.CopyNode;
import offset.nodes.client.dialog.chooser.model.MoveNode;
import offset.nodes.client.dialog.io.model.BookType;
import offset.nodes.client.dialog.io.model.ExportBook;
import offset.nodes.client.dialog.io.model.ExportData;
import offset.nodes.client.dialog.io.model.ExportFile;
import offset.nodes.client.dialog.io.model.ExportNode;
import offset.nodes.client.dialog.io.model.ImportData;
import offset.nodes.client.dialog.io.model.ImportNode;
import offset.nodes.client.dialog.navigation.model.NavigationConfig;
import offset.nodes.client.dialog.navigation.model.NavigationModel;
import offset.nodes.client.dialog.newnode.model.NewNodeConfig;
import offset.nodes.client.dialog.newnode.model.NewNodeConfigurator;
import offset.nodes.client.dialog.remove.model.HasReferences;
import offset.nodes.client.dialog.remove.model.RemoveNode;
import offset.nodes.client.dialog.xpath.model.SaveAsXPathSearch;
import offset.nodes.client.dialog.xpath.model.XPathModel;
import offset.nodes.client.model.AppletUtil;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.component.AppletInfo;
import offset.nodes.client.model.component.ComponentEditorParser;
import offset.nodes.client.xpath.model.XPathQueryWriter;

import org.eclipse.jetty.annotations.AnnotationConfiguration;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.webapp.Configuration;
import org.eclipse.jetty.webapp.JettyWebXmlConfiguration;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.springframework.context.support.ClassPathXmlApplicationContext;

/**
 * The applet jobs against the WAR running in Jetty on a new repository: each test finds its
 * applets on the pages that offer them, as the host example does, and sends the requests the
 * applets send, through their models where the applet keeps one apart from its dialogs; the
 * results are read back from the server.
 */
public class AppletJobsTest {

    /**
     * Started once for the whole class and stopped after the last test; it serves the web app
     * under /nodes.
     */
    static Server jetty;
    /**
     * Every page fetch goes through this one client, so all tests run in its admin session.
     */
    static AppletHost host;

    /**
     * Runs once before any test, so every test sees the repository that earlier tests have
     * changed.
     */
    @BeforeClass
    public static void startServer() throws Exception {
        // The repository home lies under target and is deleted first, so each run starts from a
        // new repository.
        Path home = Paths.get("target", "test-repository-home");
        if (Files.exists(home)) {
            // The walk is sorted in reverse so children are deleted before their parents, since
            // File.delete fails on a directory that still has entries: home/a/b.txt goes first,
            // then home/a, then home.
            try (Stream<Path> files = Files.walk(home)) {
                files.sorted(Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
        // Set before jetty.start() below, so it is already in place when the web app starts.
        System.setProperty("NODES_REPOSITORY_HOME", home.toAbsolutePath().toString());
        // Port 0 lets the system pick a free port; the socket is closed at the end of the block,
        // freeing the port before the property is used.
        try (ServerSocket socket = new ServerSocket(0)) {
            System.setProperty("nodes.rmi.port", String.valueOf(socket.getLocalPort()));
        }
        // Port 0 again: the connector binds a free port, which can only be read back after start,
        // as below.
        jetty = new Server(0);
        // Annotation scanning is put before the jetty-web.xml step in the server's default
        // configuration list, so the web app's annotated classes and initializers are found.
        Configuration.ClassList.setServerDefault(jetty).addBefore(JettyWebXmlConfiguration.class.getName(),
            AnnotationConfiguration.class.getName());
        // The WAR directory comes from the nodes.war property, or else from the built webapp
        // module relative to the working directory.
        WebAppContext webapp = new WebAppContext(System.getProperty("nodes.war", "../webapp/target/nodes"), "/nodes");
        // the JSP engine's initializer is found on the class path
        webapp.setAttribute("org.eclipse.jetty.server.webapp.ContainerIncludeJarPattern", ".*/apache-jsp-[^/]*\\.jar$");
        jetty.setHandler(webapp);
        jetty.start();
        // The first connector is the one that new Server(0) created; its bound port is only known
        // once the server has started.
        int port = ((ServerConnector) jetty.getConnectors()[0]).getLocalPort();
        host = new AppletHost(new URL("http://localhost:" + port + "/nodes/"));
        // All later requests from host and from the ServerModels built below run as this user,
        // unless existsForGuest switches the user.
        host.login("admin", "admin");
    }

    @AfterClass
    public static void stopServer() throws Exception {
        jetty.stop();
    }

    /**
     * The applet of a page, after pressing the button if one is given.
     */
    static AppletInfo applet(String page, String button) throws Exception {
        URL url = host.getURL(page);
        String html = host.fetch(url, null);
        // Without a button, the page itself holds the applet; with one, the form holding that
        // button is submitted and the applet is read from the answer.
        if (button != null) {
            AppletHost.Form form = AppletHost.Form.find(html, url, button);
            html = host.fetch(form.action, form.getData());
        }
        // The applet's class name and parameters are read from the returned HTML; a page without
        // an applet fails the assertion below.
        AppletInfo info = new ComponentEditorParser(html).getAppletInfo();
        assertNotNull("applet on " + page, info);
        return info;
    }

    static ServerModel server(AppletInfo applet) throws Exception {
        // Each applet's service parameter is the URL its requests go to, so every test builds its
        // ServerModel from it.
        return new ServerModel(new URL(applet.getParameters().get("service")));
    }

    static boolean exists(ServerModel server, String path) throws Exception {
        GetNodeByPath.Request request = new GetNodeByPath.Request();
        request.setPath(path);
        // A response with no node serves as the existence check; it holds for whichever user
        // ServerModel is set to, as existsForGuest uses.
        return ((GetNodeByPath.Response) server.sendRequest(request)).getNode() != null;
    }

    static byte[] read(InputStream in) throws Exception {
        // Closes the caller's stream even if transferTo throws.
        try (InputStream input = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            input.transferTo(out);
            return out.toByteArray();
        }
    }

    /**
     * The data of an export, fetched fragment by fragment as the export applets do.
     */
    static byte[] exportData(ServerModel server, String exportId) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ExportData.Request request = new ExportData.Request();
        request.setDataId(exportId);
        ExportData.Response response;
        // A do-while, so at least one fragment is fetched even for empty data; each send with the
        // same data id is read as the next fragment, appended in order until the last one is
        // flagged.
        do {
            response = (ExportData.Response) server.sendRequest(request);
            out.write(response.getData());
        } while (!response.isLastFragment());
        return out.toByteArray();
    }

    static Map<String, String> zipEntries(byte[] zip) throws Exception {
        // Keeps entries in archive order; a later entry with the same name replaces an earlier
        // one.
        Map<String, String> entries = new LinkedHashMap<String, String>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                // readAllBytes reads only the current entry; it is decoded as UTF-8 text, which
                // suits the HTML and mimetype entries the tests compare.
                entries.put(entry.getName(), new String(in.readAllBytes(), StandardCharsets.UTF_8));
            }
        }
        return entries;
    }

    static List<String> childNames(NodeChooserModel model, String path) throws Exception {
        // The loop starts from the node initPath returns and walks down by name; for "/" the split
        // gives one empty name, no child matches, and the node stays at the start.
        LazyExpandingNode node = model.initPath(path, "*");
        for (String name : path.substring(1).split("/")) {
            for (int i = 0; i < node.getChildCount(); i++) {
                if (node.getChildAt(i).toString().equals(name)) {
                    node = (LazyExpandingNode) node.getChildAt(i);
                    // Takes the first child with that name; if none matches, the node stays where
                    // it is and the names of that node's children are returned.
                    break;
                }
            }
        }
        // The children of the node reached are loaded before they are counted.
        node.populateChildren();
        List<String> names = new ArrayList<String>();
        for (int i = 0; i < node.getChildCount(); i++) {
            names.add(node.getChildAt(i).toString());
        }
        return names;
    }

    /**
     * Navigation, go to and keep-alive: the navigation applet of the toolbar gets the client files of all modules,
     * whose context holds the repository and virtual page cards and the new node object types of
     * 003, 002 and 004; the repository tree of the card and of the go-to chooser comes from the
     * server; the footer runs the keep-alive applet from the served nodes.jar.
     */
    @Test
    public void navigationTreeAndKeepAlive() throws Exception {
        AppletInfo navigation = applet("/struts/frame.do?frame=toolbar", null);
        assertEquals("offset.nodes.client.dialog.navigation.view.NavigationApplet", navigation.getName());
        // The configFiles parameter is a comma separated list of context files, loaded from the
        // test class path as the applet would load them.
        ClassPathXmlApplicationContext context = new ClassPathXmlApplicationContext(
            navigation.getParameters().get("configFiles").split(","));
        try {
            List<String> cards = new ArrayList<String>();
            for (NavigationModel card : ((NavigationConfig) context.getBean("core.navigationConfig")).getCards()) {
                cards.add(card.getClass().getSimpleName());
            }
            // Compared as lists, so both the set of cards and their order must match.
            assertEquals(Arrays.asList("RepositoryModel", "VirtualPageModel"), cards);
            List<String> types = new ArrayList<String>();
            for (NewNodeConfigurator type : ((NewNodeConfig) context.getBean(NewNodeConfig.BEAN_NEW_NODE_CONFIG)).getConfigurators()) {
                types.add(type.getClass().getSimpleName());
            }
            // Compared as a list, so adding or reordering a configurator in a module's context
            // breaks this assertion.
            assertEquals(Arrays.asList("FolderNewNodeConfigurator", "DataFolderNewNodeConfigurator", "FileNewNodeConfigurator", "HtmlNewNodeConfigurator",
                "XPathNewNodeConfigurator", "NodeTypeNewNodeConfigurator", "AccessControlNewNodeConfigurator",
                "TemplateNewNodeConfigurator", "TemplateInstanceNewNodeConfigurator", "NewVirtualPageConfigurator",
                "NewVirtualPageNodeConfigurator"), types);
        } finally {
            // Closed in finally, so the context is released even when an assertion fails.
            context.close();
        }

        AppletInfo goTo = applet("/registry/sample?contentType=data", "goto");
        assertEquals("offset.nodes.client.dialog.chooser.view.GotoNodeApplet", goTo.getName());
        NodeChooserModel tree = new NodeChooserModel(server(goTo));
        // containsAll lets other top-level nodes exist, such as those that other tests add.
        assertTrue(childNames(tree, "/").containsAll(Arrays.asList("sample", "secret")));
        // The goto applet's root parameter is the node the chooser opens at.
        assertTrue(childNames(tree, goTo.getParameters().get("root")).contains("readme.txt"));

        AppletInfo keepAlive = applet("/struts/frame.do?frame=footer", null);
        assertEquals("offset.nodes.client.view.KeepAliveApplet", keepAlive.getName());
        // Only the first archive of the comma separated cache_archive list is fetched and
        // searched.
        String jar = keepAlive.getParameters().get("cache_archive").split(",")[0];
        String entries = "";
        try (java.util.jar.JarInputStream in = new java.util.jar.JarInputStream(host.getURL("/" + jar).openStream())) {
            for (ZipEntry entry = in.getNextEntry(); entry != null; entry = in.getNextEntry()) {
                entries += entry.getName() + "\n";
            }
        }
        // The class name becomes an entry path, e.g. offset.nodes.client.view.KeepAliveApplet
        // gives offset/nodes/client/view/KeepAliveApplet.class.
        assertTrue(entries.contains(keepAlive.getName().replace('.', '/') + ".class"));
    }

    /**
     * Copy, move and order: a copy of a file, moved to a new name, is then put first among its siblings.
     */
    @Test
    public void copyMoveAndOrder() throws Exception {
        AppletInfo copy = applet("/registry/sample/readme.txt?contentType=data", "copy");
        ServerModel server = server(copy);
        CopyNode.Request copyRequest = new CopyNode.Request();
        copyRequest.setFromPath(copy.getParameters().get("path"));
        copyRequest.setToPath("/secret");
        String copied = ((CopyNode.Response) server.sendRequest(copyRequest)).getResultNodePath();
        // Copying into /secret keeps the node's name.
        assertEquals("/secret/readme.txt", copied);
        // A copy leaves the source in place.
        assertTrue(exists(server, "/sample/readme.txt"));

        AppletInfo move = applet("/registry" + copied + "?contentType=data", "move");
        MoveNode.Request moveRequest = new MoveNode.Request();
        moveRequest.setFromPath(move.getParameters().get("path"));
        moveRequest.setToPath("/sample/moved.txt");
        // The move response is not read; the result is checked through the two paths below.
        server.sendRequest(moveRequest);
        assertFalse(exists(server, copied));
        assertTrue(exists(server, "/sample/moved.txt"));

        AppletInfo order = applet("/registry/sample?contentType=data", "order");
        NodeChooserModel tree = new NodeChooserModel(server);
        List<String> names = childNames(tree, order.getParameters().get("path"));
        // The current order reversed, e.g. [a, b, c] becomes [c, b, a], is sent as the wanted new
        // order.
        Collections.reverse(names);
        // The children are added to the folder in the wanted order; that order is what the request
        // carries.
        ReorderedFolder folder = new ReorderedFolder(new FolderNode("/sample", true, null, "nt:unstructured"));
        for (String name : names) {
            folder.addChild(new FolderNode("/sample/" + name, false, null, null));
        }
        ReorderNodes.Request orderRequest = new ReorderNodes.Request();
        orderRequest.setReorderedNodes(Arrays.asList(folder));
        server.sendRequest(orderRequest);
        // A new NodeChooserModel, so the names come from the server and not from the tree loaded
        // above.
        assertEquals(names, childNames(new NodeChooserModel(server), "/sample"));
    }

    /**
     * Access control and remove: granting the guests read on /secret lets the guest read it; a referenced node is
     * kept, an unreferenced one removed.
     */
    @Test
    public void accessControlAndRemove() throws Exception {
        AppletInfo ac = applet("/registry/secret/nodes:accessControl?contentType=data", "editAC");
        ServerModel server = server(ac);
        // Before the change the guest cannot read /secret.
        assertFalse(existsForGuest(server, "/secret"));
        AccessControlModel model = new AccessControlModel(server);
        // The list sent back below holds the same Principal objects whose privileges the loop
        // edits.
        List<Principal> principals = new ArrayList<Principal>(model.getNodeAccessControlNode(ac.getParameters().get("path")));
        for (Principal principal : principals) {
            for (Privilege privilege : principal.getPrivileges()) {
                // Only the guests' read privilege changes; setting granted and clearing denied
                // leaves no deny on it.
                if (principal.getName().equals("guests") && privilege.getName().equals("read")) {
                    privilege.setGranted(true);
                    privilege.setDenied(false);
                }
            }
        }
        // All principals are written back, not just the changed one.
        model.setNodeAccessControl(ac.getParameters().get("path"), principals);
        assertTrue(existsForGuest(server, "/secret"));

        AppletInfo remove = applet("/registry/jcr:system/nodes/users/guest?contentType=data", "remove");
        // The guest user's node has to report a reference, so the remove applet would keep it.
        assertEquals(HasReferences.Response.ReferenceResult.hasReference,
            ((HasReferences.Response) server.sendRequest(new HasReferences.Request(remove.getParameters().get("path")))).getReferences());
        CopyNode.Request copyRequest = new CopyNode.Request();
        // A copy of /sample/welcome gives a node that nothing refers to, which may be removed.
        copyRequest.setFromPath("/sample/welcome");
        copyRequest.setToPath("/secret");
        String copied = ((CopyNode.Response) server.sendRequest(copyRequest)).getResultNodePath();
        remove = applet("/registry" + copied + "?contentType=data", "remove");
        String path = remove.getParameters().get("path");
        assertEquals(HasReferences.Response.ReferenceResult.noReference,
            ((HasReferences.Response) server.sendRequest(new HasReferences.Request(path))).getReferences());
        // The path returned after removal is the removed node's parent, /secret here.
        assertEquals("/secret", ((RemoveNode.Response) server.sendRequest(new RemoveNode.Request(path))).getNewPath());
        assertFalse(exists(server, path));
    }

    static boolean existsForGuest(ServerModel server, String path) throws Exception {
        // User and password are static, so every ServerModel sends requests as guest until the
        // finally block resets them, even if the request fails.
        ServerModel.setUserName("guest");
        ServerModel.setPassword("guest");
        try {
            return exists(server, path);
        } finally {
            ServerModel.setUserName(null);
            ServerModel.setPassword(null);
        }
    }

    /**
     * Export XML, export file, export book and import: an XML export with and without binaries, a file export equal to the file
     * the server serves, a book as EPUB and as zipped HTML with the page's text, and the import of
     * the XML export.
     */
    @Test
    public void exportAndImport() throws Exception {
        AppletInfo export = applet("/registry/sample?contentType=data", "export");
        ServerModel server = server(export);
        byte[] readme = read(host.getURL("/registry/sample/readme.txt").openStream());
        // xml[0] holds the export with binaries, xml[1] the one without.
        String[] xml = new String[2];
        for (int i = 0; i < 2; i++) {
            ExportNode.Request request = new ExportNode.Request();
            request.setPath(export.getParameters().get("path"));
            request.setRecursive(true);
            // The second pass, i == 1, leaves binary values out.
            request.setIgnoreBinary(i == 1);
            xml[i] = new String(exportData(server, ((ExportNode.Response) server.sendRequest(request)).getExportId()), StandardCharsets.UTF_8);
            assertTrue(xml[i].contains("sv:name=\"readme.txt\""));
        }
        // In the JCR system view, binary values are written Base64 encoded, so the file's encoded
        // bytes appear only in the full export.
        String data = Base64.getEncoder().encodeToString(readme);
        assertTrue(xml[0].contains(data));
        assertFalse(xml[1].contains(data));

        AppletInfo file = applet("/registry/sample/readme.txt?contentType=data", "exportFile");
        ExportFile.Request fileRequest = new ExportFile.Request();
        fileRequest.setPath(file.getParameters().get("path"));
        // The file export must give back exactly the bytes the server serves for that page.
        assertTrue(Arrays.equals(readme, exportData(server, ((ExportFile.Response) server.sendRequest(fileRequest)).getExportId())));

        AppletInfo book = applet("/registry/sample/welcome", "exportBook");
        HashMap<BookType, Map<String, String>> books = new HashMap<BookType, Map<String, String>>();
        // One book per BookType; every type is read as a zip archive.
        for (BookType type : BookType.values()) {
            ExportBook.Request request = new ExportBook.Request();
            request.setPath(book.getParameters().get("path"));
            request.setType(type);
            request.setMaxRecursionLevel(3);
            books.put(type, zipEntries(exportData(server, ((ExportBook.Response) server.sendRequest(request)).getExportId())));
        }
        // An EPUB archive carries its media type in the mimetype entry.
        assertEquals("application/epub+zip", books.get(BookType.epub).get("mimetype"));
        // The EPUB keeps the page under content/, while the zipped HTML keeps it at the top level.
        assertTrue(books.get(BookType.epub).get("content/sample-welcome.html").contains("<h1>Welcome</h1>"));
        assertTrue(books.get(BookType.html).get("sample-welcome.html").contains("<h1>Welcome</h1>"));

        AppletInfo imports = applet("/registry/secret?contentType=data", "import");
        assertEquals("offset.nodes.client.dialog.io.controller.ImportApplet", imports.getName());
        ImportNode.Request importRequest = new ImportNode.Request();
        importRequest.setPath(imports.getParameters().get("path"));
        // IMPORT_UUID_CREATE_NEW gives imported nodes new identifiers, so the copy does not clash
        // with the nodes of /sample already in the repository.
        importRequest.setUuidBehaviour(ImportUUIDBehavior.IMPORT_UUID_CREATE_NEW);
        ImportData.Request dataRequest = new ImportData.Request();
        dataRequest.setDataId(((ImportNode.Response) server.sendRequest(importRequest)).getImportId());
        dataRequest.setData(xml[0].getBytes(StandardCharsets.UTF_8));
        // The whole XML is sent as one fragment marked as the last.
        dataRequest.setLastFragment(true);
        server.sendRequest(dataRequest);
        // The export of /sample is imported below /secret, so its file must match the original
        // byte for byte.
        assertTrue(Arrays.equals(readme, read(host.getURL("/registry/secret/sample/readme.txt").openStream())));
    }

    /**
     * XPath builder, save search as and edit saved query: a query built as the XPath builder builds it opens the search page with its
     * result; saved as a node and edited there, the search page of that node shows the new one.
     */
    @Test
    public void xpathQueries() throws Exception {
        XPathQueryWriter writer = new XPathQueryWriter();
        writer.setPathConstraint("/sample");
        writer.setTypeConstraint("nodes:file");
        writer.setColumnSpecifier(new String[] {"jcr:path"});
        // This query text is what the saved node must later return unchanged.
        String query = writer.getXPathQuery();
        HashMap<String, String[]> parameters = new HashMap<String, String[]>();
        parameters.put("contentType", new String[] {"search"});
        parameters.put("query", new String[] {query});
        parameters.put("queryType", new String[] {"xpath"});
        // The encoded parameters are appended to the page path, giving the search URL for
        // /registry/sample.
        String search = "/registry/sample" + AppletUtil.createQuery(parameters, "UTF-8");

        AppletInfo builder = applet(search, "xpath");
        assertEquals("offset.nodes.client.dialog.xpath.view.XPathApplet", builder.getName());
        XPathModel model = new XPathModel(server(builder));
        // The type name is in {namespace}local form.
        assertNotNull(model.getNodeTypes().get(offset.nodes.client.virtual.model.jcr.QName.valueOf("{http://www.nodes.de/nodes/1.0}file")));
        // The search page lists the query's result path.
        assertTrue(host.fetch(host.getURL(search), null).contains("/sample/readme.txt"));

        AppletInfo saveAs = applet(search, "saveAs");
        SaveAsXPathSearch.Request request = new SaveAsXPathSearch.Request();
        request.setParent("/sample");
        request.setName("files");
        server(saveAs).sendRequest(request);
        // The saved node holds the very query the writer built.
        assertEquals(query, model.getXPathQuery("/sample/files"));

        AppletInfo edit = applet("/registry/sample/files", "edit");
        // The same writer is reused; only the path constraint changes, and the type and column
        // stay as they were.
        writer.setPathConstraint("/secret");
        model.setXPathQuery(edit.getParameters().get("path"), writer.getXPathQuery());
        String page = host.fetch(host.getURL("/registry/sample/files"), null);
        // The page of the saved node now runs the edited query: it shows the file under /secret
        // and no longer the one under /sample.
        assertTrue(page.contains("/secret/notes.txt"));
        assertFalse(page.contains("/sample/readme.txt"));
    }
}
