/*
 * Action for inserting a hyperlink at the current selection of the editor's browser pane. The
 * action opens a HyperlinkDialog, and unless it is cancelled, hands the selection range and the
 * dialog's link info to a HyperlinkModel built on the current document context. Internal and
 * external links take separate model calls, chosen by the dialog's hyperlink type, and the caret
 * is then refreshed for the range captured before the insertion.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.HyperlinkModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.view.hyperlink.HyperlinkDialog;

/**
 * Enthählt die Actions für Hypertextreferenzen
 * 
 */
public class HyperlinkActions {

    public static abstract class AbstractHyperlinkAction 
                extends EditorActions.AbstractEditorAction {

        public AbstractHyperlinkAction(String name,
                Editor editor) {
            super(name, editor);
        }

        /**
         * A new model is built on each call, so it always works on the document context current at
         * that moment.
         */
        protected HyperlinkModel getModel() {
            return new HyperlinkModel(getDocumentContext(), editor);
        }
    }

    public static class InsertHyperlinkAction extends AbstractHyperlinkAction {

        public InsertHyperlinkAction(Editor editor) {
            super(ResourceBundle.getBundle(
                    "offset/nodes/client/editor/view/resources/EditorBundle").getString("insert.hyperlink"), editor);
            setIcon(
                    new ImageIcon(
                    getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc_hyperlink.png")));
        }

        @Override
        public void action(
                ActionEvent e) throws Exception {
            
            HyperlinkDialog dialog = new HyperlinkDialog(
                    editor);

            // 2: dialog cancelled
            if (dialog.showDialog() == 2) {
                return;
            }

            // The selection is captured before insertion so refreshCaret can use the original
            // range once the document has changed.
            Range range = new Range(
                    editor.getBrowserPane().
                    getSelectionStart(),
                    editor.getBrowserPane().
                    getSelectionEnd());

            getModel().
                    getDocument().getParagraphElement(range.getStartOffset());

            // Type 0 inserts an internal link and type 1 an external link; any other value inserts
            // nothing, but the caret is still refreshed.
            int type = dialog.getHyperlinkType();
            switch (type) {
                case 0: // internal hyperlink
                    // The selection is read again from the pane, which holds the same bounds as
                    // the range captured above.
                    getModel().insertInternalHyperlink(
                            new Range(
                            editor.getBrowserPane().
                            getSelectionStart(),
                            editor.getBrowserPane().
                            getSelectionEnd()),
                            dialog.
                            getInternalHyperlinkInfo());
                    break;
                case 1: // external hyperlink

                    getModel().insertExternalHyperlink(
                            new Range(
                            editor.getBrowserPane().
                            getSelectionStart(),
                            editor.getBrowserPane().
                            getSelectionEnd()),
                            dialog.getExternalHyperlinkInfo());
                    break;
            }
            refreshCaret(editor, range);
            
        }
    }
}
