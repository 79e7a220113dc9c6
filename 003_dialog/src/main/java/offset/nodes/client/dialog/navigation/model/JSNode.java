package offset.nodes.client.dialog.navigation.model;

import javax.swing.text.AttributeSet;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import netscape.javascript.JSObject;

import org.w3c.dom.Node;

/**
 * A JavaScript object of the page, seen as an element tree. For DOM nodes the children are the
 * childNodes, the parent is the parentNode and the name is the lower-case nodeName. The text
 * model parts of Element (document, offsets) do not apply and are empty.
 */
public class JSNode implements Element {

    JSObject object;

    public JSNode(JSObject object) {
        this.object = object;
    }

    public JSObject getObject() {
        return object;
    }

    /**
     * Follows a dotted member path from this object, e.g. "parent.contentFrame.document" from
     * the window.
     *
     * @param path member names separated by dots
     * @return the object at the end of the path, or null if a member on the way is not an object
     */
    public JSNode getNode(String path) {
        Object current = object;
        // split takes a regular expression, so the dot is escaped; an unescaped "." would match
        // every character.
        for (String member : path.split("\\.")) {
            // A missing member comes back as null or a non-object, so the walk stops there instead
            // of calling getMember on it.
            if (!(current instanceof JSObject)) {
                return null;
            }
            current = ((JSObject) current).getMember(member);
        }
        // Checks the result of the last step, which the loop itself does not.
        if (!(current instanceof JSObject)) {
            return null;
        }
        return new JSNode((JSObject) current);
    }

    /**
     * Wraps a DOM node: an element node becomes a JSElement, any other object a JSNode.
     *
     * @return the wrapper, or null if value is not a JavaScript object
     */
    protected static JSNode createNode(Object value) {
        if (!(value instanceof JSObject)) {
            return null;
        }
        JSObject node = (JSObject) value;
        Object nodeType = node.getMember("nodeType");
        // Compared through Number, as the bridge may return the node type as Integer or Double.
        if (nodeType instanceof Number && ((Number) nodeType).intValue() == Node.ELEMENT_NODE) {
            return new JSElement(node);
        }
        return new JSNode(node);
    }

    /**
     * True for a DOM text node.
     */
    public boolean isText() {
        Object nodeType = object.getMember("nodeType");
        return nodeType instanceof Number && ((Number) nodeType).intValue() == Node.TEXT_NODE;
    }

    /**
     * Returns the DOM nodeName in lower case, e.g. "div" or "#text".
     */
    public String getName() {
        // HTML documents report element names in upper case, e.g. "DIV"; lower-casing matches the
        // HTML.Tag names.
        return ((String) object.getMember("nodeName")).toLowerCase();
    }

    /**
     * Only elements have attributes; any other node has none.
     */
    public AttributeSet getAttributes() {
        return SimpleAttributeSet.EMPTY;
    }

    public int getElementCount() {
        // Read from the DOM on every call, so the count follows changes to the page and includes
        // text nodes.
        return ((Number) ((JSObject) object.getMember("childNodes")).getMember("length")).intValue();
    }

    /**
     * Returns the child node at index i, a JSElement if it is an element.
     */
    public Element getElement(int i) {
        return createNode(((JSObject) object.getMember("childNodes")).getSlot(i));
    }

    /**
     * Returns the parentNode, or null for the document and for detached nodes.
     */
    public Element getParentElement() {
        return createNode(object.getMember("parentNode"));
    }

    public boolean isLeaf() {
        // Text and whitespace children count too, so an element holding only text is not a leaf.
        return getElementCount() == 0;
    }

    public Document getDocument() {
        return null;
    }

    public int getStartOffset() {
        return 0;
    }

    public int getEndOffset() {
        return 0;
    }

    public int getElementIndex(int offset) {
        // There are no text offsets, so no child is ever found by offset.
        return -1;
    }

}
