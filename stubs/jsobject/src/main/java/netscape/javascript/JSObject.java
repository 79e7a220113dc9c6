/*
 * Stand-in for netscape.javascript.JSObject of the browser's Java plug-in, for running the applets
 * outside a browser (the applet host example, example/). JDK 14 dropped JSObject.getWindow(Applet),
 * which the navigation cards (003 RepositoryModel, 004 VirtualPageModel) call to script the page.
 * Patched into the JDK with
 *   --patch-module jdk.jsobject=<stubs-jsobject jar> --add-reads jdk.jsobject=java.desktop
 * It declares the members of the JDK's class and getWindow, which returns a plain in-memory window
 * instead of the page's: see BrowserObject.
 */
package netscape.javascript;

import java.applet.Applet;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * A JavaScript object of the page an applet lives in.
 */
public abstract class JSObject {

    /**
     * The window of each applet asked for.
     */
    static final Map<Applet, JSObject> windows = new WeakHashMap<Applet, JSObject>();

    protected JSObject() {
    }

    /**
     * Calls a method of this object.
     */
    public abstract Object call(String methodName, Object... args) throws JSException;

    /**
     * Evaluates a JavaScript expression with this object as "this".
     */
    public abstract Object eval(String s) throws JSException;

    /**
     * Returns a member of this object, null if it has none of that name.
     */
    public abstract Object getMember(String name) throws JSException;

    public abstract void setMember(String name, Object value) throws JSException;

    public abstract void removeMember(String name) throws JSException;

    /**
     * Returns the member of that index, as in an array.
     */
    public abstract Object getSlot(int index) throws JSException;

    public abstract void setSlot(int index, Object value) throws JSException;

    /**
     * Returns the window of the page the applet lives in. The page is taken to be a frame of a
     * frameset: the window's members "parent" and "top" are the frameset's window, whose frames
     * come into being with its method open(url, name). The same applet always gets the same
     * window.
     *
     * @param applet the applet
     * @return the in-memory window
     */
    public static synchronized JSObject getWindow(Applet applet) throws JSException {
        JSObject window = windows.get(applet);
        if (window == null) {
            // The plug-in returns the page's real window. This builds an in-memory frameset window
            // for each applet instead.
            BrowserObject top = BrowserObject.createWindow("top", null);
            top.setMember("parent", top);
            top.setMember("top", top);
            String location = applet.getDocumentBase() == null ? null : applet.getDocumentBase().toString();
            BrowserObject self = BrowserObject.createWindow("window", location);
            self.setMember("parent", top);
            self.setMember("top", top);
            window = self;
            windows.put(applet, window);
        }
        return window;
    }
}
