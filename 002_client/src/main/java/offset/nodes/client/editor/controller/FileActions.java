/*
 * Swing actions for the editor's file and page commands, each bound to one Editor whose properties
 * map supplies "uploadTo", "documentPath", "lastModified" and "returnUrl". The two server saves
 * build an UploadPage.Request from the document's plain text, its HTML and the data of embedded
 * components, send it through a ServerModel, and on success close the editor or navigate the
 * applet context to a result page. The local open, save and style sheet actions go through the
 * editor's shared JFileChooser, and the actions that load a new document call setupPane afterwards
 * to rebuild the heading and structure trees. Backup and restore pass the body HTML through the
 * editor's result object.
 */
package offset.nodes.client.editor.controller;

import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Calendar;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.KeyStroke;
import javax.swing.text.Document;
import javax.swing.text.html.StyleSheet;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.ComponentModel;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.EditorDocument;
import offset.nodes.client.editor.model.EditorModel;
import offset.nodes.client.editor.model.HeadingTree;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.model.messages.CancelChanges;
import offset.nodes.client.editor.model.messages.UploadPage;
import offset.nodes.client.editor.view.AuthentifyUserDialog;
import offset.nodes.client.editor.view.ConcurrentModificationDialog;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.editor.view.ServerErrorDialog;
import offset.nodes.client.model.CommentedUserRequest;
import offset.nodes.client.model.HttpUtils;
import offset.nodes.client.model.ServerModel;

public class FileActions {

    /**
     * Raw text of the style sheet most recently loaded by AddStyleSheetAction, or null if none was
     * loaded; being static, it is shared by every editor in the same class loader.
     */
    static String additionalStyleSheet=null;
    
    public static String getAdditionalStyleSheet() {
        return additionalStyleSheet;
    }

    public static void setAdditionalStyleSheet(String additionalStyleSheet) {
        FileActions.additionalStyleSheet = additionalStyleSheet;
    }

    /**
     * Actionsbasisklasse für "File"-Actions. Bei diesen Objekten ist der
     * aktuelle Wert einer Selection nicht von Interesse.
     *
     */
    public static abstract class AbstractFileAction extends AbstractAction {

        /**
         * Editor whose browser pane, trees and properties every action of this family reads and
         * changes.
         */
        Editor editor = null;
        /**
         * Document that setupPane last wired listeners to; while it is null, the next setupPane
         * call treats the pane's document as new.
         */
        Document document = null;

        /**
         * The name serves as both the label and the tooltip of the action.
         */
        public AbstractFileAction(String name, Editor editor) {

            this.editor = editor;

            putValue(AbstractAction.NAME, name);
            putValue(AbstractAction.SHORT_DESCRIPTION, name);

        }

        public Editor getEditor() {
            return editor;
        }

        public void setAccelerator(KeyStroke keystroke) {
            putValue(AbstractAction.ACCELERATOR_KEY, keystroke);
        }

        public void setIcon(ImageIcon icon) {
            putValue(AbstractAction.SMALL_ICON, icon);
        }

        /**
         * Notwendige Aktionen, wenn ein neuer Dokumenteninhalt geladen wurde
         */
        protected void setupPane() {
            //Zunächst Konfiguration des Interfaces auf dem aktuellen Inhalt beibehalten
            PopupTree.NodePopup[] headingNodePopups = editor.getHeading().getNodePopups();
            // The new heading tree is created on the editor's existing heading tree component, and
            // the popups saved just above are handed back to it further down.
            editor.setHeading(
                    new HeadingTree(
                    editor.getBrowserPane(),
                    editor.getHeadingTree(), editor));

            PopupTree.NodePopup[] structureNodePopups = editor.getStructure().getNodePopups();
            editor.setStructure(
                    new StructureTree(
                    editor.getBrowserPane(),
                    editor.getStructureTree(),
                    editor.getProperties(),
                    editor));

            // Caret and undo listeners are reset only when the pane holds a different document
            // from the last call, so calling setupPane twice on the same document does not
            // register the undo listener twice.
            if (document == null || editor.getBrowserPane().getDocument() != document) {
                document = editor.getBrowserPane().getDocument();
                //Initialisierungen für neues Dokument
                editor.clearCaretListeners();

                // Both trees are registered as user caret listeners after clearCaretListeners, so
                // each tree holds exactly one registration.
                editor.addUserCaretListener(editor.getStructure());
                editor.addUserCaretListener(editor.getHeading());

                editor.getBrowserPane().getDocument().addUndoableEditListener(
                        editor.getUndoableEditListener());

                // The trees are updated from the new content before the saved popups are put back
                // on them.
                editor.getHeading().update();
                editor.getHeading().setNodePopups(headingNodePopups);
                editor.getStructure().update();
                editor.getStructure().setNodePopups(structureNodePopups);

            }
        }

        /**
         * Builds a file URL by replacing every platform separator with a slash, for example
         * "C:\docs\a.html" becomes "file:C:/docs/a.html" on Windows and "/home/u/a.html" becomes
         * "file:/home/u/a.html" elsewhere; no other characters are escaped.
         */
        protected String toURLString(String pathName) {
            StringBuffer buf = new StringBuffer("file:");
            for (int i = 0; i < pathName.length(); i++) {
                if (pathName.charAt(i) == File.separatorChar) {
                    buf.append("/");
                } else {
                    buf.append(pathName.charAt(i));
                }
            }
            return buf.toString();

        }
    }

    public static class SaveServerAction extends AbstractFileAction {

        public SaveServerAction(Editor editor) {
            super(ResourceBundle.getBundle(
                    "offset/nodes/client/editor/view/resources/EditorBundle").getString("File.saveServer"),
                    editor);
            // The icon is loaded from the classpath, so the image resource must be packaged next
            // to the editor's view resources.
            setIcon(new ImageIcon(
                    getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc_save2.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            runAction();
        }

        /**
         * The request carries the time the page was loaded ("lastModified"), if the editor has one.
         * Result 2 asks the user. If the user confirms, the same request is sent again with its
         * last-modified stamp set to now. Result 1, also after that, navigates away. Any other
         * code gets no handling.
         */
        protected void sendToServer(UploadPage.Request request) {
            try {
                if (getEditor().getProperties().get("lastModified") != null)
                    request.setLastModified((Calendar) getEditor().getProperties().get("lastModified"));

                // runAction returns before this point when "uploadTo" is missing, so the URL
                // string is present here; a malformed one ends in the catch block below.
                ServerModel model = new ServerModel(
                        new URL((String) getEditor().getProperties().
                        get("uploadTo")));
                UploadPage.Response response = (UploadPage.Response) model.sendRequest(request);

                // 2: concurrent modification, 1: ok
                if (response.getResult() == 2) {

                    ConcurrentModificationDialog dialog =
                            new ConcurrentModificationDialog(null, true);

                    // If the user declines, the response still holds result 2, so the success
                    // branch below is skipped and nothing more happens.
                    if (dialog.getReturnStatus() == ConcurrentModificationDialog.RET_OK) {

                        request.setLastModified(Calendar.getInstance());

                        response = (UploadPage.Response) model.sendRequest(request);

                        if (response.getResult() != 1) {
                            new ServerErrorDialog(null, true);
                        }
                    }
                }
                // After a confirmed retry, this tests the retry's response, not the first one.
                if (response.getResult() == 1) {

                    // In a window of its own (EditorFrame) there is no browser page to leave.
                    if (getEditor().getContainer() != null) {
                        getEditor().close();
                        return;
                    }

                    // An explicit "returnUrl" property wins over the page currently shown.
                    String returnTo = (String) getEditor().getProperties().get("returnUrl");
                    URL url = null;
                    if (returnTo != null) {
                        url = new URL(returnTo);
                    } else {

                        //Zurück zur Inhaltsansicht, aber ohne Parameter
                        url = getEditor().getBrowserPane().getPage();

                        url = new URL(url.getProtocol(), url.getHost(), url.getPort(), url.getPath());

                    }
                    // The "mode" parameter is removed before "result" is added, on the string form
                    // of the chosen URL.
                    url = new URL(HttpUtils.addParameter(
                            HttpUtils.removeParameter(url.toString(), "mode"), "result", "ok"));

                    getEditor().getAppletContext().showDocument(
                            url);
                }
            } catch (Exception ex) {
                ex.printStackTrace();
                new ServerErrorDialog(null, true);
            }

        }

        /**
         * Collects the page content into an upload request and hands it to sendToServer; it is
         * also reused by SaveServerCommentAction's logic through sendToServer.
         */
        public void runAction() {


            String path = (String) getEditor().getProperties().get("documentPath");
            String upload = (String) getEditor().getProperties().get("uploadTo");

            // Without an upload target the save is a silent no-op.
            if (upload == null) {
                return;
            }

            UploadPage.Request request = new UploadPage.Request();
            try {
                request.setPath(path);

                EditorDocument document = (EditorDocument) getEditor().getBrowserPane().
                        getDocument();

                // The plain text covers the whole document, from offset 0 to its length.
                request.setText(document.getText(0, document.getLength()));
                // The HTML is extracted in two steps: first the inner HTML of "body" from the
                // pane's full text, then the inner HTML of "div" from that result.
                request.setHtml(
                        EditorModel.getInnerHTML(
                        "div",
                        EditorModel.getInnerHTML(
                        "body", getEditor().getBrowserPane().getText())));
                
                // Embedded components add their own data to the request before it is sent.
                ComponentModel componentModel = new ComponentModel(
                    new DocumentContext(getEditor().getBrowserPane()),getEditor());
                componentModel.saveComponents(request);
                

                sendToServer(request);

            } catch (Exception ex) {
                // Errors while building the request are only printed; sendToServer is not reached
                // and no dialog appears.
                ex.printStackTrace();
            }
        }
    }

    public static class SaveServerCommentAction extends SaveServerAction {

        /**
         * The name, tooltip and icon set by SaveServerAction are replaced with the comment
         * variant's own.
         */
        public SaveServerCommentAction(Editor editor) {
            super(editor);
            String name = ResourceBundle.getBundle(
                    "offset/nodes/client/editor/view/resources/EditorBundle").
                    getString("File.saveServerComment");
            putValue(AbstractAction.NAME, name);
            putValue(AbstractAction.SHORT_DESCRIPTION, name);
            setIcon(new ImageIcon(getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc_saveComment.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            runAction(null);
        }

        /**
         * A non-null comment skips the user dialog and is sent as given, so callers can supply the
         * comment themselves.
         */
        public void runAction(CommentedUserRequest comment) {
            if (comment == null) {

                AuthentifyUserDialog userDialog = new AuthentifyUserDialog(null, true);
                userDialog.setLocation(100, 100);

                // 2: dialog cancelled
                if (userDialog.showDialog() == 2) {
                    return;
                }

                // The dialog's comment is wrapped in a new CommentedUserRequest so both entry
                // paths continue with the same object.
                comment = new CommentedUserRequest();
                comment.setComment(
                        userDialog.getComment());
            }

            String path = (String) getEditor().getProperties().get("documentPath");
            String upload = (String) getEditor().getProperties().get("uploadTo");

            if (upload == null) {
                return;
            }

            UploadPage.Request request = new UploadPage.Request();
            try {

                // An empty or null comment leaves the request's comment unset rather than sending
                // an empty string.
                if (comment.getComment() != null &&
                        comment.getComment().length() > 0) {

                    request.setComment(
                            comment.getComment());

                }

                request.setPath(path);

                EditorDocument document = (EditorDocument) getEditor().getBrowserPane().
                        getDocument();

                request.setText(document.getText(0, document.getLength()));
                // Same two-step HTML extraction as in SaveServerAction: body first, then div.
                request.setHtml(
                        EditorModel.getInnerHTML("div",
                        EditorModel.getInnerHTML("body", getEditor().getBrowserPane().getText())));
                
                ComponentModel componentModel = new ComponentModel(
                    new DocumentContext(getEditor().getBrowserPane()),getEditor());
                componentModel.saveComponents(request);
                
                sendToServer(request);

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class NewFileAction extends AbstractFileAction {

        public NewFileAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("New_file"),
                    editor);
            setIcon(new ImageIcon(getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc05500.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Minimal page whose head links "main.css" under the editor's base, with one empty
                // paragraph in the body.
                String html = 
                        "<html><head>" +
                        "<link type=\"text/css\" rel=\"stylesheet\" href=\""+editor.getBase()+"/main.css\"></head>" +
                        "<body><p></p></body></html>";
                // A fresh document, so setupPane below adds the undo listener to it exactly once.
                editor.getBrowserPane().setDocument(editor.getBrowserPane().getEditorKit().createDefaultDocument());
                // The skeleton is loaded into the fresh document created on the line above.
                editor.getBrowserPane().setText(html);
                editor.getBrowserPane().setCaretPosition(0);

                editor.getBrowserPane().grabFocus();

                // setupPane runs after the new document is in place, because it compares the
                // pane's current document with the one it last wired.
                setupPane();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class AddStyleSheetAction extends AbstractFileAction {

        public AddStyleSheetAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("AddStyleSheet"),
                    editor);
        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // The chooser is created on first use and kept on the editor, so its directory and
            // selection carry over to the other file actions.
            if (editor.getChooser() == null) {
                editor.setChooser(new JFileChooser());
            }

            if (editor.getChooser().showOpenDialog(editor.getBrowserPane()) != JFileChooser.APPROVE_OPTION) {
                return;
            }

            try {
                File selectedFile = editor.getChooser().getSelectedFile();

                // The buffer is sized from the file length cast to int, and the whole content is
                // read in a single read call.
                byte[] buf = new byte[(int) selectedFile.length()];
                FileInputStream in =
                        new FileInputStream(selectedFile);
                in.read(buf);
                in.close();
                // The text is kept in the shared static field before the rules are applied to the
                // current document.
                FileActions.setAdditionalStyleSheet(new String(buf));

                // The file is opened a second time because the stream above was consumed and
                // closed.
                InputStreamReader reader = new InputStreamReader(
                        new FileInputStream(selectedFile));

                StyleSheet stylesheet
                        =
                        ((EditorDocument) editor.getBrowserPane().
                        getDocument()).getStyleSheet();

                // Rules go into the style sheet of the document shown now; passing null gives no
                // base URL for relative references in the rules.
                stylesheet.loadRules(reader, null);
                reader.close();
                

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class OpenFileAction extends AbstractFileAction {

        public OpenFileAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("Open_file_..."),
                    editor);
            setIcon(new ImageIcon(getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc05501.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // No chooser is created here, so the editor must already hold one, for example from an
            // earlier AddStyleSheetAction.
            if (editor.getChooser().showOpenDialog(editor.getBrowserPane()) !=
                    JFileChooser.APPROVE_OPTION) {
                return;
            }

            try {
                File selectedFile = editor.getChooser().getSelectedFile();

                String upload =
                        (String) editor.getProperties().get(
                        "uploadTo");
                String documentPath = (String) editor.getProperties().get(
                        "documentPath");

                // The chosen file is loaded through a file URL built by toURLString.
                editor.getBrowserPane().setPage(
                        new URL(toURLString(
                        selectedFile.getPath())));

                

                String name = selectedFile.getName();

                // Keeps the text before the first dot, so "notes.v2.html" gives "notes"; because
                // dot must be above 0, a name such as ".draft" stays whole.
                int dot = name.indexOf(".");
                if (dot > 0) {
                    name =
                            name.substring(
                            0, dot);
                }

                // The trees and listeners are rebuilt for the document that setPage put into the
                // pane.
                setupPane();

            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class SaveFileAction extends AbstractFileAction {

        public SaveFileAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("Save_file"),
                    editor);
            setIcon(new ImageIcon(getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc05505.png")));
            // Bound to Ctrl+Shift+S.
            setAccelerator(
                    KeyStroke.getKeyStroke(KeyEvent.VK_S, InputEvent.CTRL_MASK | InputEvent.SHIFT_MASK));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                // Writes to the file last selected in the chooser without showing a dialog,
                // overwriting its content.
                FileOutputStream out =
                        new FileOutputStream(
                        editor.getChooser().
                        getSelectedFile());
                // The pane's full HTML text is encoded with the platform's default charset.
                out.write(
                        editor.getBrowserPane().getText().
                        getBytes());
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                // The error is shown to the user with the action's own name as the dialog title.
                JOptionPane.showMessageDialog(editor.getBrowserPane(), ex.toString(),
                        (String) getValue(AbstractAction.NAME), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public static class SaveFileAsAction extends AbstractFileAction {

        public SaveFileAsAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("Save_file_as_..."),
                    editor);
            setIcon(new ImageIcon(getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc05502.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The target is picked with the chooser's open dialog; the selected file is then
            // overwritten with the pane's HTML.
            if (editor.getChooser().showOpenDialog(editor.getBrowserPane()) !=
                    JFileChooser.APPROVE_OPTION) {
                return;
            }
            try {
                FileOutputStream out =
                        new FileOutputStream(
                        editor.getChooser().
                        getSelectedFile());
                out.write(
                        editor.getBrowserPane().getText().
                        getBytes());
                out.close();
            } catch (Exception ex) {
                ex.printStackTrace();
                JOptionPane.showMessageDialog(editor.getBrowserPane(), ex.toString(),
                        (String) getValue(AbstractAction.NAME), JOptionPane.ERROR_MESSAGE);
            }
        }
    }

    public static class ExitAction extends AbstractFileAction {

        public ExitAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("File.exit"),
                    editor);
            setIcon(new ImageIcon(getClass().getResource(
                    "/offset/nodes/client/editor/view/resources/sc_exit2.png")));
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            try {
                String upload = (String) editor.getProperties().get("uploadTo");

                // Server-side changes are cancelled only for pages that have an upload target.
                if (upload != null) {
                    //Verwerfe die Änderungen auf der Serverseite

                    ServerModel model =
                            new ServerModel(
                            new URL(
                            upload));
                    
                    try {
                        // Components are told to exit before the CancelChanges request goes to the
                        // server.
                        ComponentModel componentModel = new ComponentModel(
                            new DocumentContext(getEditor().getBrowserPane()),getEditor());
                        componentModel.exitComponents();
                        
                        CancelChanges.Response response = (CancelChanges.Response) model.sendRequest(
                                new CancelChanges.Request());
                    } catch (Exception ex) {
                        // A failure here is logged, and the exit continues with closing or
                        // navigation.
                        Logger.getLogger(FileActions.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }

                // In a window of its own (EditorFrame) there is no browser page to leave.
                if (editor.getContainer() != null) {
                    // With a container the editor is closed and no navigation takes place.
                    editor.close();
                    return;
                }

                String returnTo = (String) editor.getProperties().get("returnUrl");
                URL url = null;
                if (returnTo != null) {
                    url = new URL(returnTo);
                } else {
                    url = editor.getBrowserPane().getPage();
                }

                // Like the save path, "mode" is removed and a result parameter is added, here with
                // the value "cancel".
                url = new URL(HttpUtils.addParameter(
                        HttpUtils.removeParameter(url.toString(), "mode"), "result", "cancel"));

                if (url != null) {
                    System.out.println(url);
                    editor.getAppletContext().showDocument(url);
                }
            } catch (MalformedURLException ex) {
                ex.printStackTrace();
            }
        }
    }

    public static class BackupAction extends AbstractFileAction {

        public BackupAction(Editor editor) {
            // Registered with an empty name, so the action has no visible label of its own.
            super("", editor);
        }

        /**
         * Returns only the inner HTML of the body, so head content such as style links is not part
         * of the backup.
         */
        public String getHtml() {
            return EditorModel.getInnerHTML(
                            "body",
                            editor.getBrowserPane().getText());
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // The body HTML is stored in the editor's result object, where RestoreAction reads it
            // back.
            editor.getResult().setValue(getHtml());
        }
    }

    public static class RestoreAction extends BackupAction {

        public RestoreAction(Editor editor) {
            super(editor);
        }

        /**
         * Re-attaches what detachEvents removed and refreshes both trees from the restored text.
         */
        protected void setupBrowserPane() {
            getEditor().getBrowserPane().getDocument().addUndoableEditListener(
                    editor.getUndoableEditListener());

            getEditor().getHeading().update();
            getEditor().getStructure().update();
        }

        /**
         * Removing the undo listener before the text is replaced keeps the replacement from
         * reaching it as undoable edits; the trees are detached for the same span.
         */
        protected void detachEvents() {
            getEditor().getBrowserPane().getDocument().
                    removeUndoableEditListener(
                    editor.getUndoableEditListener());

            getEditor().getHeading().detachFromDocument();
            getEditor().getStructure().detachFromDocument();


        }

        @Override
        public void actionPerformed(ActionEvent e) {

            // Without a stored backup, restore does nothing.
            if (editor.getResult().getValue() != null) {

                // If the pane already shows the backed-up body, nothing is detached or reloaded.
                if (getHtml().equals(editor.getResult().getValue())) {
                    return;
                }


                detachEvents();


                // The stored body HTML replaces the pane's text while listeners and trees are
                // detached.
                editor.getBrowserPane().setText(
                        (String) editor.getResult().getValue());

                setupBrowserPane();

                // The caret goes back to the start of the restored text before repainting.
                getEditor().getBrowserPane().setCaretPosition(0);
                getEditor().getBrowserPane().repaint();
            }
        }
    }

    public static class ContainerOkAction extends AbstractFileAction {

        public ContainerOkAction(Editor editor) {
            super("", editor);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Confirmation is delegated entirely to the editor's component container.
            getEditor().getComponentContainer().ok();
        }
    }

    public static class ContainerCancelAction extends AbstractFileAction {

        public ContainerCancelAction(Editor editor) {
            super("", editor);
        }

        @Override
        public void actionPerformed(ActionEvent e) {
            // Cancellation is delegated entirely to the editor's component container.
            getEditor().getComponentContainer().cancel();
        }
    }
}
