package offset.nodes.client.veditor.controller;

import java.awt.event.ActionEvent;

import offset.nodes.client.editor.controller.FileActions;
import offset.nodes.client.veditor.VirtualEditor;

/**
 * Document actions.
 */
public class VirtualFileActions extends FileActions {
    
    /**
     * Abstract file action.
     */
    public abstract static class VirtualAbstractFileAction extends FileActions.AbstractFileAction {
        
        /**
         * Kept separately with the narrower type so subclasses avoid casting the editor.
         */
        VirtualEditor virtualEditor = null;
        
        
        /**
         * Create a new document action.
         * @param name Action name.
         * @param editor Associated editor.
         */
        public VirtualAbstractFileAction(String name, VirtualEditor editor) {
            super(name, editor);
            this.virtualEditor = editor;
        }
        
        
        public VirtualEditor getVirtualEditor() {
            return virtualEditor;
        }
        
    }
    
    
    /**
     * Accepts the changes on a component.
     */
    public static class ContainerOkAction extends VirtualAbstractFileAction {
        
        /**
         * Create accept component changes action.
         * @param editor Associated editor.
         */
        public ContainerOkAction(VirtualEditor editor) {
            
            // Empty name; the action is meant for hidden or icon-only controls.
            super("", editor);
        }
        
        
        /**
         * Action performed.
         * @param e Event
         */
        public void actionPerformed(ActionEvent e) {
            
            // Commits the changes held by the editor's component container.
            getVirtualEditor().getComponentContainer().ok();
            
        }
    }
    
    
    /**
     * Reject changes on a component.
     */
    public static class ContainerCancelAction extends VirtualAbstractFileAction {
        
        /**
         * Create reject component changes action.
         * @param editor Associated editor.
         */
        public ContainerCancelAction(VirtualEditor editor) {
            
            super("", editor);
        }
        
        
        /**
         * Action performed.
         * @param e Event
         */
        public void actionPerformed(ActionEvent e) {
            
            // Discards the changes held by the editor's component container.
            getVirtualEditor().getComponentContainer().cancel();
            
        }
    }
    
}
