/*
 * Swing actions that change paragraph formatting and the element structure of the editor's
 * document, each delegating the actual edit to a ParagraphModel. Selection actions read the text
 * selection as a Range, pass it to a model built from the event's document context, and then call
 * refreshCaret with that same range. Tree actions read the selected node of the heading tree or
 * the structure tree and pass its user object, a Heading's element or an Element, to a model built
 * from the action's own editor. Two static factory methods group the tree actions into popup
 * menus. All labels are read from keys in the EditorBundle resource bundle.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.util.HashSet;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.KeyStroke;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.ParagraphModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.view.Heading;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.editor.view.StyleClassDialog;

/**
 * Holds no state of its own. It only groups the nested action classes and the two popup factory
 * methods, and each of those takes the Editor it works on as a parameter.
 */
public class ParagraphActions {
	
	//-----------------------------------------------------------------------------
	// Abstract Super Classes
	//-----------------------------------------------------------------------------
	
	/**
	 * abstract super class for all paragraph actions
	 * 
	 */
	public static abstract class AbstractParagraphAction extends EditorActions.AbstractEditorAction{

		/**
		 * The localized label becomes the action name. The editor is kept by the superclass and is
		 * later reached through getEditor() or the editor field.
		 */
		public AbstractParagraphAction(String name, Editor editor) {
			super(name, editor);
		}
		
		/**
		 * A new model is built on every call, so it always reflects the document as it is at that
		 * moment. The context comes from the superclass's reading of the event, so the edit lands
		 * in the document the event came from.
		 */
		protected ParagraphModel getModel(ActionEvent ae){
			return new ParagraphModel(getDocumentContext(ae));
		}
		
		/**
		 * The context is built from getEditor()'s browser pane, not from an event. The tree
		 * actions use this form because they start from popup items and act on the action's own
		 * editor.
		 */
		protected ParagraphModel getModel(Editor editor){
			return new ParagraphModel(new DocumentContext(getEditor().getBrowserPane()));
		}
		
	} // end abstract class AbstractParagraphAction
	
	//-----------------------------------------------------------------------------
	// Editor Actions
	//-----------------------------------------------------------------------------
	
	public static class InsertHeading1Action extends AbstractParagraphAction{

		public InsertHeading1Action(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Heading_1"), editor);
			// Ctrl+1 through Ctrl+6 map to heading levels 1 through 6 in the matching classes
			// below.
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_1, InputEvent.CTRL_MASK));
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/sc_heading_1.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			// When nothing is selected, start and end are both the caret position, so the range is
			// empty and the model decides which paragraph around the caret is affected.
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			// The number is the heading level. The other heading actions differ only in this
			// value, their label key, their accelerator and, for levels 1 and 2, their icon.
			getModel(e).setHeading(range, 1);
			// The same range is handed back after the edit so the caret and selection can be
			// restored over text whose element structure has just changed.
			refreshCaret(e, range);
		}
		
	} // end class InsertHeading1Action
	
	public static class InsertHeading2Action extends AbstractParagraphAction{

		public InsertHeading2Action(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Heading_2"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_2, InputEvent.CTRL_MASK));
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/sc_heading_2.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			getModel(e).setHeading(range, 2);
			refreshCaret(e, range);
		}
		
	} // end class InsertHeading2Action
	
	public static class InsertHeading3Action extends AbstractParagraphAction{

		public InsertHeading3Action(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Heading_3"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_3, InputEvent.CTRL_MASK));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			getModel(e).setHeading(range, 3);
			refreshCaret(e, range);
		}
		
	} // end class InsertHeading3Action
	
	public static class InsertHeading4Action extends AbstractParagraphAction{

		public InsertHeading4Action(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Heading_4"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_4, InputEvent.CTRL_MASK));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			getModel(e).setHeading(range, 4);
			refreshCaret(e, range);
		}	
	} // end class InsertHeading4Action
	
	public static class InsertHeading5Action extends AbstractParagraphAction{

		public InsertHeading5Action(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Heading_5"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_5, InputEvent.CTRL_MASK));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			getModel(e).setHeading(range, 5);
			refreshCaret(e, range);
		}	
	} // end class InsertHeading5Action
	
	public static class InsertHeading6Action extends AbstractParagraphAction{

		public InsertHeading6Action(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Heading_6"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_6, InputEvent.CTRL_MASK));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			getModel(e).setHeading(range, 6);
			refreshCaret(e, range);
		}
		
	} // end class InsertHeading6Action
	
	public static class InsertStandardAction extends AbstractParagraphAction{

		public InsertStandardAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("Standard"), editor);
			// The masks are separate bits, so adding them equals OR-ing them: CTRL_MASK 2 plus
			// SHIFT_MASK 1 gives 3, which is Ctrl+Shift+N.
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			// "p" is the tag name for an ordinary paragraph. InsertCodeAction passes "pre" through
			// the same call.
			getModel(e).setParagraph(range, "p");
			refreshCaret(e, range);
		}
		
	} // end class InsertStandardAction
	
	public static class InsertCodeAction extends AbstractParagraphAction{

		public InsertCodeAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("codeParagraph"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_C, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/sc_code.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
			// Same flow as the standard paragraph action, but with the preformatted "pre" tag and
			// a Ctrl+Shift+C accelerator.
			getModel(e).setParagraph(range, "pre");
			refreshCaret(e, range);
		}
		
	} // end class InsertCodeAction
	
	public static class AddStyleAction extends AbstractParagraphAction
	{
		public AddStyleAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("addStyle"), editor);
			setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, InputEvent.CTRL_MASK + InputEvent.SHIFT_MASK));
		}

		@Override
		public void action(ActionEvent e) throws Exception
		{
			// The dialog gets the style information from the document of the editor field. The
			// range below, however, is read from the event's editor.
			StyleClassDialog dialog = new StyleClassDialog(null, true, (EditorDocument)editor.getBrowserPane().getDocument());
			dialog.setVisible(true);
	
			// The return status is read right after setVisible, which relies on the dialog
			// blocking until it is closed. Any outcome other than RET_OK leaves the document
			// untouched.
			if(dialog.getReturnStatus() == StyleClassDialog.RET_OK)
			{
				Range range = new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd());
				// The selected class name and the isClassStyle flag are passed together, so the
				// model can tell whether to apply the name as a class style.
				getModel(e).setStyle(range, dialog.getSelectedStyleClassName(), dialog.isClassStyle());
				refreshCaret(e, range);
			}
		}
		
	} // end class AddStyleAction
	
	//-----------------------------------------------------------------------------
	// methods to assemble node popup from the various node actions
	//-----------------------------------------------------------------------------
	
	/**
	 * returns an array of popups which can be used in the popup menu of a heading
	 * 
	 * @param editor
	 */
	public static PopupTree.NodePopup[] getParagraphHeadingPopups(Editor editor){
		// Builds one popup with three item groups: the heading level item; move up and move down;
		// and right and left indent. New action instances are created on every call, all bound to
		// the given editor.
		return new PopupTree.NodePopup[]{
				new PopupTree.ItemGroupsPopup(new PopupTree.ItemGroup[]{
						new PopupTree.ItemGroup(new PopupTree.PopupItem[]{
								new PopupTree.UnconditionalPopupItem(editor, new HeadingLevelAction(editor))
							}),
						new PopupTree.ItemGroup(new PopupTree.PopupItem[]{
								new PopupTree.UnconditionalPopupItem(editor, new HeadingUpAction(editor)),
								new PopupTree.UnconditionalPopupItem(editor, new HeadingDownAction(editor))
							}),
						new PopupTree.ItemGroup(new PopupTree.PopupItem[]{
								new PopupTree.UnconditionalPopupItem(editor, new HeadingRightIndentAction(editor)),
								new PopupTree.UnconditionalPopupItem(editor, new HeadingLeftIndentAction(editor))
							})
					})
			};
	}
	
	/**
	 * return an array of popups which can be used in the popup menu (within the structure tree) of a document node
	 * 
	 * @param editor
	 */
	public static PopupTree.NodePopup[] getParagraphStructurePopups(Editor editor){
		// Builds one popup with two item groups. The first holds insert before, add after, remove
		// and wrap in a div. The second holds add style and remove style. All of them act on the
		// structure tree selection.
		return new PopupTree.NodePopup[]{
				new PopupTree.ItemGroupsPopup(new PopupTree.ItemGroup[]{
						new PopupTree.ItemGroup(new PopupTree.PopupItem[]{
								new PopupTree.UnconditionalPopupItem(editor, new InsertParagraphAction(editor)),
								new PopupTree.UnconditionalPopupItem(editor, new AddParagraphAction(editor)),
								new PopupTree.UnconditionalPopupItem(editor, new RemoveElementAction(editor)),
								new PopupTree.UnconditionalPopupItem(editor, new CreateDivAction(editor))
							}),
						new PopupTree.ItemGroup(new PopupTree.PopupItem[]{
								new PopupTree.UnconditionalPopupItem(editor, new AddStyleToElementAction(editor)),
								new PopupTree.UnconditionalPopupItem(editor, new RemoveStyleFromElementAction(editor))
							})
					})
			};
	}
	
	//-----------------------------------------------------------------------------
	// tree heading actions
	//-----------------------------------------------------------------------------
	
	/**
	 * TODO: not yet implemented
	 * 
	 */
	public static class HeadingLevelAction extends AbstractParagraphAction{
		
		public HeadingLevelAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("HeadingLevel"), editor);
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/heading-level.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			// With no heading selected the action returns before reading a selection path, because
			// getSelectionPath would yield null.
			if(getEditor().getHeadingTree().getSelectionCount() <=0 )
			{
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getHeadingTree().getSelectionPath().getLastPathComponent();
			// Captures the current text selection so the caret can be restored afterwards.
			Range range = new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor().getBrowserPane().getSelectionEnd());
			
			// Uses the refreshCaret overload that takes the editor, since these tree actions work
			// on getEditor() rather than on the event source.
			refreshCaret(editor, range);
		}
		
	} // end class HeadingLevelAction
	
	/**
	 * RightIndentHeading action
	 * 
	 */
	public static class HeadingRightIndentAction extends AbstractParagraphAction{
				
		public HeadingRightIndentAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("RightIndentHeading"), editor);
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/heading-right.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			if(getEditor().getHeadingTree().getSelectionCount() <=0 )
			{
				return;
			}
			// JTree.getSelectionPath returns the first selected path, so if several headings are
			// selected only that one is acted on.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getHeadingTree().getSelectionPath().getLastPathComponent();
			// The range is read before the model changes the document, so it refers to positions
			// from before the edit.
			Range range = new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor().getBrowserPane().getSelectionEnd());
			
			// The cast assumes every heading-tree node carries a Heading. A node with a null user
			// object skips the edit, but the caret is still refreshed.
			Heading heading = (Heading)node.getUserObject();
			if(heading != null)
			{
				// The model receives the heading's document element, not the tree node. Any change
				// to the tree display has to come from the model's own handling of the document.
				getModel(editor).headingRightIndent(heading.getElement());
			}
			
			refreshCaret(editor, range);
		}
		
	} // end class HeadingRightIndentAction
	
	/**
	 * LeftIndentHeading action
	 * 
	 */
	public static class HeadingLeftIndentAction extends AbstractParagraphAction{
		
		public HeadingLeftIndentAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("LeftIndentHeading"), editor);
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/heading-left.png")));
		}
	
		@Override
		public void action(ActionEvent e) throws Exception {
			if(getEditor().getHeadingTree().getSelectionCount() <=0 )
			{
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getHeadingTree().getSelectionPath().getLastPathComponent();
			Range range = new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor().getBrowserPane().getSelectionEnd());
			
			Heading heading = (Heading)node.getUserObject();
			if(heading != null)
			{
				// Mirrors the right-indent action and differs only in the model method it calls.
				getModel(editor).headingLeftIndent(heading.getElement());
			}
			
			refreshCaret(editor, range);
		}
		
	} // end class HeadingLeftIndentAction

	/**
	 * HeadingUp action
	 * 
	 */
	public static class HeadingUpAction extends AbstractParagraphAction{

		public HeadingUpAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("HeadingUp"), editor);
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/heading-up.png")));
		}
		
		@Override
		public void action(ActionEvent e) throws Exception 
		{
			if(getEditor().getHeadingTree().getSelectionCount() <=0 )
			{
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getHeadingTree().getSelectionPath().getLastPathComponent();
			Range range = new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor().getBrowserPane().getSelectionEnd());
			
			Heading heading = (Heading)node.getUserObject();
			if(heading != null)
			{
				// Same guard-and-delegate sequence as the indent actions, with headingUp applied
				// to the heading's element.
				getModel(editor).headingUp(heading.getElement());
			}
			
			refreshCaret(editor, range);
		}
	
	} // end class HeadingUpAction
	
	/**
	 * HeadingDown action
	 * 
	 */
	public static class HeadingDownAction extends AbstractParagraphAction{

		public HeadingDownAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("HeadingDown"), editor);
			setIcon(new ImageIcon(getClass().getResource ("/offset/nodes/client/editor/view/resources/heading-down.png")));
		}

		@Override
		public void action(ActionEvent e) throws Exception 
		{
			if(getEditor().getHeadingTree().getSelectionCount() <=0 )
			{
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getHeadingTree().getSelectionPath().getLastPathComponent();
			Range range = new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor().getBrowserPane().getSelectionEnd());
			
			Heading heading = (Heading)node.getUserObject();
			if(heading != null)
			{
				// Same sequence again, with headingDown applied to the heading's element.
				getModel(editor).headingDown(heading.getElement());
			}
			
			refreshCaret(editor, range);
		}
	
	} // end class HeadingDownAction
	
	//-----------------------------------------------------------------------------
	// tree structure actions
	//-----------------------------------------------------------------------------
	
	public static class CreateDivAction extends AbstractParagraphAction{		

		public CreateDivAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("CreateDiv"),editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			// With nothing selected, getSelectionPaths would be empty or null, so the action
			// returns early.
			if(getEditor().getStructureTree().getSelectionCount() == 0)
			{
				return;
			}
			
			// Creates the div only when the selected nodes are siblings whose indices rise by
			// exactly one, in the order the tree returns the paths. Otherwise it returns without
			// changing anything.
			TreePath[] paths = getEditor().getStructureTree().getSelectionPaths();
			DefaultMutableTreeNode parent = null, previous = null;
			// Because every accepted index is one more than the one before it, min always ends up
			// as the first index and max as the last. For example, children 2, 3 and 4 give min 2
			// and max 4.
			int max = 0, min = Integer.MAX_VALUE;
			for(int i = 0 ; i < paths.length ; i++)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode)paths[i].getLastPathComponent();
				// For every node after the first, this checks that it belongs to the same parent
				// and sits directly after the previous node. For example, indices 2 then 4, or 4
				// then 3, both fail here and the action stops.
				if(parent != null && ! (parent.isNodeChild(node) && parent.getIndex(node) == parent.getIndex(previous) + 1))
				{
					return;
				}
				if(parent == null)
				{
					// The parent is taken from the first selected node, and every later node is
					// compared against it.
					parent = (DefaultMutableTreeNode)node.getParent();
				}
				previous = node;
				int index = parent.getIndex(node);
				if(index < min)
				{
					min = index;
				}
				if(index > max)
				{
					max = index;
				}
			}
			// The parent node's user object must be an Element. The model receives the index
			// bounds of the run of children to wrap. With a single selection, min and max are the
			// same index.
			getModel(editor).createContainerDiv((Element) parent.getUserObject(), min, max);
		}
		
	} // end class CreateDivAction
	
	public static class AddParagraphAction extends AbstractParagraphAction
	{
		public AddParagraphAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("AddParagraph"), editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			if(getEditor().getStructureTree().getSelectionCount() <=0 )
			{
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			// Only the first selected node is used. The new paragraph goes after its element,
			// while InsertParagraphAction below puts it before.
			getModel(editor).addParagraphAfterElement((Element)node.getUserObject());
		}
		
	} // end class AddParagraphAction
	
	public static class InsertParagraphAction extends AbstractParagraphAction
	{
		public InsertParagraphAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("InsertParagraph"), editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception {
			if(getEditor().getStructureTree().getSelectionCount() <=0 )
	        {
	            return;
	        }
	        DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getStructureTree().getSelectionPath().getLastPathComponent();
	        // The same lookup as AddParagraphAction, but the paragraph is inserted before the
	        // element.
	        getModel(editor).addParagraphBeforeElement((Element)node.getUserObject());
		}
		
	} // end class InsertParagraphAction
	
	/**
	 * Removes an element/subtree
	 * 
	 */
	public static class RemoveElementAction extends AbstractParagraphAction{

		public RemoveElementAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("RemoveElement"), editor);
		}
		
		@Override
		public void action(ActionEvent e) throws Exception {
			if(getEditor().getStructureTree().getSelectionCount() <=0 )
			{
				return;
			}
			// A multiple selection is removed in a single model call only if every selected path
			// has the same parent path as the first one. TreePath.equals compares the paths
			// component by component.
			if(getEditor().getStructureTree().getSelectionCount() > 1) {
				TreePath[] selected = getEditor().getStructureTree().getSelectionPaths();
				boolean sameParent = true;
				for(int i = 1 ; i < selected.length ; i++){
					if (! selected[0].getParentPath().equals(selected[i].getParentPath())){
						sameParent = false;
						break;
					}
				}
				if (sameParent){
					Element parent = null;
					// Collecting the elements in a set means each element is passed to the model
					// only once.
					HashSet<Element> selectedElements = new HashSet<Element>();
					for(TreePath selectedPath : selected) {
						DefaultMutableTreeNode node = (DefaultMutableTreeNode) selectedPath.getLastPathComponent();
						Element element = (Element)node.getUserObject();
						selectedElements.add(element);
						if (parent == null){
							// The parent comes from the first element's document parent, not from
							// the tree node. This relies on the tree mirroring the element
							// hierarchy.
							parent = element.getParentElement();
						}
					}
					getModel(editor).removeChildren(parent, selectedElements);
					// Returning here keeps the single-element removal below from also running.
					return;
				}
			}
			
			// This point is reached with one selection, or with several selections under different
			// parents. In either case only the first selected path's element is removed. For
			// example, selecting nodes under two different parents removes just the first one.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			getModel(editor).remove((Element)node.getUserObject());
		}
		
	} // end class RemoveElementAction
	
	/**
	 * adds style to element
	 * 
	 */
	public static class AddStyleToElementAction extends AbstractParagraphAction
	{
		public AddStyleToElementAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("addStyle"), editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception
		{
			// The selection is checked before the dialog opens, so no dialog appears when there is
			// nothing to style.
			if(getEditor().getStructureTree().getSelectionCount() <=0 )
			{
				return;
			}
			
			StyleClassDialog dialog = new StyleClassDialog(null, true, (EditorDocument)editor.getBrowserPane().getDocument());
			dialog.setVisible(true);
	
			if(dialog.getReturnStatus() == StyleClassDialog.RET_OK)
			{
				// The selection is read again after the modal dialog closes. The element that gets
				// styled is therefore the one selected at that time, and only the first one if
				// several are selected.
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getStructureTree().getSelectionPath().getLastPathComponent();
				// This uses the Element overload of setStyle, not the Range overload that
				// AddStyleAction uses, so the style goes onto the whole element.
				getModel(editor).setStyle((Element)node.getUserObject(), dialog.getSelectedStyleClassName(), dialog.isClassStyle());
			}
		}
		
	} // end class AddStyleToElementAction
	
	/**
	 * removes style-declaration from element
	 * 
	 */
	public static class RemoveStyleFromElementAction extends AbstractParagraphAction
	{
		public RemoveStyleFromElementAction(Editor editor) {
			super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle")
				.getString("removeStyle"), editor);
		}

		@Override
		public void action(ActionEvent e) throws Exception
		{
			if(getEditor().getStructureTree().getSelectionCount() <=0 )
			{
				return;
			}
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) getEditor().getStructureTree().getSelectionPath().getLastPathComponent();
			// No dialog is shown. The style declaration of the first selected node's element is
			// removed straight away.
			getModel(editor).removeStyle((Element)node.getUserObject());
		}
		
	} // end class RemoveStyleFromElementAction
	
	
} // end class ParagraphActions
