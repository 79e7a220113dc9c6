/*
 * Switches the editor's tree panel to the structure tree, then attaches to it the data popups
 * built for the virtual editor.
 */
package offset.nodes.client.veditor.controller;

import java.awt.CardLayout;
import java.awt.event.ActionEvent;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.ViewActions;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;

/**
 * Adds view actions to the virtual editor.
 * 
 */
public class VirtualViewActions extends ViewActions {

    public static class VirtualStructureViewAction extends StructureViewAction {

        PopupTree.NodePopup[] nodePopups;

        public VirtualStructureViewAction(Editor editor) {
            super(editor);
        }

        /**
         * Shows the structure tree and updates node popups.
         */
        public void action(ActionEvent e) {

            getEditor().getStructureScroll().setViewportView(getEditor().getStructureTree());
            CardLayout layout = ((CardLayout) getEditor().getTreePanel().getLayout());
            // The structure tree is put into its scroll pane before the "structure" card is shown.
            layout.show(getEditor().getTreePanel(), "structure");

            // Add node popups
            getEditor().getStructure().addNodePopups(
                    DataActions.getDataPopups((VirtualEditor) getEditor()));
        }
    }
}
