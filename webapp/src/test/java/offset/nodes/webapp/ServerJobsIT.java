package offset.nodes.webapp;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.hamcrest.CoreMatchers.containsString;
import static org.hamcrest.CoreMatchers.not;
import static org.hamcrest.MatcherAssert.assertThat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.jcr.Node;
import javax.jcr.Repository;
import javax.jcr.Session;
import javax.jcr.SimpleCredentials;

import offset.nodes.client.chooser.model.GetNodeByPath;
import offset.nodes.client.dialog.newnode.model.NewFile;
import offset.nodes.client.editor.model.messages.CancelChanges;
import offset.nodes.client.editor.model.messages.UploadPage;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.component.AppletInfo;
import offset.nodes.client.model.component.ComponentEditorEnvironment;
import offset.nodes.client.model.component.ComponentEditorParser;

import org.apache.jackrabbit.rmi.client.ClientRepositoryFactory;
import org.apache.tomcat.InstanceManager;
import org.apache.tomcat.SimpleInstanceManager;
import org.eclipse.jetty.annotations.ServletContainerInitializersStarter;
import org.eclipse.jetty.apache.jsp.JettyJasperInitializer;
import org.eclipse.jetty.plus.annotation.ContainerInitializer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.webapp.WebAppContext;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The server's jobs through the real web application: the WAR this module builds runs in an
 * embedded Jetty at /nodes on a free localhost port, with a fresh repository home under target/
 * and its RMI registry on a free port, so a server a developer runs on 8080/1099 is not touched.
 * Each test is a new browser: it keeps its own cookies and logs in itself.
 */
public class ServerJobsIT {

    /**
     * File rejects a null path, so running without the nodes.it.home property fails when the class
     * loads, before any test runs.
     */
    static final File HOME = new File(System.getProperty("nodes.it.home"));
    static final String CSS_MSIE = ".menu { float: left; }";
    static final String CSS_OTHER = ".menu { display: inline-block; }";

    static Server server;
    static int httpPort;
    static int rmiPort;

    @BeforeClass
    public static void startServer() throws Exception {
        // Emptied before the first start so that the start creates the repository.
        // firstStartCreatesRepositoryAndSecondStartReusesIt depends on this, whatever the test
        // order.
        deleteTree(HOME);
        httpPort = freePort();
        rmiPort = freePort();
        // Set before start(), and kept for the class, so the restart in
        // firstStartCreatesRepositoryAndSecondStartReusesIt finds the same home and RMI port.
        System.setProperty("NODES_REPOSITORY_HOME", HOME.getPath());
        System.setProperty("nodes.rmi.port", String.valueOf(rmiPort));
        start();
    }

    @AfterClass
    public static void stopServer() throws Exception {
        server.stop();
    }

    @Before
    public void newBrowser() {
        // HttpURLConnection keeps the session cookie in the default CookieHandler. A new manager
        // drops the login of the previous test, and guestIsRefusedOnSecret calls this to switch
        // user.
        CookieHandler.setDefault(new CookieManager());
    }

    /**
     * Start: the first start creates the repository, imports the default content and binds it over
     * RMI; a second start on the same home reuses it (a second import would fail the start).
     */
    @Test
    public void firstStartCreatesRepositoryAndSecondStartReusesIt() throws Exception {
        File config = new File(HOME, "nodes/schema-1.0/repository.xml");
        assertTrue(config.exists());
        Repository remote = new ClientRepositoryFactory().getRepository("//localhost:" + rmiPort + "/nodes");
        Session session = remote.login(new SimpleCredentials("admin", "admin".toCharArray()));
        assertTrue(session.getRootNode().hasNode("sample/readme.txt"));
        session.logout();

        // The file's time staying the same after the restart shows the second start did not write
        // the configuration again.
        long created = config.lastModified();
        server.stop();
        start();
        assertEquals(created, config.lastModified());
        login("admin", "admin");
        assertThat(get("/registry/sample"), containsString("/registry/sample/readme.txt\""));
    }

    /** Login: the login page logs the default user in; a wrong password gets the error page. */
    @Test
    public void loginAcceptsDefaultUserAndRefusesWrongPassword() throws Exception {
        assertThat(get("/"), containsString("action=\"/nodes/login.do\""));
        assertThat(login("admin", "wrong"), containsString("<title>Login Failed</title>"));
        // After the failed login the session is still anonymous, so a folder gives the login page.
        assertThat(get("/registry/sample"), containsString("<title>Login</title>"));

        assertThat(login("admin", "admin"), containsString("/registry/sample\""));
        assertThat(get("/registry/sample"), containsString("<title>sample</title>"));
    }

    /**
     * Browse: the data view of a folder lists its children and properties with their icons and
     * offers the applet buttons; a button renders its applet.
     */
    @Test
    public void dataViewListsChildrenAndRendersTheAppletOfAButton() throws Exception {
        login("admin", "admin");
        String page = get("/registry/sample");
        assertThat(page, containsString("/registry/sample/welcome\">welcome</a>"));
        assertThat(page, containsString("/registry/sample/readme.txt\">readme.txt</a>"));
        assertThat(page, containsString("contentType=icon&amp;nodeType=nodes:file"));
        assertThat(page, containsString("<td>jcr:primaryType</td><td>name</td><td>nt:unstructured</td>"));
        for (String button : Arrays.asList("new", "remove", "move", "copy", "order", "export", "editAC"))
            assertThat(page, containsString("id=\"navigation:repository:" + button + "\""));

        // The JSF form is accepted only with the view state of the page just fetched in this
        // session. The fields press the "new" button of /sample.
        String withApplet = post("/faces/data/data.jsp", "navigation:repository:path=/sample"
                + "&navigation:repository:propertiesStart=0&navigation:repository:nodesStart=0"
                + "&navigation:repository:new=New&navigation:repository_SUBMIT=1"
                + "&javax.faces.ViewState=" + URLEncoder.encode(viewState(page), "UTF-8"));
        assertThat(withApplet, containsString("'code', 'offset.nodes.client.dialog.newnode.view.NewNodeApplet'"));
        assertThat(withApplet, containsString("'service','" + base() + "/dialog'"));
        assertThat(withApplet, containsString("'path','/sample'"));
    }

    /** Download: a file node is downloaded as its bytes; a style sheet is preprocessed per user agent. */
    @Test
    public void downloadsFileBytesAndStyleSheetPerUserAgent() throws Exception {
        login("admin", "admin");
        HttpURLConnection file = request("/registry/sample/readme.txt", null, null);
        assertEquals("text/plain", file.getContentType());
        assertEquals("A sample file of the repository.\n", new String(body(file), StandardCharsets.UTF_8));

        String msie = text(request("/registry/sample/style.css", null, "Mozilla/4.0 (compatible; MSIE 8.0; Windows NT 6.1)"));
        String firefox = text(request("/registry/sample/style.css", null, "Mozilla/5.0 (X11; Linux x86_64) Gecko/20100101 Firefox/120.0"));
        assertEquals("body { font-family: sans-serif; }\n" + CSS_MSIE + "\n", msie);
        assertEquals("body { font-family: sans-serif; }\n" + CSS_OTHER + "\n", firefox);
    }

    /** Icons: icons by node type (the default one for a type without its own) and by property value. */
    @Test
    public void iconsByNodeTypeAndProperty() throws Exception {
        login("admin", "admin");
        byte[] file = icon("nodeType=nodes:file");
        byte[] unstructured = icon("nodeType=nt:unstructured");
        // A node type without its own icon gets the same bytes as defaultNodeType.
        assertArrayEquals(icon("nodeType=defaultNodeType"), icon("nodeType=nodes:unknown"));
        assertFalse(Arrays.equals(file, unstructured));
        // In javax.jcr.PropertyType, 6 is BOOLEAN and 1 is STRING.
        assertFalse(Arrays.equals(icon("propertyType=6&propertyValue=true"), icon("propertyType=6&propertyValue=false")));
        // A PNG file starts with the byte 0x89 and then "PNG", so bytes 1 to 3 are checked.
        assertEquals("PNG", new String(icon("propertyType=1"), 1, 3, StandardCharsets.US_ASCII));
    }

    /** Error page: a path without a node gets the error page. */
    @Test
    public void missingPathShowsErrorPage() throws Exception {
        login("admin", "admin");
        String page = get("/registry/no/such/node");
        assertThat(page, containsString("<title>Invalid Path</title>"));
        assertThat(page, containsString("There is no node at the path /no/such/node."));
    }

    /** Frames: the frameset and its toolbar (navigation applet), action bar (search) and footer. */
    @Test
    public void framesetWithToolbarActionBarAndFooter() throws Exception {
        login("admin", "admin");
        String frameset = get("/struts/frame.do");
        assertThat(frameset, containsString("<frame name=\"contentFrame\" src=\"/nodes/registry/\"/>"));
        for (String frame : Arrays.asList("toolbar", "actionBar", "footer"))
            assertThat(frameset, containsString("src=\"/nodes/struts/frame.do?frame=" + frame + "\""));

        String toolbar = get("/struts/frame.do?frame=toolbar");
        assertThat(toolbar, containsString("'code', 'offset.nodes.client.dialog.navigation.view.NavigationApplet'"));
        assertThat(toolbar, containsString("'repository','" + base() + "/registry'"));
        assertThat(get("/struts/frame.do?frame=actionBar"), containsString("name=\"contentType\" value=\"search\""));
        assertThat(get("/struts/frame.do?frame=footer"), containsString("<title>Footer</title>"));
    }

    /** Access control: a guest may not read /secret, which the administrator reads. */
    @Test
    public void guestIsRefusedOnSecret() throws Exception {
        login("guest", "guest");
        assertThat(get("/registry/sample"), containsString("<title>sample</title>"));
        // A node the guest may not read answers like a missing one.
        assertThat(get("/registry/secret"), containsString("<title>Invalid Path</title>"));
        assertThat(get("/registry/secret/notes.txt"), not(containsString("Only administrators")));

        newBrowser();
        login("admin", "admin");
        assertThat(get("/registry/secret/notes.txt"), containsString("Only administrators"));
    }

    /** The applets' entry point: /dialog answers a serialized GetNodeByPath request with the node. */
    @Test
    public void dialogAnswersGetNodeByPath() throws Exception {
        login("admin", "admin");
        GetNodeByPath.Request request = new GetNodeByPath.Request();
        request.setPath("/sample/readme.txt");
        GetNodeByPath.Response response = (GetNodeByPath.Response)
                new ServerModel(new URL(base() + "/dialog")).sendRequest(request);
        assertNotNull(response.getNode());
        assertThat(response.getNode(), containsString("readme.txt"));
        assertThat(response.getNode(), containsString("nodes:file"));
    }

    /**
     * HTML editor: the editor applet of a page's edit mode saves it through the dialog servlet
     * (UploadPage): the server holds the new content and makes a version of it; a save of the
     * page as it was loaded before that is reported as a concurrent change (2) until it is sent
     * again as of now.
     */
    @Test
    public void editorSavesPageWithVersionAndReportsConcurrentChange() throws Exception {
        login("admin", "admin");
        ServerModel dialog = editorDialog("/registry/sample/welcome?mode=edit");
        Calendar loaded = Calendar.getInstance();
        assertEquals(1, upload(dialog, "<h1>Welcome</h1><p>Edited</p>", loaded).getResult());
        assertThat(get("/registry/sample/welcome?mode=applet"), containsString("<p>Edited</p>"));
        Session session = repository();
        Node page = session.getRootNode().getNode("sample/welcome");
        // The version is checked until one appears, waiting at most 100 × 50 ms = 5 s. The history
        // then holds two: the root version and the saved one.
        for (int i = 0; i < 100 && page.getVersionHistory().getAllVersions().getSize() < 2; i++)
            Thread.sleep(50);
        assertEquals(2, page.getVersionHistory().getAllVersions().getSize());
        session.logout();

        // Same load time as the first save, which is now older than the page, so it is refused as
        // concurrent (2) and the content stays.
        assertEquals(2, upload(dialog, "<p>Concurrent</p>", loaded).getResult());
        assertThat(get("/registry/sample/welcome?mode=applet"), containsString("<p>Edited</p>"));
        assertEquals(1, upload(dialog, "<p>Concurrent</p>", Calendar.getInstance()).getResult());
        assertThat(get("/registry/sample/welcome?mode=applet"), containsString("<p>Concurrent</p>"));
    }

    /** A workflow document in its draft state opens in the editor, which downloads the document. */
    @Test
    public void workflowDraftOpensItsDocumentInTheEditor() throws Exception {
        Session session = repository();
        Node memo = session.getRootNode().getNode("sample").addNode("memo", "nodes:htmlDiv");
        memo.addMixin("nodes:workflowDocument");
        memo.setProperty("jcr:data", "<h1>Memo</h1><p>Draft text</p>");
        session.save();
        // nodes:workflowState is awaited for at most 5 s. refresh(true) keeps this session's
        // changes and sees the server's. On timeout the test goes on and fails later.
        for (int i = 0; i < 100 && !memo.hasProperty("nodes:workflowState"); i++) {
            Thread.sleep(50);
            memo.refresh(true);
        }
        session.logout();

        login("admin", "admin");
        AppletInfo editor = new ComponentEditorParser(get("/registry/sample/memo")).getAppletInfo();
        // Opened through the default CookieHandler, so the download runs in the admin session
        // logged in above.
        assertThat(text((HttpURLConnection) new URL(editor.getParameters().get("downloadFrom")).openConnection()),
                containsString("<p>Draft text</p>"));
    }

    /** HTML editor: leaving the editor (CancelChanges) discards an image it uploaded but did not save. */
    @Test
    public void editorCancelDiscardsUnsavedImage() throws Exception {
        login("admin", "admin");
        ServerModel dialog = editorDialog("/registry/sample/book?mode=edit");
        NewFile.Request image = new NewFile.Request();
        image.setPath("/sample/book/nodes:images/logo.png");
        image.setContentType("image/png");
        image.setContent(body(request("/registry/sample/logo.png", null, null)));
        image.setCommit(false);
        assertNotNull(((NewFile.Response) dialog.sendRequest(image)).getUuid());
        assertEquals(200, request("/registry/sample/book/nodes:images/logo.png", null, null).getResponseCode());

        dialog.sendRequest(new CancelChanges.Request());
        assertThat(get("/registry/sample/book/nodes:images/logo.png"), containsString("<title>Invalid Path</title>"));
    }

    /**
     * The editor embeds a page's component (a div with the page's UUID) with the applet the
     * server renders for the edit mode of that page (ComponentEditorEnvironment).
     */
    @Test
    public void componentPageHasItsEditorApplet() throws Exception {
        login("admin", "admin");
        ComponentEditorEnvironment component = new ComponentEditorEnvironment(new URL(base() + "/registry"),
                new URL(base() + "/dialog"), "50000000-0000-0000-0000-000000000002");
        assertEquals("/sample/book/chapter", component.getPath());
        assertTrue(component.isEditablePage());
    }

    /** The dialog servlet of the editor applet on the page. */
    static ServerModel editorDialog(String page) throws Exception {
        AppletInfo editor = new ComponentEditorParser(get(page)).getAppletInfo();
        assertEquals("offset.nodes.client.editor.EditorApplet", editor.getName());
        return new ServerModel(new URL(editor.getParameters().get("uploadTo")));
    }

    /** Saves /sample/welcome as the editor does, as loaded at the given time. */
    static UploadPage.Response upload(ServerModel dialog, String html, Calendar loaded) throws Exception {
        UploadPage.Request request = new UploadPage.Request();
        request.setPath("/sample/welcome");
        request.setHtml(html);
        // Every tag becomes a space: "<h1>Welcome</h1>" gives " Welcome ".
        request.setText(html.replaceAll("<[^>]*>", " "));
        request.setLastModified(loaded);
        return (UploadPage.Response) dialog.sendRequest(request);
    }

    /** The repository over RMI, as the administrator. */
    static Session repository() throws Exception {
        Repository remote = new ClientRepositoryFactory().getRepository("//localhost:" + rmiPort + "/nodes");
        return remote.login(new SimpleCredentials("admin", "admin".toCharArray()));
    }

    // the server

    static void start() throws Exception {
        server = new Server(new InetSocketAddress("localhost", httpPort));
        WebAppContext webApp = new WebAppContext(System.getProperty("nodes.war"), "/nodes");
        // JSP as in a servlet container: Jasper started before the listeners
        webApp.setAttribute("org.eclipse.jetty.containerInitializers",
                Collections.singletonList(new ContainerInitializer(new JettyJasperInitializer(), null)));
        // Jasper looks up its InstanceManager under this attribute name.
        webApp.setAttribute(InstanceManager.class.getName(), new SimpleInstanceManager());
        // Runs the initializers given above when the context starts. true makes Jetty manage the
        // bean with the context.
        webApp.addBean(new ServletContainerInitializersStarter(webApp), true);
        // A failing web application makes server.start() throw, instead of a started server that
        // answers 503.
        webApp.setThrowUnavailableOnStartupException(true);
        server.setHandler(webApp);
        server.start();
    }

    static int freePort() throws IOException {
        // Port 0 lets the system pick a free port. The socket is closed before the port is
        // returned, so the server can bind it.
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    static void deleteTree(File file) {
        // listFiles gives null for a plain file or a missing path, so a home that does not exist
        // yet is passed over. The result of delete is not checked.
        File[] children = file.listFiles();
        if (children != null)
            for (File child : children)
                deleteTree(child);
        file.delete();
    }

    // the browser

    static String base() {
        return "http://localhost:" + httpPort + "/nodes";
    }

    /** Requests a path of the web application; a form makes it a POST. */
    static HttpURLConnection request(String path, String form, String userAgent) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(base() + path).openConnection();
        if (userAgent != null)
            connection.setRequestProperty("User-Agent", userAgent);
        if (form != null) {
            // Writing a body makes HttpURLConnection send a POST instead of a GET.
            connection.setDoOutput(true);
            try (OutputStream out = connection.getOutputStream()) {
                out.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    static byte[] body(HttpURLConnection connection) throws IOException {
        // Any status other than 200 fails the test here, before getInputStream would throw for an
        // error status.
        assertEquals(200, connection.getResponseCode());
        try (InputStream in = connection.getInputStream()) {
            return in.readAllBytes();
        }
    }

    static String text(HttpURLConnection connection) throws IOException {
        return new String(body(connection), StandardCharsets.UTF_8);
    }

    static String get(String path) throws IOException {
        return text(request(path, null, null));
    }

    static String post(String path, String form) throws IOException {
        return text(request(path, form, null));
    }

    static String login(String user, String password) throws IOException {
        // User and password are sent without URL encoding, so they must not contain characters
        // such as &, = or +.
        return post("/login.do", "userType=browser&userName=" + user + "&password=" + password);
    }

    static byte[] icon(String query) throws IOException {
        return body(request("/registry?contentType=icon&" + query, null, null));
    }

    static String viewState(String page) {
        Matcher matcher = Pattern.compile("id=\"javax.faces.ViewState\" value=\"([^\"]*)\"").matcher(page);
        assertTrue(matcher.find());
        return matcher.group(1);
    }
}
