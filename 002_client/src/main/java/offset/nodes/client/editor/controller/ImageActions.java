/*
 * Action for inserting an image at the current selection, either one already in the repository or
 * a local file that is uploaded first. The action opens an ImageDialog and branches on its image
 * type: a repository image is inserted by its UUID, and a local file is sent to the server as a
 * NewFile request and inserted by the UUID the server returns. Insertion itself goes through an
 * ImageModel created on the current document context.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;

import offset.nodes.client.dialog.newnode.model.NewFile;
import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.ImageModel;
import offset.nodes.client.editor.model.Range;
import offset.nodes.client.editor.view.image.ImageDialog;
import offset.nodes.client.editor.view.image.LocalFileInfo;
import offset.nodes.client.model.ServerModel;

public class ImageActions {
    
    public static abstract class AbstractImageAction
            extends EditorActions.AbstractEditorAction {

        public AbstractImageAction(String name,
                Editor editor) {
            super(name, editor);
        }

        /**
         * A new model is built on each call, bound to the document context current at that moment.
         */
        protected ImageModel getModel() {
            return new ImageModel(getDocumentContext(), editor);
        }
    }
    
     public static class InsertImageAction extends AbstractImageAction {
        
        public InsertImageAction(Editor editor) {
            super(ResourceBundle.getBundle(
                    "offset/nodes/client/editor/view/resources/EditorBundle").
                    getString("insert.image"), editor);
            setIcon(
                    new ImageIcon(
                    getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc_image.png")));
        }
        
        /**
         * Uploads the local file under the page's "nodes:images" child, for example documentPath
         * "/docs/page" and name "logo.png" give "/docs/page/nodes:images/logo.png", and returns
         * the server's UUID or null.
         */
        protected String uploadImage(LocalFileInfo info) {
            NewFile.Request request = new NewFile.Request();

            String path = (String) editor.getProperties().get("documentPath");

            //Übertrage Inhalt an Server und erhalte dort eine UUID
            request.setPath(
                    path + "/" + "nodes:images" + "/" + info.getName());
            request.setContentType(info.getMimeType());

            File contentFile = new File(info.getPath());
            // A missing local file ends the upload before any request is sent, returning null.
            if (!contentFile.exists()) {
                return null;
            }

            // The buffer is sized from the file length cast to int, and the content is read in a
            // single read call.
            byte[] buf = new byte[(int) contentFile.length()];
            
            try {
                FileInputStream in =
                    new FileInputStream(contentFile);
            
                in.read(buf);
                in.close();
                request.setContent(buf);
                // The request asks the server not to commit the new file.
                request.setCommit(false);

                String upload =
                        (String) editor.getProperties().get("uploadTo");

                ServerModel model =
                        new ServerModel(
                        new URL(upload));
                NewFile.Response response = (NewFile.Response) model.sendRequest(request);
                return response.getUuid();
            } catch (Exception e) {
                // Any failure in reading or sending gives null instead of a UUID.
                e.printStackTrace();
                return null;
            }
        }
        
        @Override
        public void action(ActionEvent e) throws Exception {
            
            ImageDialog dialog = new ImageDialog(editor);
            dialog.setLocation(100, 100);

            // 2: dialog cancelled
            if (dialog.showDialog() == 2) {
                // Result 2 means the dialog was cancelled, and nothing is inserted or uploaded.
                return;
            }
            
            // Type 0 uses a UUID already in the repository, and type 1 uploads a local file first;
            // any other value does nothing.
            switch (dialog.getImageType()) {
                case 0: // repository image
                    getModel().insertRepositoryImage(new Range(
                        editor.getBrowserPane().getSelectionStart(),
                                editor.getBrowserPane().getSelectionEnd()),
                                dialog.getRepositoryUuid());
                    break;
                case 1: // local image
                        LocalFileInfo localFile =
                                dialog.
                                getLocalFile();

                        // A null from uploadImage is passed on to insertLocalImage unchanged.
                        String imageUuid = uploadImage(localFile);

                        getModel().insertLocalImage(new Range(
                                editor.getBrowserPane().getSelectionStart(),
                                editor.getBrowserPane().getSelectionEnd()),
                                imageUuid);
                        break;
            }
        }
    }
}
