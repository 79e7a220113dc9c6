/*
 * Provides Swing editor actions for placing a component into the document and for editing an
 * embedded component in a separate dialog. The select action opens a node chooser against the
 * server given by the "uploadTo" property, rooted at "documentPath". It then asks the editor kit's
 * ComponentKit whether the chosen page is editable, and only then inserts it at the caret through
 * a ComponentModel. EditAsDialog keeps the ComponentKit.ComponentUI it was created for. It calls
 * prepareForDialog before showing the modal dialog and prepareForEmbedded after the dialog closes,
 * so that order must be kept.
 */
package offset.nodes.client.editor.controller.component;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorActions;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.editor.model.ComponentModel;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.view.component.ComponentDialog;
import offset.nodes.client.view.component.ComponentDialogDialog;

/** Actions for components. */
public class ComponentActions {
    public static abstract class AbstractComponentAction extends EditorActions.AbstractEditorAction {
        public AbstractComponentAction(String name, Editor editor) {
            super(name, editor);
        }
                
        /**
         * A new model is built from the event's document context on each call, so no model state
         * carries over between actions.
         */
        protected ComponentModel getModel(java.awt.event.ActionEvent ae) {
            return new ComponentModel(getDocumentContext(ae), getEditor());
        }
    }

    /** Action for selecting a component. */
    public static class SelectComponentAction extends AbstractComponentAction {
        @Override
        public void action(java.awt.event.ActionEvent e) throws Exception {
            ServerModel server = new ServerModel(new URL((String) getEditor().getProperties().get("uploadTo")));
            String root = (String) getEditor().getProperties().get("documentPath");
            NodeChooserDialog dialog = new NodeChooserDialog(new JFrame(), true, server, root, "*");
            dialog.setLocationByPlatform(true);
            dialog.setTitle(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("component.select.dialog"));
            dialog.setVisible(true);
            int returnStatus = dialog.getReturnStatus();
            // Any status other than 1 leaves the document unchanged.
            if (returnStatus == 1) {
                // This check runs before the caret is read, so a non-editable page only produces a
                // message and nothing is inserted.
                if (!((EditorKit) getEditor().getBrowserPane().getEditorKit()).getComponentKit().isEditablePage(dialog.getUuid())) {
                    JOptionPane.showMessageDialog(getEditor(), ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("component.notEditable"));
                    return;
                }
                int pos = getEditor(e).getCaretPosition();
                getModel(e).insertComponent(pos, dialog.getUuid(), dialog.getPath());
            }
        }

        public SelectComponentAction(Editor editor) {
            super(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("component.select"), editor);
        }
    }

    /**
     * Action for editing a component in a dialog.
     */
    public static class EditAsDialog extends AbstractComponentAction {
        ComponentKit.ComponentUI componentUI;
        
        @Override
        public void action(ActionEvent e) throws Exception {
            // Must run before the dialog is built: it hands the pane back to its own container and
            // replaces the in-document view with a painted image.
            componentUI.prepareForDialog();
            ComponentDialogDialog dialog = new ComponentDialogDialog((ComponentDialog) componentUI.getComponent(), true);
            dialog.setSize(getEditor().getSize());
            java.awt.Point p = getEditor().getLocationOnScreen();
            // The dialog matches the editor's size and is offset 100 pixels right and down from
            // the editor's screen position.
            dialog.setLocation(p.x + 100, p.y + 100);
            // The dialog is modal, so this call blocks and prepareForEmbedded runs only after it
            // closes.
            dialog.setVisible(true);
            componentUI.prepareForEmbedded();
        }

        public EditAsDialog(ComponentKit.ComponentUI componentUI, Editor editor) {
            // The name is empty; the button shows only the icon set below.
            super("", editor);
            setIcon(new ImageIcon(getClass().getResource("/offset/nodes/client/editor/view/resources/sc_component_dialog.png")));
            this.componentUI = componentUI;
        }
    }
}
