/*
 * Renders tree cell text as a word-wrapping text area that looks like a tree label, taking its
 * font and colours from the tree's UI defaults. Selection is shown by switching to the selection
 * text colour and highlighting the text with the tree's selection background.
 */
package offset.nodes.client.chooser.view;

import java.awt.Color;
import java.awt.Dimension;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.plaf.ColorUIResource;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;

/**
 * A JTextArea that behave within a tree cell as a renderring component
 */
public class TreeCellTextArea extends JTextArea {

    public static final int MAX_COLUMNS = 15;
    Dimension preferredSize;
    DefaultHighlighter highlighter = new DefaultHighlighter();
    Color foreground;
    Color background;
    Color selectionForeground;
    Color selectionBackground;
    DefaultHighlighter.DefaultHighlightPainter painter;

    /*
     * The text area must do it's wrap in the cell's space, and must set itself
     * selected.
     */
    public TreeCellTextArea() {
        super();
        setFont(UIManager.getFont("Tree.font"));
        setLineWrap(true);
        setWrapStyleWord(true);
        // Fifteen columns set the preferred width, and lines wrap at word boundaries within it.
        setColumns(MAX_COLUMNS);
        setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
        foreground = UIManager.getColor("Tree.textForeground");
        setForeground(foreground);
        selectionForeground = UIManager.getColor("Tree.selectionForeground");

        selectionBackground = UIManager.getColor("Tree.selectionBackground");

        background = UIManager.getColor("Tree.textBackground");
        painter = new DefaultHighlighter.DefaultHighlightPainter(selectionBackground);

        setBackground(background);

        setHighlighter(highlighter);
    }

    /**
     * Ignore the background color in the parameter if it is a ColorUIResource.
     */
    @Override
    public void setBackground(Color color) {
        // UI-default colours are dropped so the component's background falls back to its parent's.
        // Plain colours are kept.
        if (color instanceof ColorUIResource) {
            color = null;
        }
        super.setBackground(color);
    }

    public void setSelect(boolean isSelected) {
        if (isSelected) {
            setForeground(selectionForeground);
            try {
                // The highlight runs from offset 0 to the text's current length, covering the
                // whole text as it stands at the call.
                highlighter.addHighlight(0, getText().length(), painter);

            } catch (BadLocationException e) {
                e.printStackTrace();
            }
        } else {
            // Unselecting restores the normal colours and removes every highlight, including those
            // added by repeated selections.
            setBackground(background);
            setForeground(foreground);
            highlighter.removeAllHighlights();
        }
    }
}
