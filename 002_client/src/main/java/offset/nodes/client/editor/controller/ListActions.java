/*
 * Swing editor actions that send list-editing keystrokes and toolbar commands to a ListModel built
 * from the event's document context. Each action reads the caret or selection from the editor and
 * asks the model where that position sits: at a list item, or at a paragraph inside an item. It
 * then either changes the list structure through the model or hands the event to a wrapped default
 * action. After a model edit, the action sets the caret or selection again, because the model has
 * rewritten the document under it.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.text.BadLocationException;
import javax.swing.text.html.HTML;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.ListModel;
import offset.nodes.client.editor.model.Range;

public class ListActions {

    public static abstract class AbstractListAction extends EditorActions.AbstractEditorAction {

        public AbstractListAction(String name, Editor editor) {
            super(name, editor);
        }

        /**
         * A new ListModel is built on every call, so no list state carries over between actions
         * and each query sees the current document.
         */
        protected ListModel getModel(ActionEvent ae) {
            return new ListModel(getDocumentContext(ae));
        }
    }
    
    public static class ListInsertBreakAction extends AbstractListAction {

        @Override
        public void action(ActionEvent e) throws Exception {
            int pos = getEditor(e).getCaretPosition();
            // The caret target moves one further when the character before the caret is not a
            // space; for example, a caret at 10 right after "word" ends at 11, while a caret at 0
            // or after a space stays at its offset.
            int caretrefresh = pos;
            if (pos != 0) {
                if (!getDocument(e).getText(pos - 1, 1).equals(" ")) {
                    caretrefresh++;
                }
            }

            getModel(e).insertListItem(pos);
            getEditor(e).setCaretPosition(caretrefresh);

        }

        public ListInsertBreakAction(Editor editor) {
            super("list-insert-break", editor);
        }
    }

    public static class ListTabAction extends AbstractListAction {

        protected Action defaultAction;

        @Override
        public void action(ActionEvent e) throws BadLocationException, IOException {
            int se = getEditor(e).getSelectionStart();
            int ee = getEditor(e).getSelectionEnd();
            ListModel model = getModel(e);
            // Only a bare caret that is not at the start of an item falls through to the default
            // action, with the caret then put one past its old offset. A selection, or a caret at
            // an item start, indents instead.
            if (se == ee && !model.isStartOfListItem(se)) {
                defaultAction.actionPerformed(e);
                getEditor(e).setCaretPosition(se+1);
            } else {
                model.indentRight(new Range(se, ee));

                // The original offsets are applied again after indenting, so the same span stays
                // selected as far as the new layout allows.
                getEditor(e).setSelectionStart(se);
                getEditor(e).setSelectionEnd(ee);
            }

        }

        public ListTabAction(Action defaultAction, Editor editor) {
            super("list-tab", editor);
            this.defaultAction = defaultAction;
        }
    }

    public static class ListBackTabAction extends AbstractListAction {

        @Override
        public void action(ActionEvent e) throws BadLocationException, IOException {
            int se = getEditor(e).getSelectionStart();
            int ee = getEditor(e).getSelectionEnd();

            getModel(e).indentLeft(new Range(se, ee));

            getEditor(e).setSelectionStart(se);
            getEditor(e).setSelectionEnd(ee);
        }

        public ListBackTabAction(Editor editor) {
            super("list-back-tab", editor);
        }
    }

    public static class ListDeletePrevCharAction extends AbstractListAction {

        Action defaultAction;

        @Override
        public void action(ActionEvent e) throws Exception {
            ListModel model = getModel(e);
            int pos = getEditor(e).getCaretPosition();
            
            // At the start of an item, a non-first item becomes a paragraph of the item before it.
            // A first item changes only when it is empty. If it is also the last item, the list
            // becomes paragraphs when the caret is at the document end, and is removed otherwise.
            // If more items follow, only this item is removed. A non-empty first item is left as
            // it is, and only the caret is reset.
            if (model.isStartOfListItem(pos)) {
                if (model.isFirstListItem(pos)) {
                    if (model.isEmptyListItem(pos)) {
                        if (model.isLastListItem(pos)) {
                            if (getDocument(e).getLength() == pos) {
                                model.listItemsToParagraphs(new Range(getEditor(e).getSelectionStart(), getEditor(e).getSelectionEnd()));
                            } else {
                                model.removeList(pos);
                            }
                        } else {
                            model.removeListItem(pos);
                        }
                    }
                } else {
                    model.listItemToListParagraph(pos);
                }
                getEditor(e).setCaretPosition(pos);
            } else if (model.isStartOfListItemParagraph(pos)) {
                model.mergeListItemParagraph(pos);
                // Math.max keeps the new caret at 0 or above when pos is 0.
                getEditor(e).setCaretPosition(Math.max(0, pos - 1));
            } else {
                defaultAction.actionPerformed(e);
            }
            
            
        }

        public ListDeletePrevCharAction(Action defaultAction, Editor editor) {
            super("list-delete-previous", editor);
            this.defaultAction = defaultAction;
        }
    }
    
    public static class ToggleListAction extends AbstractListAction {

        HTML.Tag listTag;
        
        public ToggleListAction(HTML.Tag listTag, Editor editor) {
                // The name starts empty and is set only for OL and UL. Any other tag leaves the
                // action with an empty name and no icon.
                super("", editor);
                this.listTag = listTag;
                if (listTag.equals(HTML.Tag.OL)) {
                    setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_defaultnumbering.png")));
                    setName(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("Numbered_list"));
                } else if (listTag.equals(HTML.Tag.UL)) {
                    setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_defaultbullet.png")));
                    setName(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("Bullet_list"));
                }
            }    

        @Override
        public void action(ActionEvent ae) throws Exception {
            Range range = new Range(getEditor(ae).getSelectionStart(), getEditor(ae).getSelectionEnd());
            getModel(ae).toggleListParagraphs(range, listTag);
            // The caret is refreshed from the range captured before the toggle, not from the
            // selection afterwards.
            refreshCaret(ae, range);
        }
    }
}
