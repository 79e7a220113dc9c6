/*
 * Switches the editor's main panel between the rendered "browser" card and the "source" card, and
 * switches the tree panel between the "headings" and "structure" cards. Going to source
 * regenerates the source text from the browser pane's HTML document. Going back reloads the
 * browser pane from the source text only in debug mode. SelectElementAction maps a node selected
 * in a tree back to the document element it holds and selects that element's text in a pane.
 */
package offset.nodes.client.editor.controller;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JEditorPane;
import javax.swing.JTree;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Element;
import javax.swing.text.html.HTMLDocument;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.editor.view.StyledDocumentWriter;
import offset.nodes.client.editor.view.StyledHTMLWriter;

/**
 * All action for view handling
 */
public class ViewActions {

	/**
	 * Abstract Action Class for view handling
	 */
	public static abstract class AbstractViewAction extends
	      EditorActions.AbstractEditorAction {
		public AbstractViewAction(String name, Editor editor) {
			super(name, editor);
		}
	}

	/**
	 * SourceViewAction switches to source view
	 */
	public static class SourceViewAction extends AbstractViewAction {
		boolean isBrowser = true;

		public SourceViewAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Source"), editor);
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/sc_htmlview.png")));

		}

		protected void setupBrowserPane() {
			getEditor().getBrowserPane().getDocument().addUndoableEditListener(
			      editor.getUndoableEditListener());
			getEditor().getHeading().update();
			getEditor().getStructure().update();
		}

		public void action(ActionEvent e) {
			try {
				// The source document is emptied first so the writer's output replaces the
				// previous source text instead of being added to it.
				getEditor().getSourcePane().getDocument().remove(0,
				      getEditor().getSourcePane().getDocument().getLength());
				// Writes the browser pane's HTMLDocument as styled source text into the source
				// pane's document; the casts require a DefaultStyledDocument and an HTMLDocument,
				// and a mismatch ends in the catch below.
				StyledHTMLWriter writer = new StyledHTMLWriter(
				      new StyledDocumentWriter(
				            (DefaultStyledDocument) getEditor().getSourcePane()
				                  .getDocument()), (HTMLDocument) getEditor()
				            .getBrowserPane().getDocument());
				writer.write();
				getEditor().getSourcePane().setCaretPosition(0);
				getEditor().getSourcePane().grabFocus();
				((CardLayout) getEditor().getMainPanel().getLayout()).show(
				      getEditor().getMainPanel(), "source");
				isBrowser = false;
			} catch (Exception ex) {
				// An error is only printed, and the card switch after it is then skipped, so the
				// view stays as it was.
				ex.printStackTrace();
			}
		}
	}

	/**
	 * EditorViewAction switches to editor view
	 */
	public static class EditorViewAction extends AbstractViewAction {
		boolean isBrowser = true;

		public EditorViewAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("Editor"), editor);
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/editor.png")));

		}

		protected void setupBrowserPane() {
			getEditor().getBrowserPane().getDocument().addUndoableEditListener(
			      editor.getUndoableEditListener());
			getEditor().getHeading().update();
			getEditor().getStructure().update();
		}

		public void action(ActionEvent e) {
			try {
				// Only in debug mode is the source text loaded back into the browser pane;
				// otherwise the browser card is shown with its document unchanged.
				if (getEditor().isDebug()) {
					getEditor().getBrowserPane().setText(
					      getEditor().getSourcePane().getText());
					// After the reload, this attaches the editor's undo listener to the browser
					// pane's document and refreshes the heading and structure views from the new
					// content.
					setupBrowserPane();
					getEditor().getBrowserPane().setCaretPosition(0);
				}
				getEditor().getBrowserPane().grabFocus();
				((CardLayout) getEditor().getMainPanel().getLayout()).show(
				      getEditor().getMainPanel(), "browser");
				isBrowser = true;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
	}

	/**
	 * HeadingViewAction switches to heading view
	 */
	public static class HeadingViewAction extends AbstractViewAction {
		public HeadingViewAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("view.headings"), editor);
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/sc_heading_1.png")));
		}

		/**
		 * CardLayout shows the card added under "headings"; an unknown name would leave the panel
		 * unchanged.
		 */
		public void action(ActionEvent e) {
			((CardLayout) getEditor().getTreePanel().getLayout()).show(
			      getEditor().getTreePanel(), "headings");
		}
	}

	/**
	 * StructureViewAction switches to structure view
	 */
	public static class StructureViewAction extends AbstractViewAction {
		PopupTree.NodePopup[] nodePopups;

		public StructureViewAction(Editor editor) {
			super(ResourceBundle.getBundle(
					"offset/nodes/client/editor/view/resources/EditorBundle")
					.getString("view.structure"), editor);
			this.setIcon(new ImageIcon(getClass().getResource(
					"/offset/nodes/client/editor/view/resources/sc_structure.png")));
		}

		public void action(ActionEvent e) {
			// The structure tree is placed in its scroll pane's viewport before the "structure"
			// card is shown.
			getEditor().getStructureScroll()
			      .setViewportView(getEditor().getStructureTree());
			((CardLayout) getEditor().getTreePanel().getLayout()).show(
			      getEditor().getTreePanel(), "structure");
		}
	}

	/**
	 * SelectElementAction is used for selection of a corresponding node in a
	 * structure or headings tree
	 */
	public static class SelectElementAction extends
	      EditorActions.AbstractEditorAction {
		JEditorPane pane;
		JTree tree;

		public SelectElementAction(JEditorPane pane, JTree tree, Editor editor) {
			super("", editor);
			this.pane = pane;
			this.tree = tree;
		}

		/**
		 * Does nothing when the tree has no selection; otherwise the selected node's user object
		 * must be an Element, and a different object type fails the cast.
		 */
		protected void selectNode() {
			if (tree.getSelectionPath() == null)
				return;
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) tree
			      .getSelectionPath().getLastPathComponent();
			Element element = (Element) node.getUserObject();
			try {
				scrollToDocumentPosition(pane, element.getStartOffset());
				pane.setSelectionStart(element.getStartOffset());
				// The end is one short of the element's end offset, so an element spanning 10 to
				// 25 selects 10 to 24 and leaves out its last character.
				pane.setSelectionEnd(element.getEndOffset() - 1);
				pane.grabFocus();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public void action(ActionEvent e) throws Exception {
			selectNode();
		}
	}

}
