/*
 * Replaces the base kit's component kit and its break, tab, back-tab and four caret actions with
 * virtual-editor variants, then switches off caret visibility adjustment on install.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.Action;
import javax.swing.JEditorPane;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorKit;
import offset.nodes.client.editor.controller.component.ComponentKit;
import offset.nodes.client.editor.view.EditorCaret;

/**
 * Editor kit for Virtual editor, using the actions of {@link VirtualEditorActions}.
 */
public class VirtualEditorKit extends EditorKit {
    
    /**
     * Create a new editor kit.
     * @param editor Associated editor.
     */
    public VirtualEditorKit(Editor editor) {
        
        super(editor);
        
    }
    
    
    protected ComponentKit createComponentKit() {
        return new VirtualComponentKit(getEditor());
    }

    
    /**
     * Each factory creates a new action bound to this kit's editor every time it is called.
     */
    protected Action getInsertBreakAction() {
        return new VirtualEditorActions.VirtualInsertBreakAction(getEditor());
    }
    
    
    protected Action getTabAction() {
        return new VirtualEditorActions.VirtualTabAction(getEditor());
    }
   
    
    protected Action getBackTabAction() {
        return new VirtualEditorActions.VirtualBackTabAction(getEditor());
    }

    
    protected Action getCaretLeftAction() {
        return new VirtualEditorActions.VirtualCaretLeftAction(getEditor());
    }
    
    
    protected Action getCaretRightAction() {
        return new VirtualEditorActions.VirtualCaretRightAction(getEditor());
    }
    
   
    protected Action getCaretUpAction() {
        return new VirtualEditorActions.VirtualCaretUpAction(getEditor());
    }
    
   
    protected Action getCaretDownAction() {
        return new VirtualEditorActions.VirtualCaretDownAction(getEditor());
    }

    
    /**
     * Install this editor kit on the specified editor pane.
     * @param pane An editor pane.
     */
    @Override
    public void install(JEditorPane pane) {
        
        super.install(pane);
        
        // The pane's caret must be an EditorCaret once the base install has run, or the cast
        // throws ClassCastException.
        EditorCaret caret = (EditorCaret)pane.getCaret();
        caret.setAdjustVisibility(false);
    }
     
}
