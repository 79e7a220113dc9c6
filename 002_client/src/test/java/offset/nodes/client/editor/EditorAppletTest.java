/*
 * Before each test an HttpServer is started on a free local port with two contexts:
 * /nodes/registry returns HTML looked up in pages, and /nodes/dialog reads one Java-serialized
 * request, records it in requests and writes back a serialized response. open starts the editor
 * applet in a frame with parameters pointing at those contexts, and records the URLs it asks to
 * show in shown. The tests fill pages before calling open, edit the document on the event thread,
 * save or exit, and then check the recorded requests and shown URLs.
 */
package offset.nodes.client.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assume.assumeFalse;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.Serializable;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.text.Document;
import javax.swing.text.html.HTML;

import offset.nodes.client.chooser.model.GetPathFromUuid;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.HyperlinkModel;
import offset.nodes.client.editor.model.ImageModel;
import offset.nodes.client.editor.model.ListModel;
import offset.nodes.client.editor.model.ParagraphModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.model.TableModel;
import offset.nodes.client.editor.model.messages.CancelChanges;
import offset.nodes.client.editor.model.messages.UploadPage;
import offset.nodes.client.editor.view.hyperlink.InternalHyperlinkInfo;
import offset.nodes.client.model.component.AppletEnvironment;
import offset.nodes.client.model.component.AppletInfo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * The editor applet of a page's edit mode: it loads the page, the user edits it and saving uploads
 * it (UploadPage) as loaded at the time it was opened; leaving cancels the changes
 * (CancelChanges); a page embedded as a component is edited with the applet the server renders for
 * it and saved with the page. The server is a stand-in on a local port that serves the pages and
 * answers the requests of the dialog servlet. The editor is an applet, so this needs a display
 * (Xvfb); without one it is skipped.
 */
public class EditorAppletTest {

    /**
     * Node UUIDs the tests put into the pages and the edits; the link and image assertions expect
     * them back in the saved HTML.
     */
    static final String CHAPTER = "50000000-0000-0000-0000-000000000002";
    static final String LOGO = "50000000-0000-0000-0000-000000000003";

    HttpServer server;
    /** Pages by path and query ("?edit=true" for the page of the edit mode). */
    Map<String, String> pages = new HashMap<String, String>();
    /**
     * Synchronized because the server's handler thread adds requests while the test thread reads
     * the list.
     */
    List<Object> requests = Collections.synchronizedList(new ArrayList<Object>());
    List<URL> shown = new ArrayList<URL>();
    JFrame frame;

    @Before
    public void startServer() throws Exception {
        // On a headless system the test is skipped before server is set, which is why stopServer
        // checks for null.
        assumeFalse(GraphicsEnvironment.isHeadless());
        // Port 0 lets the system choose a free port; url reads the chosen one back.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/nodes/registry", exchange -> {
            String query = exchange.getRequestURI().getQuery();
            // The key is the path without a trailing slash, plus "?edit=true" only when the query
            // is exactly edit=true; any other query is ignored. For example,
            // "/nodes/registry/sample/book?mode=applet" looks up "/nodes/registry/sample/book".
            String page = pages.get(exchange.getRequestURI().getPath().replaceAll("/$", "")
                    + ("edit=true".equals(query) ? "?edit=true" : ""));
            byte[] bytes = page.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().add("Content-Type", "text/html; charset=UTF-8");
            exchange.sendResponseHeaders(200, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
        server.createContext("/nodes/dialog", this::answer);
        server.start();
    }

    @After
    public void stopServer() throws Exception {
        if (frame != null)
            SwingUtilities.invokeAndWait(() -> frame.dispose());
        if (server != null)
            server.stop(0);
    }

    /**
     * Answers as the dialog servlet: pages are saved, changes cancelled, the chapter's path found.
     */
    void answer(HttpExchange exchange) {
        try {
            Object request = new ObjectInputStream(exchange.getRequestBody()).readObject();
            requests.add(request);
            // Any request that is neither an upload nor a path lookup, such as a cancel, gets a
            // CancelChanges response with result 1.
            Serializable response = new CancelChanges.Response(1);
            if (request instanceof UploadPage.Request) {
                response = new UploadPage.Response(1);
            } else if (request instanceof GetPathFromUuid.Request) {
                GetPathFromUuid.Response path = new GetPathFromUuid.Response(1);
                // Every path lookup gets this path, whichever UUID it asks about.
                path.setPath("/sample/book/chapter");
                response = path;
            }
            // A length of 0 makes the server send the body chunked, since the size of the
            // serialized response is not known in advance.
            exchange.sendResponseHeaders(200, 0);
            try (OutputStream out = exchange.getResponseBody()) {
                new ObjectOutputStream(out).writeObject(response);
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    String url(String path) {
        return "http://localhost:" + server.getAddress().getPort() + path;
    }

    /**
     * Starts the editor applet in a window as the page of the edit mode gives it.
     */
    Editor open(String path) throws Exception {
        Map<String, String> parameters = new HashMap<String, String>();
        // The mode=applet query is dropped by the registry handler, so the applet downloads the
        // same page as a plain request would return.
        parameters.put("downloadFrom", url("/nodes/registry" + path + "?mode=applet"));
        parameters.put("uploadTo", url("/nodes/dialog"));
        parameters.put("mode", "1");
        // showDocument is overridden so that navigations after save or exit are recorded instead
        // of opening a browser.
        Editor editor = (Editor) new AppletEnvironment(new AppletInfo(EditorApplet.class.getName(), parameters)) {
            @Override
            public void showDocument(URL url) {
                shown.add(url);
            }
        }.getApplet();
        // The frame is built on the event thread; init and start then run on the test thread, with
        // the applet already inside a visible window.
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame();
            frame.add(editor);
            frame.setSize(800, 600);
            frame.setVisible(true);
        });
        editor.init();
        editor.start();
        return editor;
    }

    static String page(String body) {
        // Every test page wraps its body in one div inside a titled HTML document.
        return "<html><head><title>page</title></head><body><div>" + body + "</div></body></html>";
    }

    static int indexOf(JEditorPane pane, String text) throws Exception {
        Document document = pane.getDocument();
        // Returns the offset of the text in the document's model, which is what the models' ranges
        // and the caret use; -1 if the text is absent.
        return document.getText(0, document.getLength()).indexOf(text);
    }

    @Test
    public void pageIsLoadedEditedAndUploaded() throws Exception {
        pages.put("/nodes/registry/sample/book", page("<h1>Book</h1><p>Its first chapter.</p><p>Chapters</p><p>Contents</p><p>Logo</p>"));
        // opened is taken before open and saved 20 ms after it, so the stamp sent with the upload,
        // set while the page was loaded, must lie in [opened, saved).
        long opened = System.currentTimeMillis();
        Editor editor = open("/sample/book");
        Thread.sleep(20);
        long saved = System.currentTimeMillis();

        SwingUtilities.invokeAndWait(() -> {
            try {
                JEditorPane pane = editor.getBrowserPane();
                DocumentContext context = new DocumentContext(pane);
                int link = indexOf(pane, "first chapter");
                // "first chapter" is 13 characters, so the range covers exactly the link text.
                new HyperlinkModel(context, editor).insertInternalHyperlink(new Range(link, link + 13),
                        new InternalHyperlinkInfo(CHAPTER, "/sample/book/chapter", "first chapter", "NAME"));
                int chapters = indexOf(pane, "Chapters");
                // An empty range at the start of "Chapters" selects its whole paragraph, which
                // becomes an h2.
                new ParagraphModel(context).setHeading(new Range(chapters, chapters), 2);
                int contents = indexOf(pane, "Contents");
                new ListModel(context).toggleListParagraphs(new Range(contents, contents), HTML.Tag.OL);
                int logo = indexOf(pane, "Logo");
                // The range covers the four characters of "Logo".
                new ImageModel(context, editor).insertRepositoryImage(new Range(logo, logo + 4), LOGO);
                // Inserts a 2 by 2 table with a fixed width of 400 at the start of the heading.
                new TableModel(context).insertTable(indexOf(pane, "Book"), 2, 2, TableModel.COLUMN_WIDTH_TYPE_FIXED, 400, false, false);
                // The size check below runs right after invokeAndWait, so it relies on save
                // finishing its upload on the event thread.
                editor.save(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        assertEquals(1, requests.size());
        UploadPage.Request upload = (UploadPage.Request) requests.get(0);
        assertEquals("/sample/book", upload.getPath());
        String html = upload.getHtml();
        // The internal link is written as a registry reference with the property name; \s+ allows
        // "first chapter" to be wrapped across lines.
        assertTrue(html, html.matches("(?s).*<a href=\"/nodes/registry\\?reference=" + CHAPTER + "&propertyName=NAME\">first\\s+chapter</a>.*"));
        assertTrue(html, html.matches("(?s).*<h2>\\s*Chapters\\s*</h2>.*"));
        assertTrue(html, html.matches("(?s).*<ol>\\s*<li>\\s*Contents\\s*</li>\\s*</ol>.*"));
        assertTrue(html, html.contains("<img src=\"/nodes/registry?ref=" + LOGO + "\">"));
        assertTrue(html, html.contains("<table"));
        assertTrue(upload.getText().contains("Its first chapter."));
        long loaded = upload.getLastModified().getTimeInMillis();
        assertTrue(opened <= loaded && loaded < saved);
        // After a successful save the editor navigates back to the page with result=ok.
        assertEquals(url("/nodes/registry/sample/book?result=ok"), shown.get(0).toString());
    }

    @Test
    public void leavingCancelsTheChanges() throws Exception {
        pages.put("/nodes/registry/sample/welcome", page("<h1>Welcome</h1>"));
        Editor editor = open("/sample/welcome");

        SwingUtilities.invokeAndWait(() -> {
            try {
                // Inserting text leaves the document changed, so exit has unsaved changes to
                // discard; the single request it sends must be a cancel, not an upload.
                editor.getBrowserPane().getDocument().insertString(indexOf(editor.getBrowserPane(), "Welcome"), "Not saved ", null);
                editor.exit();
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        assertEquals(1, requests.size());
        assertTrue(requests.get(0) instanceof CancelChanges.Request);
        assertTrue(shown.get(0).toString(), shown.get(0).toString().endsWith("result=cancel"));
    }

    @Test
    public void componentIsEditedWithItsAppletAndSavedWithThePage() throws Exception {
        // The page holds only an empty div naming the component by CHAPTER; the path lookup
        // answers /sample/book/chapter, whose edit=true page holds the applet script with the
        // parameters of the component's editor.
        pages.put("/nodes/registry/sample/book", page("<h1>Book</h1><div n-component-id=\"" + CHAPTER + "\"></div>"));
        pages.put("/nodes/registry/sample/book/chapter", page("<h1>Chapter</h1><p>Text</p>"));
        pages.put("/nodes/registry/sample/book/chapter?edit=true", "<script type=\"text/javascript\"><!--\nn_addApplet(\n"
                + "'code', '" + EditorApplet.class.getName() + "',\n"
                + "'downloadFrom','" + url("/nodes/registry/sample/book/chapter?mode=applet") + "',\n"
                + "'uploadTo','" + url("/nodes/dialog") + "',\n"
                + "'mode','1'\n);\n//--></script>");
        Editor editor = open("/sample/book");

        SwingUtilities.invokeAndWait(() -> {
            try {
                Editor component = (Editor) editor.getComponentEditors().iterator().next();
                JEditorPane pane = component.getBrowserPane();
                pane.getDocument().insertString(indexOf(pane, "Text"), "Embedded ", null);
                editor.save(null);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        List<Object> uploads = new ArrayList<Object>(requests);
        // Path lookups and other requests are dropped, leaving the two uploads in the order they
        // reached the server.
        uploads.removeIf(request -> !(request instanceof UploadPage.Request));
        assertEquals(2, uploads.size());
        // The component is uploaded first, with the text typed into its own editor.
        UploadPage.Request chapter = (UploadPage.Request) uploads.get(0);
        assertEquals("/sample/book/chapter", chapter.getPath());
        assertTrue(chapter.getHtml(), chapter.getHtml().contains("Embedded Text"));
        UploadPage.Request book = (UploadPage.Request) uploads.get(1);
        assertEquals("/sample/book", book.getPath());
        // The page is saved with the component's div and its reference, not with the component's
        // content.
        assertTrue(book.getHtml(), book.getHtml().contains("<div n-component-id=\"" + CHAPTER + "\">"));
    }

    /**
     * In the last row of a table at the end of the page, Down cannot leave the line. The action
     * runs outside the event thread so that, if it never returns, the timeout ends the test and
     * the event thread stays free for the others.
     */
    @Test(timeout = 20000)
    public void caretDownInTheLastRowOfATableAtTheEndOfThePageReturns() throws Exception {
        pages.put("/nodes/registry/sample/table", page("<p>head</p><table border=1><tr><td>aaa</td><td>bbb</td></tr>"
                + "<tr><td>ccc</td><td>ddd</td></tr></table>"));
        Editor editor = open("/sample/table");
        JEditorPane pane = editor.getBrowserPane();
        SwingUtilities.invokeAndWait(() -> {
            try {
                // Puts the caret inside "ddd", the last cell of the last row, with nothing after
                // the table.
                pane.setCaretPosition(indexOf(pane, "ddd") + 1);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });

        // The action bound to Down with no modifiers is taken from the pane's keymap and called
        // directly.
        pane.getKeymap().getAction(KeyStroke.getKeyStroke(KeyEvent.VK_DOWN, 0))
                .actionPerformed(new ActionEvent(pane, ActionEvent.ACTION_PERFORMED, ""));

        // Down must not move the caret back to before the last cell.
        assertTrue(pane.getCaretPosition() >= indexOf(pane, "ddd"));
    }
}
