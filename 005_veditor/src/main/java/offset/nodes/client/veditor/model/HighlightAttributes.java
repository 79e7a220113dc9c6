package offset.nodes.client.veditor.model;

import java.util.Enumeration;

import javax.swing.text.AttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * Provides style attribute strings and attribute sets used for highlighting areas in view and
 * edit mode.
 * 
 */
public class HighlightAttributes {

    /**
     * Style attribute string for edit highlighting.
     */
    public static final String ATT_EDIT;
    /**
     * Style attribute string for view highlighting.
     */
    public static final String ATT_VIEW;

    /**
     * Edit and view highlighting differ only in the border style, inset versus outset. Both use a
     * 2px gray border.
     */
    protected static AttributeSet edit = createEditAttributeSet();
    protected static AttributeSet view = createViewAttributeSet();

    static {
        ATT_EDIT = toStyleAttributeString(edit);
        ATT_VIEW = toStyleAttributeString(view);
    }

    /**
     * Returns edit attribute set.
     */
    protected static AttributeSet createEditAttributeSet() {
        // StyleSheet.addCSSAttribute turns the CSS strings into CSS attribute values in the set.
        StyleSheet styleSheet = new StyleSheet();
        SimpleAttributeSet result = new SimpleAttributeSet();
        styleSheet.addCSSAttribute(result, CSS.Attribute.BORDER_WIDTH, "2px");
        styleSheet.addCSSAttribute(result, CSS.Attribute.BORDER_COLOR, "gray");
        styleSheet.addCSSAttribute(result, CSS.Attribute.BORDER_STYLE, "inset");
        return result;
    }

    /**
     * Returns view attribute set.
     */
    protected static AttributeSet createViewAttributeSet() {
        StyleSheet styleSheet = new StyleSheet();
        SimpleAttributeSet result = new SimpleAttributeSet();
        styleSheet.addCSSAttribute(result, CSS.Attribute.BORDER_WIDTH, "2px");
        styleSheet.addCSSAttribute(result, CSS.Attribute.BORDER_COLOR, "gray");
        styleSheet.addCSSAttribute(result, CSS.Attribute.BORDER_STYLE, "outset");
        return result;
    }

    /**
     * Returns an attribute set as a style attribute string. Supports CSS attributes and ordinary
     * attributes.
     */
    protected static String toStyleAttributeString(AttributeSet atts) {
        StringBuilder buf = new StringBuilder();
        StringBuilder style = new StringBuilder();

        Enumeration i = atts.getAttributeNames();
        while (i.hasMoreElements()) {
            Object key = i.nextElement();
            // NameAttribute is left out of the output.
            if (key.equals(StyleConstants.NameAttribute)) { // Ignore name attribute
                continue;
            }

            Object value = atts.getAttribute(key);
            if (key instanceof CSS.Attribute) {
                // All CSS attributes are collected into one style attribute, while other
                // attributes become name="value" pairs.
                style.append(" " + key + ":" + value + ";");
            }
            else {
                buf.append(" " + key + "=" + "\"" + value + "\"");
            }
        }
        if (style.length() > 0) { // Put CSS info in style attribute
            // Produces text of the form ` style = " border-width:2px; ..."`, with spaces around
            // the equals sign. The attribute order follows the set's enumeration.
            buf.append(" style = " + "\"" + style.toString() + "\"");
        }
        return buf.toString();
    }

    /**
     * Returns true if all attributes match.
     */
    protected static boolean containsAttributes(AttributeSet all, AttributeSet subset) {
        // An empty subset always matches.
        boolean result = true;
        Enumeration names = subset.getAttributeNames();
        while (result && names.hasMoreElements()) {
            Object name = names.nextElement();
            Object allValue = all.getAttribute(name);
            // An attribute missing from the full set fails at once.
            if (allValue == null) {
                return false;
            }

            // Get string values
            Object subsetValue = subset.getAttribute(name);
            if (name instanceof CSS.Attribute) {
                // CSS values are compared by their string form because the value objects
                // themselves may not be equal.
                result = allValue.toString().equals(subsetValue.toString()); // CSS attribute values are Objects
            }
            else {
                result = subsetValue.equals(allValue);
            }
        }
        return result;
    }

    /**
     * Indicates whether the attribute set contains highlighting attributes.
     */
    public static boolean isHighlight(AttributeSet attributes) {
        // Matches when all attributes of either the edit or the view set are present.
        return containsAttributes(attributes, edit) || containsAttributes(attributes, view);
    }
}
