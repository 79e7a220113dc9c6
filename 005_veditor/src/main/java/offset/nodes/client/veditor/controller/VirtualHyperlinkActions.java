/*
 * Extends the shared hyperlink insert action for the virtual editor. A dialog picks an internal,
 * external or data link. Internal and external links go straight to the base hyperlink model. Data
 * links first update the editor's "secondaryQueries" property map and are then inserted through
 * the virtual model. Keys in that map are names of the form "secondary" plus a number, without the
 * leading slash that element data carries, so every key is stripped with substring(1). Each model
 * getter builds a fresh model from the current document context and editor, so no model is kept
 * between calls.
 */
package offset.nodes.client.veditor.controller;

import java.awt.event.ActionEvent;
import java.util.HashMap;

import javax.swing.JOptionPane;
import javax.swing.text.Element;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.HyperlinkActions;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.view.hyperlink.DataHyperlinkInfo;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.VirtualHyperlinkModel;
import offset.nodes.client.veditor.view.hyperlink.VirtualHyperlinkDialog;

/**
 * Adds hyperlink actions to virtual editor.
 * 
 */
public class VirtualHyperlinkActions {

    /**
     * Inserts or edits text hyperlinks.
     */
    public static class VirtualInsertHyperlinkAction extends HyperlinkActions.InsertHyperlinkAction {

        public VirtualInsertHyperlinkAction(Editor editor) {
            super(editor);
        }

        /**
         * Returns model.
         */
        protected DataModel getDataModel() {
            // A new instance on every call; nothing is cached, so each getDataModel() call in
            // processDataHyperlink works with its own model.
            return new DataModel(getDocumentContext(), getEditor().getProperties());
        }

        /**
         * Returns model.
         */
        protected VirtualHyperlinkModel getVirtualModel() {
            return new VirtualHyperlinkModel(getDocumentContext(), getEditor());
        }

        /**
         * Processes data hyperlink changes.
         */
        protected void processDataHyperlink(DataHyperlinkInfo dataHyperlink, Element element, int start, int end) throws Exception {

            // Adjust secondary query name
            HashMap queries = (HashMap) getEditor().getProperties().get("secondaryQueries");
            // The name property becomes a path: prefix "item" and property "title" give
            // "item/@title". The same string is passed to the final insert.
            String data =
                    dataHyperlink.getNodeTypePrefixName() + "/@" + dataHyperlink.getNameProperty();
            dataHyperlink.setNameProperty(data);
            // Schema type 1 gets a secondary query entry mapping its key to the node type prefix.
            // Any other type drops the element's entry when the element's value is a top-level
            // query with no slash.
            if (dataHyperlink.getSchemaType() == 1) {
                // Reuse the existing secondary query key or create a new one
                String key = getDataModel().getSecondaryQueryKey(element);
                if (key == null) {
                    // With no key yet, the next number after the highest one in use is taken, and
                    // map entries above it are trimmed first. Example: highest index 2 with four
                    // entries removes secondary3 and secondary4, then the new key is
                    // "/secondary3".
                    int index = getDataModel().getMaximumSecondaryQueryIndex();
                    if (index < queries.size()) {
                        // Remove secondary queries beyond the highest index in use
                        int size = queries.size();
                        for (int i = index + 1; i <= size; i++) {
                            queries.remove("/secondary".substring(1) + i);
                        }
                    }
                    key = "/secondary" + (index + 1);
                }
                // When the element already had a key, its value is overwritten here.
                queries.put(key.substring(1), dataHyperlink.getNodeTypePrefixName());
            }
            else {
                String value = getDataModel().getSecondaryQueryValue(element);
                if (value != null && value.indexOf("/") < 0) {
                    getDataModel().removeSecondaryQueries(element);
                    queries.remove(getDataModel().getSecondaryQueryKey(element).substring(1));
                }
            }

            // Runs only after the map has been changed, using the selection offsets captured in
            // action.
            getVirtualModel().insertDataHyperlink(new Range(start, end), dataHyperlink, data);
        }

        /**
         * Set or edit hyperlink.
         */
        public void action(ActionEvent e) throws Exception {
            VirtualHyperlinkDialog dialog = new VirtualHyperlinkDialog(getEditor());
            // Cancel returns before anything is inserted and before the caret refresh.
            if (dialog.showDialog() == JOptionPane.CANCEL_OPTION) {
                return;
            }

            Range range =
                    new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor()
                            .getBrowserPane().getSelectionEnd());
            // The range and paragraph element are read once, right after the dialog closes, so the
            // data link case and the final caret refresh share that selection.
            Element element = getModel().getDocument().getParagraphElement(range.getStartOffset());
            int type = dialog.getHyperlinkType();
            // A type outside 0 to 2 inserts nothing but still refreshes the caret.
            switch (type) {
                case 0: // internal link
                    // Internal and external links use the base model directly, with a range
                    // re-read from the current selection.
                    getModel().insertInternalHyperlink(
                            new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor()
                                    .getBrowserPane().getSelectionEnd()),
                            dialog.getInternalHyperlinkInfo());
                    break;
                case 1: // external link
                    getModel().insertExternalHyperlink(
                            new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor()
                                    .getBrowserPane().getSelectionEnd()),
                            dialog.getExternalHyperlinkInfo());
                    break;
                case 2: // data link
                    processDataHyperlink(dialog.getDataHyperlinkInfo(), element,
                            range.getStartOffset(), range.getEndOffset());
                    break;
            }
            refreshCaret(getEditor(), range);
        }
    }
}
