package offset.nodes.client.editor.view;

import java.awt.Rectangle;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.SwingUtilities;
import javax.swing.text.DefaultCaret;

import offset.nodes.client.editor.Editor;

/**
 * Caret of the editor's browser pane. It shows a popup menu on a popup trigger, if the menu has
 * items, and tells the editor's caret listeners when the user has placed the caret with the mouse.
 * Keyboard moves are reported by the editor actions.
 */
@SuppressWarnings("serial")
public class EditorCaret extends DefaultCaret {
    JPopupMenu popupMenu;
    Editor editor;
    /**
     * Starts true, which keeps DefaultCaret's scrolling until it is turned off.
     */
    boolean adjustVisibility = true;

    /**
     * Without a popup menu an empty one is created, so that items can be added later.
     */
    public EditorCaret(JPopupMenu popupMenu, Editor editor) {
        // A null menu is replaced by an empty one, so getPopupMenu never returns null.
        if (popupMenu == null)
            popupMenu = new JPopupMenu();
        this.popupMenu = popupMenu;
        this.editor = editor;
    }

    public JPopupMenu getPopupMenu() {
        return popupMenu;
    }

    /**
     * If false, the caret does not scroll the pane to make itself visible.
     */
    public void setAdjustVisibility(boolean adjustVisibility) {
        this.adjustVisibility = adjustVisibility;
    }

    @Override
    protected void adjustVisibility(Rectangle nloc) {
        if (adjustVisibility)
            super.adjustVisibility(nloc);
    }

    @Override
    public void mousePressed(MouseEvent e) {
        // The superclass moves the caret first, so the popup opens with the caret already at the
        // clicked place.
        super.mousePressed(e);
        showPopup(e);
    }

    /**
     * A click or drag with the left button ends here, with the caret at its new place.
     */
    @Override
    public void mouseReleased(MouseEvent e) {
        super.mouseReleased(e);
        // The popup trigger is tested on both press and release, as platforms differ in which of
        // the two events carries it. A release that opened the popup reports no caret event.
        if (showPopup(e))
            return;
        // The editor may be null; the caret then only moves.
        if (SwingUtilities.isLeftMouseButton(e) && editor != null)
            editor.fireUserCaretEvent();
    }

    protected boolean showPopup(MouseEvent e) {
        // An empty menu is not shown and false is returned, so a release then still reports the
        // caret event.
        if (!e.isPopupTrigger() || popupMenu.getComponentCount() == 0)
            return false;
        popupMenu.show(e.getComponent(), e.getX(), e.getY());
        return true;
    }
}
