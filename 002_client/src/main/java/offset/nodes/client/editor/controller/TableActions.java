package offset.nodes.client.editor.controller;

import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.model.TableModel;
import offset.nodes.client.editor.view.InsertTableDialog;

/**
 * All Actions concerning Table handling
 */
public class TableActions {

	/**
	 * Abstract Action Class for Table handling
	 */
	public static abstract class AbstractTableAction extends EditorActions.AbstractEditorAction {
		/**
		 * Shared base for table actions; each one works through a TableModel bound to the event's
		 * document.
		 */
		public AbstractTableAction(String name, Editor editor) {
			super(name, editor);
		}

		/**
		 * A new model is built for every event, so it always reflects the document as it is at
		 * that moment.
		 */
		protected TableModel getModel(ActionEvent ae) {
			return new TableModel(getDocumentContext(ae));
		}
	}

	/**
	 * InsertTableAction inserts a new Table using the {@link InsertTableDialog}
	 */
	@SuppressWarnings("serial")
	public static class InsertTableAction extends AbstractTableAction {

		public InsertTableAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Insert_..."), editor);
			// Ctrl+Shift+A opens the insert-table dialog.
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_A, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/sc_inserttable.png")));
		}

		public void action(ActionEvent e) throws Exception {
			InsertTableDialog d = new InsertTableDialog(null, true);
			d.setLocation(50, 50);
			TableModel model = getModel(e);
			JEditorPane pane = getEditor(e);
			// 1 is the dialog's OK result
			if (d.showDialog() == 1) {
				// The table is inserted at the caret. The pane width is passed along so the model
				// can derive column widths from the visible width.
				int pos = pane.getCaretPosition();
				Range range = model.insertTable(pos, d.getRowCount(),
						d.getColumnCount(), d.getColumnWidthType(),
						pane.getWidth(), d.headerLabels(),
						d.columnLabels());
				// The new table's returned range is selected, so the insertion point is
				// highlighted for the user.
				pane.setSelectionStart(range.getStartOffset());
				pane.setSelectionEnd(range.getEndOffset());
			}
		}
	}

	/**
	 * TableTabAction adds a row when TAB key is pressed in the end of the table
	 */
	public static class TableTabAction extends AbstractTableAction {

		/**
		 * Bound to TAB. It has an empty name because it is reached by key binding, not from a
		 * menu.
		 */
		public TableTabAction(Editor editor) {
			super("", editor);
		}

		public void action(ActionEvent e) throws Exception {
			TableModel model = getModel(e);
			int pos = getEditor(e).getCaretPosition();
			// In the last cell, TAB appends a new row instead of moving on. Everywhere else it
			// advances to the next cell.
			if (model.isEndOfTable(pos)) {
				Range range = model.addRowAfter(pos);
				// The caret is moved first. The selection calls that follow decide where it
				// finally rests, which is at the range end.
				getEditor(e).setCaretPosition(pos + 1);
				getEditor(e).setSelectionStart(range.getStartOffset());
				getEditor(e).setSelectionEnd(range.getEndOffset());
			} else {
				Range range = model.nextCell(pos);
				getEditor(e).setCaretPosition(pos + 1);
				getEditor(e).setSelectionStart(range.getStartOffset());
				getEditor(e).setSelectionEnd(range.getEndOffset());
			}
		}
	}

	/**
	 * TableBackTabAction moves to previous Cell when SHIFT-TAB key is pressed
	 */
	public static class TableBackTabAction extends AbstractTableAction {
		public TableBackTabAction(Editor editor) {
			super("", editor);
		}

		public void action(ActionEvent e) throws Exception {
			TableModel model = getModel(e);
			int pos = getEditor(e).getCaretPosition();
			// A null range means there is no previous cell. The caret and selection then stay as
			// they are.
			Range range = model.previousCell(pos);
			if (range != null) {
				getEditor(e).setCaretPosition(pos + 1);
				getEditor(e).setSelectionStart(range.getStartOffset());
				getEditor(e).setSelectionEnd(range.getEndOffset());
			}
		}
	}

	/**
	 * UpdateColumnWidthsAction updates the column width after the mouse has dragged 
	 * one column divider.
	 */
	public static class UpdateColumnWidthsAction extends AbstractTableAction {
		/**
		 * Drag geometry for one column divider, in view x coordinates: where the drag started, the
		 * old divider end and the new one.
		 */
		int startX, endX, newEndX, pos;
		public UpdateColumnWidthsAction(int pos, int startX,int endX, int newEndX, Editor editor) {
			super("", editor);
			this.pos = pos;
			this.startX = startX;
			this.endX = endX;
			this.newEndX = newEndX;
		}

		public void action(ActionEvent e) throws Exception {
			int pos = getEditor(e).getCaretPosition();
			TableModel model = getModel(e);
			// The model is reset at the caret after the width change, and the caret is put back
			// where it was.
			model.updateColumnWidth(pos, startX, endX, newEndX);
			model.reset(pos);
			getEditor(e).setCaretPosition(pos);
		}
	} 
		
	/**
	 * InsertRowBelowAction inserts a new row below current row position
	 */
	public static class InsertRowBelowAction extends AbstractTableAction {
		@SuppressWarnings("serial")
		public InsertRowBelowAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Below"), editor);
			// Ctrl+R inserts a row below. Ctrl+Shift+R, on DeleteRowAction, is the matching
			// delete.
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK));
		}

		@Override
		public void action(ActionEvent arg0) throws Exception {
			getModel(arg0).insertRowBelow(getEditor(arg0).getCaretPosition());
		}
	}

	/**
	 * InsertRowAboveAction inserts a new row above current row position
	 */
	public static class InsertRowAboveAction extends AbstractTableAction {
      @SuppressWarnings("serial")
		public InsertRowAboveAction(Editor editor) {
	      super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle").getString("Above"), editor);
      }

		@Override
      public void action(ActionEvent arg0) throws Exception {
			getModel(arg0).insertRowAbove(getEditor(arg0).getCaretPosition());
      }
	}

	/**
	 * DeleteRowAction deletes current row
	 */
	public static class DeleteRowAction extends AbstractTableAction {
		@SuppressWarnings("serial")
		public DeleteRowAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Delete_Row"), editor);
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/sc_deleterows.png")));
		}

		@Override
		public void action(ActionEvent arg0) throws Exception {
			getModel(arg0).deleteRow(getEditor(arg0).getCaretPosition());
		}
	}

	/**
	 * InsertColumnRightAction inserts a new column to the right on current
	 * column position
	 */
	public static class InsertColumnRightAction extends AbstractTableAction {
		@SuppressWarnings("serial")
		public InsertColumnRightAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Right"), editor);
			// Ctrl+L inserts a column to the right. Ctrl+Shift+L, on DeleteColumnAction, is the
			// matching delete.
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK));
		}

		@Override
		public void action(ActionEvent arg0) throws Exception {
			getModel(arg0).insertColumnRight(getEditor(arg0).getCaretPosition());
		}
	}

	/**
	 * InsertColumnLeftAction inserts a new column to the left on current column
	 * position
	 */
	public static class InsertColumnLeftAction extends AbstractTableAction {
      @SuppressWarnings("serial")
		public InsertColumnLeftAction(Editor editor) {
	      super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Left"), editor);
      }

		@Override
		public void action(ActionEvent arg0) throws Exception {
			getModel(arg0).insertColumnLeft(getEditor(arg0).getCaretPosition());
		}
	}

	/**
	 * DeleteColumnAction deletes current column
	 */
	public static class DeleteColumnAction extends AbstractTableAction {
		@SuppressWarnings("serial")
		public DeleteColumnAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Delete_Column"), editor);
			this.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_L, KeyEvent.CTRL_MASK|KeyEvent.SHIFT_MASK));
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/sc_deletecolumns.png")));
		}

		@Override
		public void action(ActionEvent arg0) throws Exception {
			getModel(arg0).deleteColumn(getEditor(arg0).getCaretPosition());
		}
	}

	/**
	 * TableDeletePrevCharAction deletes previous char in a Table JEditorPane
	 */
	public static class TableDeletePrevCharAction extends AbstractTableAction {
		/**
		 * The pane's normal backspace action. It is used whenever the caret is not at a cell
		 * start.
		 */
		Action defaultAction;

		public TableDeletePrevCharAction(Action defaultAction, Editor editor) {
			super("", editor);
			this.defaultAction = defaultAction;
		}

		public void action(ActionEvent arg0) throws Exception {
			TableModel model = getModel(arg0);
			JEditorPane pane = getEditor(arg0);
			int pos = pane.getCaretPosition();
			// At the start of a cell, backspace only moves the caret one position left. It deletes
			// nothing, so cells are never merged or removed. At offset 0 nothing happens.
			if (model.getStartOfCell(pos) == pos) {
				if (pos > 0) {
					pane.setCaretPosition(pos - 1);
				}
			} else {
				defaultAction.actionPerformed(arg0);
			}
		}
	}

	/**
	 * TableCaretUpAction sets caret to same column position when moving up in a
	 * Table
	 */
	public static class TableCaretUpAction extends AbstractTableAction {
		Action defaultAction;

		public TableCaretUpAction(Action defaultAction, Editor editor) {
			super("", editor);
			this.defaultAction = defaultAction;
		}

		/**
		 * The default up action is repeated until the caret has left its original visual line. If
		 * it lands in a table, it must also be in the same column as the start position. The loop
		 * ends when both hold, or when the caret can move no further.
		 */
		public void action(ActionEvent arg0) throws Exception {
			TableModel model = getModel(arg0);
			JEditorPane pane = getEditor(arg0);
			int pos = pane.getCaretPosition();
			Rectangle r = pane.getUI().modelToView(pane, pos);
			double y = r.getY();
			while (r.getY() == y
			      || (model.isTable(pane.getCaretPosition()) && !model.isSameColumn(pos, pane.getCaretPosition()))) {
				int before = pane.getCaretPosition();
				defaultAction.actionPerformed(arg0);
				if (pane.getCaretPosition() == before)
					break;
				r = pane.getUI().modelToView(pane, pane.getCaretPosition());
			}
		}
	}

	/**
	 * TableCaretDownAction sets caret to same column position when moving down
	 * in a Table
	 */
	public static class TableCaretDownAction extends AbstractTableAction {
		Action defaultAction;

		public TableCaretDownAction(Action defaultAction, Editor editor) {
			super("", editor);
			this.defaultAction = defaultAction;
		}

		/**
		 * Mirrors TableCaretUpAction, stepping with the default down action until the caret leaves
		 * its line and, inside a table, reaches the starting column.
		 */
		public void action(ActionEvent arg0) throws Exception {
			TableModel model = getModel(arg0);
			JEditorPane pane = getEditor(arg0);
			int pos = pane.getCaretPosition();
			Rectangle r = pane.getUI().modelToView(pane, pos);
			double y = r.getY();
			while (r.getY() == y
			      || (model.isTable(pane.getCaretPosition()) && !model.isSameColumn(pos, pane.getCaretPosition()))) {
				int before = pane.getCaretPosition();
				defaultAction.actionPerformed(arg0);
				if (pane.getCaretPosition() == before)
					break;
				r = pane.getUI().modelToView(pane, pane.getCaretPosition());
			}
		}
	}

	/**
	 * TableCaretEnterAction sets caret to same x position when ENTER key is
	 * hit in a table
	 */
	public static class TableCaretEnterAction extends AbstractTableAction {
		Action defaultAction;

		public TableCaretEnterAction(Action defaultAction, Editor editor) {
			super("", editor);
			this.defaultAction = defaultAction;
		}
		
		/**
		 * True when x lies between the left edge of the cell's first position and the right edge
		 * of its last. Example: a cell start at x=100 and an end at x=180 with width 0 accept any
		 * x from 100 to 180.
		 */
		protected boolean isInCell(JEditorPane pane, TableModel model, int cellPos, int x) throws BadLocationException, IOException {
			Range cellRange = model.getCurrentCellRange(cellPos);
			Rectangle rStart = pane.getUI().modelToView(pane, cellRange.getStartOffset());
			Rectangle rEnd = pane.getUI().modelToView(pane, cellRange.getEndOffset());
			return ( (x >= rStart.x) && (x <= rEnd.x + rEnd.width) );
		}

		public void action(ActionEvent arg0) throws Exception {
			TableModel model = getModel(arg0);
			JEditorPane pane = getEditor(arg0);
			pane.getCaretPosition();
			// The magic caret position holds the x the caret aims for across vertical moves. The
			// loop keeps applying the default action until the caret's cell covers that x, or until
			// the caret can move no further.
			Point magic = pane.getCaret().getMagicCaretPosition();
			while (!isInCell(pane, model, pane.getCaretPosition(), magic.x)) {
				int before = pane.getCaretPosition();
				defaultAction.actionPerformed(arg0);
				if (pane.getCaretPosition() == before)
					break;
			}
		}
		
	}
}
