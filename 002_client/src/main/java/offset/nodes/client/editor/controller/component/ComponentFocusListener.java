package offset.nodes.client.editor.controller.component;

import javax.swing.text.Element;

/**
 * Listener on focus component.
 */
public interface ComponentFocusListener {
    /**
     * Called with the document element of the component that has just taken focus.
     */
    void focusGained(Element element);
}
