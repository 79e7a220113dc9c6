/*
 * Builds the Swing actions behind editor keys such as Enter, Tab, Shift-Tab, Backspace and the
 * arrow keys, and sends each keystroke to list, table or paragraph handling depending on where the
 * caret sits. When no structure matches, the action falls back to the kit's original action, which
 * the caller stores beforehand through the static setters. Every action extends
 * AbstractEditorAction. Its actionPerformed wraps the subclass's action(e) in one undo-manager
 * step and afterwards returns focus to the pane. The base class also offers helpers that locate
 * the pane, document and kit for an event, restore caret and selection, scroll to an offset, and
 * derive a base URL from the editor's properties.
 */
package offset.nodes.client.editor.controller;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.KeyStroke;
import javax.swing.text.BadLocationException;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.ListModel;
import offset.nodes.client.editor.model.ParagraphModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.model.TableModel;

public abstract class EditorActions {

	/**
	 * Static slots shared by all actions, holding the kit's original actions. They stay null until
	 * the matching setter runs, and several constructors copy them, so the setters must be called
	 * before those actions are built.
	 */
	protected static Action defaultInsertTabAction = null;
	protected static Action defaultInsertBreakAction = null;
	protected static Action defaultDeletePreviousAction = null;
	protected static Action defaultCaretUpAction = null;
	protected static Action defaultCaretDownAction = null;
	protected static Action defaultCaretLeftAction = null;
	protected static Action defaultCaretRightAction = null;

	/**
	 * Abstract action superclass
	 *
	 */
	public static abstract class AbstractEditorAction extends HTMLEditorKit.HTMLTextAction {

		/**
		 * The application Editor, which is not the same as the JEditorPane that the inherited
		 * getEditor(ActionEvent) returns.
		 */
		Editor editor;

		/**
		 * Loaded once when the class initializes. If the bundle is missing, the class fails to
		 * load with a MissingResourceException.
		 */
		protected static ResourceBundle localizer = ResourceBundle.getBundle(
				"offset/nodes/client/editor/view/resources/EditorBundle");

		public AbstractEditorAction(String name, Editor editor) {
			super(name);
			this.editor = editor;
			putValue(Action.NAME, name);
			putValue(Action.SHORT_DESCRIPTION, name);
		}

		public void setIcon(ImageIcon icon) {
			putValue(Action.SMALL_ICON, icon);
		}

		public void setName(String name) {
			putValue(Action.NAME, name);
		}

		public void setAccelerator(KeyStroke keystroke) {
			putValue(Action.ACCELERATOR_KEY, keystroke);
		}

		public Editor getEditor() {
			return editor;
		}

		/**
		 * Uses Swing's StyledTextAction lookup, which picks the JEditorPane that sent the event
		 * or, failing that, the focused text component, and may return null.
		 */
		public JEditorPane getEditorPane(ActionEvent ae) {
			return getEditor(ae);
		}

		public EditorDocument getDocument(ActionEvent ae) {
			// The cast needs the pane's document to be an EditorDocument, otherwise a
			// ClassCastException is thrown.
			JEditorPane editor = getEditorPane(ae);
			return (EditorDocument) editor.getDocument();
		}

		public HTMLEditorKit getEditorKit(ActionEvent ae) {
			JEditorPane editor = getEditorPane(ae);
			return (HTMLEditorKit) editor.getEditorKit();
		}

		public DocumentContext getDocumentContext(ActionEvent ae) {
			// Builds a fresh context on every call, so each model built from it sees the document
			// as it is at that moment.
			return new DocumentContext(getEditorPane(ae));
		}

		public DocumentContext getDocumentContext() {
			// Uses the Editor's browser pane rather than an event, for callers that have no
			// ActionEvent.
			return new DocumentContext(getEditor().getBrowserPane());
		}

		/**
		 * Re-establishs the caret.
		 * @param ae
		 */
		public void refreshCaret(ActionEvent ae) {
			// setCaretPosition sets both dot and mark, so the selection getters read afterwards
			// return the caret offset and any selection collapses onto the caret before focus is
			// taken back.
			JEditorPane editor = getEditorPane(ae);
			editor.setCaretPosition(editor.getCaretPosition());
			editor.setSelectionStart(editor.getSelectionStart());
			editor.setSelectionEnd(editor.getSelectionEnd());
			editor.grabFocus();
		}

		/**
		 * Re-establishs the caret.
		 * @param ed
		 * @param range
		 */
		public void refreshCaret(Editor ed, Range range) {
			JEditorPane editor = ed.getBrowserPane();
			// Puts the caret at the range start and then selects from start to end. A range of
			// 10..25, for example, leaves characters 10 to 24 selected.
			editor.setCaretPosition(range.getStartOffset());
			editor.setSelectionStart(range.getStartOffset());
			editor.setSelectionEnd(range.getEndOffset());
			editor.grabFocus();
		}

		public void scrollToDocumentPosition(JEditorPane pane, int pos) throws BadLocationException {
			// modelToView returns null when the pane has no layout yet, and in that case nothing
			// is scrolled.
			Rectangle r = pane.modelToView(pos);
			if (r != null) {
				// A caret rectangle usually has width 0, and giving it width 1 lets the
				// containment test and the scroll treat it as a real area.
				if (r.width == 0) {
					r.width = 1;
				}
				Rectangle vis = pane.getVisibleRect();
				// skip scroll if position is already visible
				if (vis.contains(r)) {
					return;
				}
				// A target as tall as the viewport only fits when its top lines up with the top of
				// the view, so pos ends up on the first visible row. With pos at y=900 and a
				// 300-pixel view, the view shows 900 to 1200.
				r.height = vis.height;
				pane.scrollRectToVisible(r);
			}
		}

		/**
		 * Re-establishs the caret.
		 * @param ae
		 * @param range
		 */
		public void refreshCaret(ActionEvent ae, Range range) {
			JEditorPane editor = getEditorPane(ae);
			editor.setCaretPosition(range.getStartOffset());
			editor.setSelectionStart(range.getStartOffset());
			editor.setSelectionEnd(range.getEndOffset());
			editor.grabFocus();
		}




		/**
		 * This is the method which is executed on the action.
		 * @param e
		 * @throws Exception
		 */
		public abstract void action(ActionEvent e) throws Exception;

		/**
		 * Each action runs between startAction and endAction on the undo manager, so its edits are
		 * grouped as one undo step. If action throws, endAction still runs, grabFocus is skipped
		 * and the exception is only printed.
		 */
		@Override
		public void	actionPerformed(ActionEvent e) {
			try {
				JEditorPane pane = getEditorPane(e);
				getEditor().getUndoManager().startAction(pane);
				try {
					action(e);
				}
				finally {
					getEditor().getUndoManager().endAction(pane);
				}
				grabFocus(pane);
			}
			catch (Exception ex) {
				ex.printStackTrace();
			}
		}

		/**
		 * Sets the focus explicitly on the given pane.
		 * @param pane
		 */
		public void grabFocus(JEditorPane pane) {
			if (pane != null) {
				pane.grabFocus();
			}
		}

		protected URL getContext() throws MalformedURLException {
			// Reads documentUrl, which must be a well-formed URL, and an optional documentPath
			// suffix from the editor's properties.
			String document = (String)editor.getProperties().get("documentUrl");
			String documentPath = (String)editor.getProperties().get("documentPath");
			URL context = new URL(document);
			String path = null;
			if (documentPath != null&& documentPath.length()>0) {
				path = context.getPath().substring(0, context.getPath().indexOf(documentPath));
			}
			else {
				path = context.getPath();
			}
			// Rebuilds the URL from protocol, host, port and path only, so any query or fragment
			// is dropped. A port of -1 keeps the protocol default.
			context = new URL(context.getProtocol(),
					context.getHost(), context.getPort(), path);			
			return context;
		}
	}

	public static class InsertBreakAction extends AbstractEditorAction {
		ListActions.ListInsertBreakAction listInsertBreakAction;
		Action defaultAction = null;

		public InsertBreakAction(Editor editor) {
			super("editor-insert-break", editor);
			listInsertBreakAction = new ListActions.ListInsertBreakAction(editor);
			// Copied once at construction, so a later setDefaultInsertBreakAction call does not
			// affect instances that already exist.
			defaultAction = defaultInsertBreakAction;
		}
		
		// true if the element selected in the structure tree is an XML element
		protected boolean isEmptyDataElement(int pos) {
			// Needs a non-null selection path in the structure tree, and the last node's user
			// object must be an Element.
			DefaultMutableTreeNode selected = (DefaultMutableTreeNode)getEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			Element e = (Element)selected.getUserObject();
			if (e instanceof StructureTree.XMLElement) {
				return true;
			}
			return false;
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			ListModel listModel = new ListModel(getDocumentContext(e));
			ParagraphModel paragraphModel = new ParagraphModel(getDocumentContext(e));
			int pos = getEditorPane(e).getCaretPosition();

			// Checks happen in order: end of a heading, then list item, then the default newline.
			// Only the first match runs.
			if (paragraphModel.isEndOfHeading(pos)) {
				paragraphModel.addParagraphAfterHeading(pos);
				// Places the caret at pos+1 after the paragraph is added, so with the caret at 57
				// it moves to 58.
				getEditorPane(e).setCaretPosition(pos+1);
				return;
			}
			else if (listModel.isListItem(pos)) {
				listInsertBreakAction.action(e);
				return;
			}
			if (defaultAction != null) {
				defaultAction.actionPerformed(e);
			}
		}
	}

	/**
	 * Action for TAB
	 *
	 */
	public static class TabAction extends AbstractEditorAction {

		/**
		 * Static fields, so each new TabAction replaces the list action and fallback used by every
		 * instance. tableTabAction belongs to each instance.
		 */
		static ListActions.ListTabAction listTabAction = null;
		TableActions.TableTabAction tableTabAction;
		static Action defaultAction = null;

		public TabAction(Editor editor) {
			super(localizer.getString("tab"), editor);
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_incrementindent.png")));
			defaultAction = defaultInsertTabAction;
			listTabAction = new ListActions.ListTabAction(defaultAction, editor);
			tableTabAction = new TableActions.TableTabAction(editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			ListModel listModel = new ListModel(getDocumentContext(e));
			TableModel tableModel = new TableModel(getDocumentContext(e));
			int pos = getEditorPane(e).getCaretPosition();

			// The list test comes before the table test, so a list item inside a table cell gets
			// list indentation instead of moving between cells.
			if (listModel.isListItem(pos)) {
				listTabAction.action(e);
				return;
			}
			else if (tableModel.isTable(pos)) {
				tableTabAction.action(e);
				return;
			}
			else if (defaultAction != null) {
				defaultAction.actionPerformed(e);
			}
		}
	}

	/**
	 * Action for back tab
	 *
	 */
	public static class BackTabAction extends AbstractEditorAction {

		ListActions.ListBackTabAction listBackTabAction;
		TableActions.TableBackTabAction tableBackTabAction;

		public BackTabAction(Editor editor) {
			super(localizer.getString("backTab"), editor);
			setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_decrementindent.png")));
			listBackTabAction = new ListActions.ListBackTabAction(editor);
			tableBackTabAction = new TableActions.TableBackTabAction(editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			ListModel listModel = new ListModel(getDocumentContext(e));
			TableModel tableModel = new TableModel(getDocumentContext(e));
			int pos = getEditorPane(e).getCaretPosition();

			// There is no fallback, so outside lists and tables the key does nothing.
			if (listModel.isListItem(pos)) {
				listBackTabAction.action(e);
				return;
			}
			else if (tableModel.isTable(pos)) {
				tableBackTabAction.action(e);
				return;
			}
		}
	}

	public static class CaretLeftAction extends AbstractEditorAction {


		public CaretLeftAction(Editor editor) {
			super("", editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			// Reads the static default when the key is pressed, so setDefaultCaretLeftAction must
			// have been called before the first key press. The user caret event fires after the
			// move.
			defaultCaretLeftAction.actionPerformed(e);
			getEditor().fireUserCaretEvent();
		}
	}

	public static class CaretRightAction extends AbstractEditorAction {


		public CaretRightAction(Editor editor) {
			super("", editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			// As with the left caret, setDefaultCaretRightAction must have been called first, and
			// the event fires after the caret moves.
			defaultCaretRightAction.actionPerformed(e);
			getEditor().fireUserCaretEvent();
		}
	}

	public static class CaretUpAction extends AbstractEditorAction {

		/**
		 * Static, and rebuilt by each constructor around whatever defaultCaretUpAction holds at
		 * that moment.
		 */
		static TableActions.TableCaretUpAction tableCaretUpAction = null;
		static TableActions.TableCaretEnterAction tableCaretEnterAction = null;

		public CaretUpAction(Editor editor) {
			super("", editor);
			tableCaretUpAction = new TableActions.TableCaretUpAction(defaultCaretUpAction, editor);
			tableCaretEnterAction = new TableActions.TableCaretEnterAction(defaultCaretUpAction, editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			TableModel tableModel = new TableModel(getDocumentContext(e));
			int pos = getEditorPane(e).getCaretPosition();

			if (tableModel.isTable(pos)) {
				// The early return skips fireUserCaretEvent for moves that stay inside a table.
				tableCaretUpAction.action(e);
				return;
			}

			defaultCaretUpAction.actionPerformed(e);

			// Checks again after the default move. If the caret has just arrived in a table, the
			// enter handler runs before the caret event fires.
			if (tableModel.isTable(getEditorPane(e).getCaretPosition())) {
				tableCaretEnterAction.action(e);
			}
			getEditor().fireUserCaretEvent();
		}
	}

	public static class CaretDownAction extends AbstractEditorAction {

		/**
		 * Static, and replaced on each construction with the current defaultCaretDownAction.
		 */
		static TableActions.TableCaretDownAction tableCaretDownAction = null;
		static TableActions.TableCaretEnterAction tableCaretEnterAction = null;

		public CaretDownAction(Editor editor) {
			super("", editor);
			tableCaretDownAction = new TableActions.TableCaretDownAction(defaultCaretDownAction, editor);
			tableCaretEnterAction = new TableActions.TableCaretEnterAction(defaultCaretDownAction, editor);

		}

		@Override
		public void action(ActionEvent e) throws Exception {
			TableModel tableModel = new TableModel(getDocumentContext(e));
			int pos = getEditorPane(e).getCaretPosition();

			if (tableModel.isTable(pos)) {
				// Moves within a table are handled by the table action and return without firing
				// the user caret event.
				tableCaretDownAction.action(e);
				return;
			}

			defaultCaretDownAction.actionPerformed(e);
			// Catches a caret that the default move carried into a table.
			if (tableModel.isTable(getEditorPane(e).getCaretPosition())) {
				tableCaretEnterAction.action(e);
			}
			getEditor().fireUserCaretEvent();
		}
	}

	/**
	 * Delete prev char action, with handlers for lists and tables.
	 * 
	 */
	public static class DeletePrevCharAction extends AbstractEditorAction {
		ListActions.ListDeletePrevCharAction listDeletePrevCharAction = null;
		TableActions.TableDeletePrevCharAction tableDeletePrevCharAction = null;
		Action defaultAction = null;

		public DeletePrevCharAction(Editor editor) {
			super("editor-delete-previous", editor);
			// Copied at construction, and the same fallback is passed to the list and table
			// handlers.
			defaultAction = defaultDeletePreviousAction;
			listDeletePrevCharAction = new ListActions.ListDeletePrevCharAction(defaultAction, editor);
			tableDeletePrevCharAction = new TableActions.TableDeletePrevCharAction(defaultAction, editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			ListModel listModel = new ListModel(getDocumentContext(e));
			TableModel tableModel = new TableModel(getDocumentContext(e));
			ParagraphModel paragraphModel = new ParagraphModel(getDocumentContext(e));
			int pos = getEditorPane(e).getCaretPosition();

			// When the caret begins a paragraph directly after a list, Backspace merges the
			// paragraph into the list. For example, at pos 40 with offset 39 inside a list, the
			// merge runs and the caret goes back to 40.
			if (paragraphModel.isStartOfParagraph(getEditorPane(e).getCaretPosition())
					&& listModel.isList((pos-1))) {
				listModel.mergeParagraphWithList(pos);
				getEditorPane(e).setCaretPosition(pos);
				return;
			}
			else if (listModel.isListItem(pos)) {
				listDeletePrevCharAction.action(e);
				return;
			}
			else if (tableModel.isTable(pos)) {
				tableDeletePrevCharAction.action(e);
				return;
			}
			else if (defaultAction != null) {
				defaultAction.actionPerformed(e);
			}

		}
	}

	/**
	 * Null action
	 */

	public static class NullAction extends AbstractEditorAction {

		/**
		 * Even with an empty body, an invocation still goes through actionPerformed, so it opens
		 * and closes an undo step and grabs focus.
		 */
		public NullAction(Editor editor) {
			super("null-action", editor);
		}

		@Override
		public void action(ActionEvent e) {
		}
	}

	/**
	 * Setter for default tab action.
	 * @param _defaultInsertTabAction
	 */
	public static void setDefaultInsertTabAction(Action _defaultInsertTabAction) {
		defaultInsertTabAction = _defaultInsertTabAction;
	}


	/**
	 * Has to run before an InsertBreakAction is constructed, because that constructor copies the
	 * value.
	 */
	public static void setDefaultInsertBreakAction(Action _defaultInsertBreakAction) {
		defaultInsertBreakAction = _defaultInsertBreakAction;
	}


	/**
	 * Has to run before DeletePrevCharAction is constructed, since the action and its list and
	 * table handlers keep the value from that moment.
	 */
	public static void setDefaultDeletePreviousAction(Action _defaultDeletePreviousAction) {
		defaultDeletePreviousAction = _defaultDeletePreviousAction;
	}

	/**
	 * Getter for default caret down action
	 * @return
	 */
	public static Action getDefaultCaretDownAction() {
		return defaultCaretDownAction;
	}

	/**
	 * CaretDownAction reads this value live for its own default move, while its table handlers
	 * keep the value captured when they were constructed.
	 */
	public static void setDefaultCaretDownAction(Action defaultCaretDownAction) {
		EditorActions.defaultCaretDownAction = defaultCaretDownAction;
	}

	public static Action getDefaultCaretUpAction() {
		return defaultCaretUpAction;
	}

	/**
	 * Same as caret down: read live by CaretUpAction.action, but captured by its table handlers at
	 * construction.
	 */
	public static void setDefaultCaretUpAction(Action defaultCaretUpAction) {
		EditorActions.defaultCaretUpAction = defaultCaretUpAction;
	}

	public static Action getDefaultCaretLeftAction() {
		return defaultCaretLeftAction;
	}

	/**
	 * Read each time CaretLeftAction runs, so changing it takes effect on the next key press.
	 */
	public static void setDefaultCaretLeftAction(Action defaultCaretLeftAction) {
		EditorActions.defaultCaretLeftAction = defaultCaretLeftAction;
	}

	public static Action getDefaultCaretRightAction() {
		return defaultCaretRightAction;
	}

	/**
	 * Read each time CaretRightAction runs, so changing it takes effect on the next key press.
	 */
	public static void setDefaultCaretRightAction(Action defaultCaretRightAction) {
		EditorActions.defaultCaretRightAction = defaultCaretRightAction;
	}


}
