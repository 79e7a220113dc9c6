/*
 * Restricts where the caret may sit in the editor's browser pane to positions a DataModel accepts,
 * and moves it onward when a requested position is refused. Swing calls getNextVisualPositionFrom
 * for arrow-key moves, which records the direction. The following setDot or moveDot hands that
 * direction to correctPosition, which steps from the requested dot until canPosition accepts one,
 * and then clears it back to -1. moveDot also shortens a selection at the first refused position
 * between the old and new caret. With filter set to false, every position passes unchanged.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.SwingConstants;
import javax.swing.text.BadLocationException;
import javax.swing.text.JTextComponent;
import javax.swing.text.NavigationFilter;
import javax.swing.text.Position;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.veditor.model.DataModel;

public class DataNavigationFilter extends NavigationFilter 
{
    // -1 unless a keyboard navigation was just recorded; each correction uses it once
    int direction = -1;
    /**
     * Bias array from the latest getNextVisualPositionFrom call, passed back to the superclass for
     * north and south steps.
     */
    Position.Bias[] biasRet = null;
    Editor editor = null;
    /**
     * Caret position before the last setDot or moveDot correction, exposed through getOldPos.
     */
    int oldPos = -1;
    /**
     * Corrected caret position from the last setDot or moveDot; it is set to oldPos when no move
     * was possible.
     */
    int newPos = -1;
    boolean filter = true;

    public boolean isFilter() {
        return filter;
    }

    public void setFilter(boolean filter) {
        this.filter = filter;
    }

    public DataNavigationFilter(Editor editor)
    {
        this.editor = editor;
    }

    public int getNewPos() {
        return newPos;
    }

    public int getOldPos() {
        return oldPos;
    }

    /**
     * A position is allowed if it lies in binary content, or if it holds data the model lets be
     * edited. A new DataModel is built on each call, so the answer follows the document as it is
     * now.
     */
    protected boolean canPosition(int pos)
    {
        DataModel model = new DataModel(new DocumentContext(editor.getBrowserPane()), 
            editor.getProperties());
        if (model.inBinary(pos))
            return true;
        if (!model.hasData(pos))
            return false;
        return model.canEdit(pos);
    }

    /**
     * Walks from pos toward newPos and stops one step before the first refused position. Example:
     * pos 10, newPos 14, position 12 refused gives 11. newPos itself is never tested. Equal
     * positions take the else branch and return newPos.
     */
    protected int correctSelection(int pos, int newPos)
    {
        if (!filter)
            return newPos;
        if (newPos > pos)
        {
            for (int i=pos;i<newPos;i++)
            {
                if (!canPosition(i))
                    return i-1;
            }
        } else {
            for (int i=pos;i>newPos;i--)
            {
                if (!canPosition(i))
                    return i+1;
            }
        }
        return newPos;
    }

    /**
     * Returns dot at once if it is allowed; otherwise steps until canPosition accepts a position.
     * Coming back round to the starting dot returns that dot unchanged. A BadLocationException is
     * printed, and the current dot is returned.
     */
    protected int correctPosition(int dot, Position.Bias bias)
    {
        if (!filter)
            return dot;
        try
        {
            int originalDot = dot;
            do {
                if (canPosition(dot))
                    return dot;
                // direction is -1 unless a keyboard move was just recorded, so other caret moves
                // fall to the default case and step by bias.
                switch (direction)
                {
                    case SwingConstants.NORTH:
                    case SwingConstants.SOUTH:
                        int before = dot;
                        dot = super.getNextVisualPositionFrom(editor.getBrowserPane(), 
                            dot, bias, direction, biasRet);
                        // A vertical step that cannot move, such as at the first or last line,
                        // yields -1 so the caller keeps the old caret.
                        if (dot == before)
                            return -1;
                        break;
                    case SwingConstants.EAST:
                        dot++;
                        // East and west wrap at the document ends. Example: length 5, dot 4 steps
                        // to 5, which wraps to 0.
                        if (dot>=editor.getBrowserPane().getDocument().getLength())
                            dot = 0;
                        break;
                    case SwingConstants.WEST:
                        dot--;
                        if (dot<0)
                            dot = editor.getBrowserPane().getDocument().getLength()-1;
                        break;
                    default:
                        if (bias == Position.Bias.Backward)
                        {
                            dot--;
                            if (dot<0)
                                dot = editor.getBrowserPane().getDocument().getLength()-1;
                        } else {
                            dot++;
                            if (dot>=editor.getBrowserPane().getDocument().getLength())
                                dot = 0;
                        }
                        break;
                }
            } while (dot != originalDot);
            return dot;
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return dot;
    }

    public void setDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias) 
    {
        DataModel model = new DataModel(new DocumentContext(editor.getBrowserPane()), 
            editor.getProperties());
        if (!model.isInTemplate(dot) || !filter)
            fb.setDot(dot, bias);
        oldPos = editor.getBrowserPane().getCaretPosition();
        // direction is cleared right after use so a stale keyboard direction never steers a later
        // mouse or programmatic move.
        newPos = correctPosition(dot, bias);
        direction = -1;
        if (newPos<0)
        {
            newPos = oldPos;
            return;
        }
        fb.setDot(newPos, bias);
    }

    public void moveDot(NavigationFilter.FilterBypass fb, int dot, Position.Bias bias)
    {
        DataModel model = new DataModel(new DocumentContext(editor.getBrowserPane()), 
            editor.getProperties());
        if (!model.isInTemplate(dot) || !filter)
            fb.moveDot(dot, bias);
        oldPos = editor.getBrowserPane().getCaretPosition();
        newPos = correctPosition(dot, bias);
        direction = -1;
        if (newPos<0)
        {
            newPos = oldPos;
            return;
        }
        // Unlike setDot, the selection end is also cut short by correctSelection, working from
        // oldPos toward the corrected position.
        fb.moveDot(correctSelection(oldPos, newPos), bias);
    }

    /**
     * Records the direction and bias array of the latest keyboard navigation for use by the
     * correctPosition of the caret move that it causes.
     */
    public int getNextVisualPositionFrom(JTextComponent text, int pos, Position.Bias bias, int direction, Position.Bias[] biasRet)
        throws BadLocationException
    {
        this.direction = direction;
        this.biasRet = biasRet;
        return super.getNextVisualPositionFrom(text, pos, bias, direction, biasRet);
    }
}
