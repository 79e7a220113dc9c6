/*
 * StyleSheet that EditorKit creates for each default document and links its own sheet into; both
 * overrides pass straight to StyleSheet, so CSS attribute handling and box painting stay standard.
 */
package offset.nodes.client.editor.controller;

import javax.swing.text.AttributeSet;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.html.CSS;
import javax.swing.text.html.StyleSheet;

/**
 * StyleSheet used by the documents of the editor.
 * 
 */
public class EditorStyleSheet extends StyleSheet {

    protected CSS css;

    @Override
    public void addCSSAttribute(MutableAttributeSet attr,
	    CSS.Attribute key,
	    String value) {
	super.addCSSAttribute(attr, key, value);
    }

    @Override
    public BoxPainter getBoxPainter(AttributeSet a) {
        return super.getBoxPainter(a);
    }
}
