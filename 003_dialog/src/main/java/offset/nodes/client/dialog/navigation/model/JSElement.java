package offset.nodes.client.dialog.navigation.model;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.html.HTML;

import netscape.javascript.JSObject;

/**
 * A DOM element of the page. Its attributes are read from the DOM.
 */
public class JSElement extends JSNode {

    public JSElement(JSObject object) {
        super(object);
    }

    /**
     * Returns the element's attributes as they are now, by name, with string values.
     */
    public AttributeSet getAttributes() {
        // A fresh set on each call; later DOM changes do not show in a set already returned.
        SimpleAttributeSet attributes = new SimpleAttributeSet();
        JSObject domAttributes = (JSObject) object.getMember("attributes");
        // Read through Number because JavaScript numbers may arrive as Integer or Double.
        int length = ((Number) domAttributes.getMember("length")).intValue();
        for (int i = 0; i < length; i++) {
            JSObject attribute = (JSObject) domAttributes.getSlot(i);
            attributes.addAttribute(attribute.getMember("name"), attribute.getMember("value"));
        }
        return attributes;
    }

    /**
     * True if the HTML tag of that name is a block tag, e.g. "div" or "table"; false for inline
     * and unknown tags such as "span" or "#text".
     *
     * @param tagName the lower-case tag name
     */
    public static boolean isBlock(String tagName) {
        HTML.Tag tag = HTML.getTag(tagName);
        return tag != null && tag.isBlock();
    }

}
