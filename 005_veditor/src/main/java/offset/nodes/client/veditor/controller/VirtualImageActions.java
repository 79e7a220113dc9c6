/*
 * Extends the shared image insert action for the virtual editor, driven by the image type chosen
 * in a dialog. A repository image is inserted by its uuid. A local file is uploaded first and
 * inserted under the uuid the upload returns. A data image is inserted by property name. Each
 * insertion targets the current selection through a freshly built virtual image model.
 */
package offset.nodes.client.veditor.controller;

import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.ImageActions;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.view.image.LocalFileInfo;
import offset.nodes.client.veditor.model.VirtualImageModel;
import offset.nodes.client.veditor.view.image.VirtualImageDialog;

/**
 * Adds actions related to virtual images.
 * 
 */
public class VirtualImageActions extends ImageActions {

    /**
     * Opens image dialog and inserts the chosen image.
     */
    public static class VirtualInsertImageAction extends InsertImageAction {

        public VirtualInsertImageAction(Editor editor) {
            super(editor);
        }

        /**
         * Returns image model.
         */
        protected VirtualImageModel getVirtualModel() {
            // A new model per call, built from the current document context and editor.
            return new VirtualImageModel(getDocumentContext(), getEditor());
        }

        /**
         * Opens image dialog and inserts the chosen image.
         */
        public void action(ActionEvent e) throws Exception {

            // Open dialog to get image info
            VirtualImageDialog dialog = new VirtualImageDialog(getEditor());
            dialog.setLocation(100, 100);
            // Cancel returns before anything is uploaded or inserted.
            if (dialog.showDialog() == JOptionPane.CANCEL_OPTION) {
                return;
            }
            String imageUuid = null;

            // Insert image html
            switch (dialog.getImageType()) {
                case 0: // repository image
                    getVirtualModel().insertRepositoryImage(
                            new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor()
                                    .getBrowserPane().getSelectionEnd()),
                            dialog.getRepositoryUuid());
                    break;
                case 1: // local image, uploaded first
                    LocalFileInfo localFile = dialog.getLocalFile();
                    // The upload must come first, because the insertion takes the uuid it returns.
                    // An exception thrown by the upload propagates out of action, and then nothing
                    // is inserted.
                    imageUuid = uploadImage(localFile);
                    getVirtualModel().insertLocalImage(
                            new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor()
                                    .getBrowserPane().getSelectionEnd()),
                            imageUuid);
                    break;
                case 2: // data image
                    // Any other image type inserts nothing. No caret refresh follows any case.
                    getVirtualModel().insertDataImage(
                            new Range(getEditor().getBrowserPane().getSelectionStart(), getEditor()
                                    .getBrowserPane().getSelectionEnd()),
                            dialog.getPropertyName());
            }
        }
    }
}
