/*
 * Groups document edits into undoable units and drives the undo and redo menu actions. Edits
 * reported by EditorUndoableEditListener go to the editor's EditorActionUndoManager. Between
 * startAction and endAction, that manager collects them in one CompoundEdit framed by two
 * CaretEdit snapshots of the selection. UndoAction and RedoAction call the manager and then
 * refresh each other's enabled state, so after either runs both match canUndo and canRedo.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.undo.AbstractUndoableEdit;
import javax.swing.undo.CannotRedoException;
import javax.swing.undo.CannotUndoException;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.Range;

public class UndoActions {

	/**
	 * Records the selection as it stands at construction and puts back that same selection on both
	 * undo and redo. A CompoundEdit undoes its parts in reverse order and redoes them in order. So
	 * on undo the snapshot from startAction is applied last, restoring the selection from before
	 * the action, and on redo the snapshot from endAction is applied last, restoring the selection
	 * from after it.
	 */
	static class CaretEdit extends AbstractUndoableEdit {
		Range range;
		JEditorPane pane;

		public CaretEdit(JEditorPane pane) {
			range = new Range(pane.getSelectionStart(), pane.getSelectionEnd());
			this.pane = pane;
		}

		public String getPresentationName() {
			return "CaretEdit";
		}

		public void redo() throws CannotRedoException {
			super.redo();
			if (pane != null) {
				pane.setSelectionStart(range.getStartOffset());
				pane.setSelectionEnd(range.getEndOffset());
			}
		}

		public void undo() throws CannotUndoException {
			super.undo();
			if (pane != null) {
				pane.setSelectionStart(range.getStartOffset());
				pane.setSelectionEnd(range.getEndOffset());
			}
		}
	}

	@SuppressWarnings("serial")
	public static class EditorActionUndoManager extends UndoManager {
		/**
		 * Non-null only between startAction and endAction; while it is set, addEdit routes every
		 * edit into it instead of into the history.
		 */
		CompoundEdit compoundEdit = null;
		Editor editor;

		public EditorActionUndoManager(Editor editor) {
			super();
			this.editor = editor;
		}

		/**
		 * Opens a new group for the edits of one action; the selection snapshot goes in first so
		 * that undoing the group restores it last.
		 */
		public void startAction(JEditorPane pane) {
			compoundEdit = new CompoundEdit();
			if (pane != null) {
				compoundEdit.addEdit(new CaretEdit(pane));
			}
		}

		/**
		 * Must follow startAction, since it closes compoundEdit and would fail if it were null;
		 * the finished group becomes a single history entry.
		 */
		public void endAction(JEditorPane pane) {
			if (pane != null) {
				compoundEdit.addEdit(new CaretEdit(pane));
			}
			compoundEdit.end();
			super.addEdit(compoundEdit);
			compoundEdit = null;
			editor.getUndoAction().updateUndoState();
			editor.getRedoAction().updateRedoState();
		}

		/**
		 * Returns the answer of whichever target took the edit, either the history or the open
		 * group.
		 */
		public boolean addEdit(UndoableEdit edit) {
			if (compoundEdit == null) {
				return super.addEdit(edit);
			} else {
				return compoundEdit.addEdit(edit);
			}
		}
	}

	@SuppressWarnings("serial")
	public static class UndoAction extends HTMLEditorKit.HTMLTextAction {
		Editor editor;

		public UndoAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Undo"));
			this.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_Z, KeyEvent.CTRL_MASK));
			this.putValue(AbstractAction.SMALL_ICON, new ImageIcon(getClass()
					.getResource(
							"/offset/nodes/client/editor/view/resources/sc_undo.png")));
			this.editor = editor;
		}

		/**
		 * A failed undo is only printed; both actions are refreshed either way so their enabled
		 * state matches the manager.
		 */
		public void actionPerformed(ActionEvent e) {
			try {
				editor.getUndoManager().undo();
			} catch (CannotUndoException ex) {
				ex.printStackTrace();
			}
			updateUndoState();
			editor.getRedoAction().updateRedoState();
		}

		public void updateUndoState() {
			editor.getUndoManager().canUndo();
			setEnabled(editor.getUndoManager().canUndo());
		}
	}

	@SuppressWarnings("serial")
	public static class RedoAction extends HTMLEditorKit.HTMLTextAction {
		Editor editor;

		public RedoAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Redo"));
			// Starts disabled because a fresh history has nothing to redo.
			this.setEnabled(false);
			this.putValue(AbstractAction.ACCELERATOR_KEY, KeyStroke
					.getKeyStroke(KeyEvent.VK_Y, KeyEvent.CTRL_MASK));
			this.putValue(AbstractAction.SMALL_ICON, new ImageIcon(getClass()
					.getResource(
							"/offset/nodes/client/editor/view/resources/sc_redo.png")));
			this.editor = editor;
		}

		public void actionPerformed(ActionEvent e) {
			try {
				editor.getUndoManager().redo();
			} catch (CannotRedoException ex) {
				ex.printStackTrace();
			}
			updateRedoState();
			editor.getUndoAction().updateUndoState();
		}

		public void updateRedoState() {
			setEnabled(editor.getUndoManager().canRedo());
		}
	}

	public static class EditorUndoableEditListener implements
			UndoableEditListener {
		Editor editor;

		/**
		 * Clears any history and refreshes both actions, so the editor's undo manager and both
		 * actions must already exist when this listener is built.
		 */
		public EditorUndoableEditListener(Editor editor) {
			editor.getUndoManager().discardAllEdits();
			editor.getUndoAction().updateUndoState();
			editor.getRedoAction().updateRedoState();
			this.editor = editor;
		}

		/**
		 * Goes through the manager's addEdit, so an edit made while an action's group is open
		 * joins that group.
		 */
		public void undoableEditHappened(UndoableEditEvent uee) {
			editor.getUndoManager().addEdit(uee.getEdit());
			editor.getUndoAction().updateUndoState();
			editor.getRedoAction().updateRedoState();
		}

		public void reset() {
			editor.getUndoManager().discardAllEdits();
			editor.getUndoAction().updateUndoState();
			editor.getRedoAction().updateRedoState();
		}
	}

}
