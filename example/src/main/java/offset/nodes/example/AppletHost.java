package offset.nodes.example;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.StringReader;
import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookiePolicy;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JApplet;
import javax.swing.JFrame;
import javax.swing.SwingUtilities;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.HTML;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.parser.ParserDelegator;

import netscape.javascript.JSObject;
import offset.nodes.client.model.component.AppletEnvironment;
import offset.nodes.client.model.component.AppletInfo;
import offset.nodes.client.model.component.ComponentEditorParser;

/**
 * Does the part of the browser and its Java plug-in for one applet of a page of the running
 * server: keeps cookies, logs in through the login form, fetches the page (pressing one of its
 * form buttons first, as the data view needs to render an applet), finds the applet there with
 * ComponentEditorParser, creates it with AppletEnvironment in a JFrame, calls init() and start()
 * and prints and loads each document the applet asks the browser to show.
 * <pre>
 * AppletHost &lt;context URL&gt; &lt;user&gt; &lt;password&gt; &lt;page&gt; [press=&lt;button id&gt;] [frame=&lt;name&gt;=&lt;page&gt;] [&lt;step&gt; ...]
 * </pre>
 * Pages are paths below the context URL, e.g. "/registry/sample?contentType=data". A frame option
 * loads a page into that frame of the applet's window (JSObject.getWindow), for applets that
 * script the page. The steps drive the applet's dialogs, see {@link Driver}.
 */
public class AppletHost {

    /**
     * How long the host waits for the applet to end after the last step.
     */
    static final long END_MILLIS = 60000;

    URL context;

    public AppletHost(URL context) {
        this.context = context;
        // Set for the whole process, so every connection, including url.openStream in load(),
        // shares the login session. A null store keeps cookies in memory.
        CookieHandler.setDefault(new CookieManager(null, CookiePolicy.ACCEPT_ALL));
    }

    public static void main(String[] args) throws Exception {
        if (args.length < 4) {
            System.out.println("usage: AppletHost <context URL> <user> <password> <page> [press=<button id>] [frame=<name>=<page>] [<step> ...]");
            System.exit(2);
        }
        AppletHost host = new AppletHost(new URL(args[0].replaceAll("/*$", "/")));
        host.login(args[1], args[2]);

        String press = null;
        Map<String, String> frames = new LinkedHashMap<String, String>();
        List<String> steps = new ArrayList<String>();
        // Options may come in any order after the page; a later press= replaces an earlier one.
        for (int i = 4; i < args.length; i++) {
            if (args[i].startsWith("press=")) {
                press = args[i].substring("press=".length());
            } else if (args[i].startsWith("frame=")) {
                // Split at the first "=" only, so the page may hold query parameters:
                // "frame=main=/a?b=c" gives frame main, page "/a?b=c". A frame option without a
                // second "=" throws.
                String[] frame = args[i].substring("frame=".length()).split("=", 2);
                frames.put(frame[0], frame[1]);
            } else {
                steps.add(args[i]);
            }
        }

        URL page = host.getURL(args[3]);
        String html = host.fetch(page, null);
        if (press != null) {
            Form form = Form.find(html, page, press);
            // The page becomes the form's action, so the applet's document base is the page the
            // press returned.
            page = form.action;
            html = host.fetch(page, form.getData());
        }
        AppletInfo info = new ComponentEditorParser(html).getAppletInfo();
        if (info == null) {
            System.out.println("[host] no applet on " + page);
            System.exit(1);
        }
        System.out.println("[host] applet " + info.getName() + " " + info.getParameters());

        JApplet applet = host.createApplet(info, page);
        // Frames are loaded before init(), so the applet finds them when it starts.
        for (Map.Entry<String, String> frame : frames.entrySet()) {
            host.loadFrame(applet, frame.getKey(), host.getURL(frame.getValue()));
        }
        // init() and start() run on their own thread, so the steps can drive dialogs while they
        // are still running.
        Thread appletThread = new Thread(() -> {
            applet.init();
            applet.start();
        }, "applet");
        appletThread.start();

        new Driver(host, applet).run(steps);
        appletThread.join(END_MILLIS);
        System.out.println("[host] " + (appletThread.isAlive() ? "applet still running, host ends" : "applet ended"));
        // Exits in any case, ending the applet's thread and the Swing threads if they still run.
        System.exit(0);
    }

    /**
     * A path below the context, as URL.
     */
    public URL getURL(String path) throws Exception {
        return new URL(context, path.replaceAll("^/", ""));
    }

    /**
     * Fills in and submits the login form of the server's start page.
     */
    public void login(String user, String password) throws Exception {
        URL start = getURL("/");
        String html = fetch(start, null);
        // The login form is the one holding a "password" input; the user and password overwrite
        // its values.
        Form form = Form.find(html, start, "password");
        form.fields.put("userName", user);
        form.fields.put("password", password);
        fetch(form.action, form.getData());
    }

    /**
     * Reads a page, posting data when not null.
     */
    public String fetch(URL url, String data) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
        // like a browser, which sends its language; the pages pass it to the applets as "locale"
        connection.setRequestProperty("Accept-Language", java.util.Locale.getDefault().toLanguageTag());
        // setDoOutput turns the request into a POST; the body is sent as UTF-8.
        if (data != null) {
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
        }
        // Decoded as UTF-8 whatever the response declares. getInputStream throws for error status
        // codes.
        try (InputStream in = connection.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return new String(out.toByteArray(), StandardCharsets.UTF_8);
        }
    }

    /**
     * Creates the applet in a JFrame of the size the page gives it (280 by 600 for sizes in per
     * cent or below 1).
     */
    public JApplet createApplet(AppletInfo info, URL page) throws Exception {
        HostEnvironment environment = new HostEnvironment(info, page);
        JApplet applet = environment.getApplet();
        // The frame is built on the event thread and is visible before this returns.
        SwingUtilities.invokeAndWait(() -> {
            JFrame frame = new JFrame(info.getName());
            frame.add(applet);
            frame.setSize(size(info.getParameters().get("width"), 280), size(info.getParameters().get("height"), 600));
            frame.setVisible(true);
        });
        return applet;
    }

    static int size(String value, int otherwise) {
        try {
            // "100%" and a missing value fail to parse; they, zero and negative sizes give the
            // default.
            int size = Integer.parseInt(value);
            return size > 0 ? size : otherwise;
        } catch (Exception e) {
            return otherwise;
        }
    }

    /**
     * Loads a page into the frame of that name of the applet's window: opens it there and builds
     * its document, as a browser does.
     */
    public void loadFrame(JApplet applet, String name, URL url) throws Exception {
        String html = fetch(url, null);
        JSObject window = JSObject.getWindow(applet);
        // Opening the URL with the frame's name from the parent window targets that frame.
        JSObject frame = (JSObject) ((JSObject) window.getMember("parent")).call("open", url.toString(), name);
        JSObject document = (JSObject) frame.getMember("document");
        // Stack of open elements with the document at its base.
        List<JSObject> open = new ArrayList<JSObject>();
        open.add(document);
        new ParserDelegator().parse(new StringReader(html), new HTMLEditorKit.ParserCallback() {
            JSObject current() {
                return open.get(open.size() - 1);
            }

            JSObject element(HTML.Tag tag, MutableAttributeSet attributes) {
                JSObject element = (JSObject) document.call("createElement", tag.toString());
                for (Enumeration<?> names = attributes.getAttributeNames(); names.hasMoreElements();) {
                    Object attribute = names.nextElement();
                    element.call("setAttribute", attribute.toString(), String.valueOf(attributes.getAttribute(attribute)));
                }
                current().call("appendChild", element);
                return element;
            }

            public void handleStartTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                open.add(element(tag, attributes));
            }

            public void handleEndTag(HTML.Tag tag, int pos) {
                // The document is never popped, so surplus end tags cannot empty the stack.
                if (open.size() > 1) {
                    open.remove(open.size() - 1);
                }
            }

            public void handleSimpleTag(HTML.Tag tag, MutableAttributeSet attributes, int pos) {
                // The parser reports stray end tags as simple tags marked ENDTAG; they create
                // nothing.
                if (attributes.getAttribute(HTML.Attribute.ENDTAG) == null) {
                    element(tag, attributes);
                }
            }

            public void handleText(char[] text, int pos) {
                current().call("appendChild", document.call("createTextNode", new String(text)));
            }
        }, true);
    }

    /**
     * The applet's stub and context: the page it was found on is its document base, and the
     * documents it shows are printed and loaded.
     */
    static class HostEnvironment extends AppletEnvironment {

        URL page;

        public HostEnvironment(AppletInfo info, URL page) throws Exception {
            super(info);
            this.page = page;
        }

        public URL getDocumentBase() {
            return page;
        }

        public URL getCodeBase() {
            try {
                return new URL(page, getParameter("codebase") + "/");
            } catch (Exception e) {
                return page;
            }
        }

        public void showDocument(URL url) {
            System.out.println("[host] showDocument " + url);
            load(url);
        }

        public void showDocument(URL url, String target) {
            System.out.println("[host] showDocument " + url + " in " + target);
            load(url);
        }

        /**
         * Loads a shown document in the host's session, as the browser does (a workflow's
         * return URL takes its transition so); the page itself is not shown.
         */
        static void load(URL url) {
            // The body is read to the end and dropped. Failures are printed, not thrown, so the
            // applet carries on.
            try (InputStream in = url.openStream()) {
                in.readAllBytes();
            } catch (Exception e) {
                System.out.println("[host] could not load " + url + ": " + e);
            }
        }

        public void showStatus(String status) {
            System.out.println("[host] status " + status);
        }
    }

    /**
     * A form of a page: where it posts to, its fields and the button to press.
     */
    static class Form {

        /**
         * The non-greedy body takes each form on its own, across lines. ATTRIBUTE reads only
         * double-quoted values, so single-quoted or unquoted ones are ignored.
         */
        static final Pattern FORM = Pattern.compile("<form\\b([^>]*)>(.*?)</form>", Pattern.DOTALL | Pattern.CASE_INSENSITIVE);
        static final Pattern INPUT = Pattern.compile("<input\\b([^>]*)>", Pattern.CASE_INSENSITIVE);
        static final Pattern ATTRIBUTE = Pattern.compile("([\\w:.-]+)\\s*=\\s*\"([^\"]*)\"");

        URL action;
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String button;
        String buttonValue;

        /**
         * The form with an input whose name is the given one or ends with ":" and it, as JSF
         * names its components. If that input is a button, it is the one pressed.
         */
        static Form find(String html, URL page, String input) throws Exception {
            Matcher forms = FORM.matcher(html);
            while (forms.find()) {
                Form form = new Form();
                // A form without an action posts to the page itself.
                form.action = new URL(page, attributes(forms.group(1)).getOrDefault("action", page.toString()));
                boolean found = false;
                Matcher inputs = INPUT.matcher(forms.group(2));
                while (inputs.find()) {
                    Map<String, String> attributes = attributes(inputs.group(1));
                    String name = attributes.get("name");
                    // Inputs without a name or marked disabled are skipped, as a browser does not
                    // submit them.
                    if (name == null || attributes.containsKey("disabled")) {
                        continue;
                    }
                    // "loginForm:password" matches "password".
                    boolean wanted = name.equals(input) || name.endsWith(":" + input);
                    found |= wanted;
                    // Every other input becomes a field, but of the submit buttons only the wanted
                    // one is sent, as a browser sends only the pressed button.
                    if (!"submit".equals(attributes.get("type"))) {
                        form.fields.put(name, attributes.getOrDefault("value", ""));
                    } else if (wanted) {
                        form.button = name;
                        form.buttonValue = attributes.getOrDefault("value", "");
                    }
                }
                // The first form holding the input wins.
                if (found) {
                    return form;
                }
            }
            throw new IllegalArgumentException("no form with " + input + " on " + page);
        }

        static Map<String, String> attributes(String tag) {
            Map<String, String> attributes = new LinkedHashMap<String, String>();
            Matcher matcher = ATTRIBUTE.matcher(tag);
            while (matcher.find()) {
                // Names are lowercased. "&amp;" is decoded last, so "&amp;lt;" becomes "&lt;", not
                // "<".
                attributes.put(matcher.group(1).toLowerCase(), matcher.group(2).replace("&quot;", "\"")
                    .replace("&lt;", "<").replace("&gt;", ">").replace("&#39;", "'").replace("&amp;", "&"));
            }
            return attributes;
        }

        /**
         * The fields and the button pressed, URL encoded.
         */
        String getData() throws Exception {
            // Copied so the button is not added to the fields and always comes last.
            Map<String, String> data = new LinkedHashMap<String, String>(fields);
            if (button != null) {
                data.put(button, buttonValue);
            }
            StringBuilder encoded = new StringBuilder();
            for (Map.Entry<String, String> field : data.entrySet()) {
                encoded.append(encoded.length() > 0 ? "&" : "").append(URLEncoder.encode(field.getKey(), "UTF-8"))
                    .append("=").append(URLEncoder.encode(field.getValue(), "UTF-8"));
            }
            return encoded.toString();
        }
    }
}
