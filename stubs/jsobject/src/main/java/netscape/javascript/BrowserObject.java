/*
 * Part of the stand-in for netscape.javascript.JSObject (see JSObject.java): the in-memory objects
 * of the window that JSObject.getWindow returns.
 */
package netscape.javascript;

import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * An object of the in-memory window: a window, a document, a DOM node or a plain object. Members
 * and slots are kept as set. Setting the location of a window is printed, as is every call of a
 * method the stand-in does not know (the page's own script functions, such as "highlight"), which
 * returns null. The methods it knows are those a page's script uses to build and search its DOM:
 * on a window open(url, name); on a document createElement(tagName), createTextNode(text) and
 * getElementById(id); on a node appendChild(child), setAttribute(name, value),
 * getAttribute(name) and hasAttribute(name).
 */
class BrowserObject extends JSObject {

    static final int ELEMENT_NODE = 1;
    static final int TEXT_NODE = 3;
    static final int DOCUMENT_NODE = 9;

    /**
     * The name printed with the object, e.g. "top.contentFrame".
     */
    String name;

    Map<String, Object> members = new LinkedHashMap<String, Object>();

    BrowserObject(String name) {
        this.name = name;
    }

    /**
     * A window with an empty document.
     */
    static BrowserObject createWindow(String name, String location) {
        BrowserObject window = new BrowserObject(name);
        window.members.put("name", name);
        window.members.put("location", location);
        window.members.put("document", createDocument(name + ".document"));
        return window;
    }

    static BrowserObject createDocument(String name) {
        BrowserObject document = createNode(name, DOCUMENT_NODE, "#document");
        return document;
    }

    static BrowserObject createNode(String name, int nodeType, String nodeName) {
        BrowserObject node = new BrowserObject(name);
        node.members.put("nodeType", nodeType);
        node.members.put("nodeName", nodeName);
        node.members.put("childNodes", createList(name + ".childNodes"));
        node.members.put("attributes", createList(name + ".attributes"));
        node.members.put("parentNode", null);
        return node;
    }

    static BrowserObject createList(String name) {
        BrowserObject list = new BrowserObject(name);
        list.members.put("length", 0);
        return list;
    }

    public Object getMember(String name) {
        return members.get(name);
    }

    /**
     * Setting the location of a window stands for loading another page into it: it is printed
     * and the window gets an empty document.
     */
    public void setMember(String name, Object value) {
        members.put(name, value);
        if (name.equals("location") && members.containsKey("document")) {
            System.out.println("[window] " + this.name + ".location = " + value);
            // In a browser, setting location loads the page. Here the new URL is only printed, and
            // the window gets an empty document.
            members.put("document", createDocument(this.name + ".document"));
        }
    }

    public void removeMember(String name) {
        members.remove(name);
    }

    public Object getSlot(int index) {
        return members.get(Integer.toString(index));
    }

    public void setSlot(int index, Object value) {
        members.put(Integer.toString(index), value);
    }

    /**
     * Scripts are not run; the expression is printed.
     */
    public Object eval(String s) {
        // The plug-in's JSObject.eval runs the script in the page. Here nothing runs, and eval
        // always returns null.
        System.out.println("[window] " + name + ": eval " + s);
        return null;
    }

    public Object call(String methodName, Object... args) {
        switch (methodName) {
        case "open":
            return open((String) args[0], (String) args[1]);
        case "createElement":
            BrowserObject element = createNode(name + "." + args[0], ELEMENT_NODE, ((String) args[0]).toUpperCase());
            element.members.put("tagName", element.members.get("nodeName"));
            element.members.put("ownerDocument", this);
            return element;
        case "createTextNode":
            BrowserObject text = createNode(name + ".#text", TEXT_NODE, "#text");
            text.members.put("data", args[0]);
            text.members.put("nodeValue", args[0]);
            text.members.put("ownerDocument", this);
            return text;
        case "appendChild":
            add((BrowserObject) members.get("childNodes"), args[0]);
            ((BrowserObject) args[0]).members.put("parentNode", this);
            if (members.get("nodeType").equals(DOCUMENT_NODE)) {
                members.put("documentElement", args[0]);
            }
            return args[0];
        case "setAttribute":
            setAttribute((String) args[0], String.valueOf(args[1]));
            return null;
        case "getAttribute":
            BrowserObject attribute = getAttributeNode((String) args[0]);
            return attribute == null ? null : attribute.members.get("value");
        case "hasAttribute":
            return getAttributeNode((String) args[0]) != null;
        case "getElementById":
            return getElementById(this, (String) args[0]);
        default:
            // In a browser this would call the page's own function. Here the call is only printed
            // and returns null.
            System.out.println("[window] " + name + "." + methodName + Arrays.toString(args));
            return null;
        }
    }

    /**
     * Opens the page at url in the frame of that name, which is made a member of this window if
     * it is not one yet.
     */
    protected BrowserObject open(String url, String frameName) {
        BrowserObject frame = (BrowserObject) members.get(frameName);
        if (frame == null) {
            frame = createWindow(name + "." + frameName, null);
            members.put(frameName, frame);
        }
        frame.setMember("location", url);
        return frame;
    }

    protected void setAttribute(String attributeName, String value) {
        BrowserObject attribute = getAttributeNode(attributeName);
        if (attribute == null) {
            attribute = new BrowserObject(name + ".@" + attributeName);
            attribute.members.put("name", attributeName);
            add((BrowserObject) members.get("attributes"), attribute);
        }
        attribute.members.put("value", value);
        // the attributes that are also properties of the element
        if (attributeName.equals("id") || attributeName.equals("value")) {
            members.put(attributeName, value);
        }
    }

    protected BrowserObject getAttributeNode(String attributeName) {
        BrowserObject attributes = (BrowserObject) members.get("attributes");
        for (int i = 0; i < length(attributes); i++) {
            BrowserObject attribute = (BrowserObject) attributes.getSlot(i);
            if (attribute.members.get("name").equals(attributeName)) {
                return attribute;
            }
        }
        return null;
    }

    /**
     * The first element below node, in document order, whose id is id.
     */
    protected static BrowserObject getElementById(BrowserObject node, String id) {
        BrowserObject children = (BrowserObject) node.members.get("childNodes");
        for (int i = 0; i < length(children); i++) {
            BrowserObject child = (BrowserObject) children.getSlot(i);
            if (id.equals(child.members.get("id"))) {
                return child;
            }
            BrowserObject found = getElementById(child, id);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    protected static int length(BrowserObject list) {
        return (Integer) list.members.get("length");
    }

    protected static void add(BrowserObject list, Object value) {
        int length = length(list);
        list.setSlot(length, value);
        list.members.put("length", length + 1);
    }

    public String toString() {
        return name;
    }
}
