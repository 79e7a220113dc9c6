package offset.nodes.client.veditor.controller;

import java.awt.event.ActionEvent;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.controller.EditorActions;
import offset.nodes.client.editor.controller.TableActions;
import offset.nodes.client.editor.model.TableModel;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

/**
 * Actions to handle virtual editor.
 */
public class VirtualEditorActions extends EditorActions {
    
    /**
     * Enter new line action for virtual editor.
     */
    public static class VirtualInsertBreakAction extends EditorActions.InsertBreakAction {
        
        /**
         * Create new line action for virtual editor.
         * @param editor An editor
         */
        public VirtualInsertBreakAction(Editor editor) {
            
            super(editor);
        }
        
        /**
         * Action on enter keystroke.
         */
        @Override
        public void action(ActionEvent e) throws Exception {
            
            // Enter inside a template opens the view instead of inserting a line break.
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            int pos = getEditorPane(e).getCaretPosition();
            if (dataModel.isInTemplate(pos)) {
                new DataActions.ShowViewAction((VirtualEditor)(getEditor())).action(e);
                return;
            }
            
            super.action(e);
            
        }
    }
    
    
    /**
     * Tab action for virtual editor.
     */
    public static class VirtualTabAction extends EditorActions.TabAction {
        
        /**
         * Create new tab action for virtual editor.
         * @param editor An editor
         */
        public VirtualTabAction(Editor editor) {
            
            super(editor);
            
        }
        
        /**
         * Action on tab keystroke.
         */
        @Override
        public void action(ActionEvent e) throws Exception {
            
            // Tab inside a template moves between data fields instead of inserting a tab.
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            int pos = getEditorPane(e).getCaretPosition();
            if (dataModel.isInTemplate(pos)) {
                new DataActions.TabAction((VirtualEditor)(getEditor())).action(e);
                return;
            }
            
            super.action(e);
            
        }
    }
    
    
    /**
     * Back tab action for virtual editor.
     */
    public static class VirtualBackTabAction extends EditorActions.BackTabAction {
        
        /**
         * Create new back tab action for virtual editor.
         * @param editor An editor
         */
        public VirtualBackTabAction(Editor editor) {
            
            super(editor);
        }
        
        /**
         * Action on back tab keystroke.
         */
        @Override
        public void action(ActionEvent e) throws Exception {
            
            // Back tab inside a template moves to the previous data field.
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            int pos = getEditorPane(e).getCaretPosition();
            if (dataModel.isInTemplate(pos)) {
                new DataActions.BackTabAction((VirtualEditor)(getEditor())).action(e);
                return;
            }
            
            super.action(e);
            
        }
    }
    
    
    /**
     * Caret left action for virtual editor.
     */
    public static class VirtualCaretLeftAction extends EditorActions.CaretLeftAction {
        
        /**
         * Caret action for data caret navigation-
         */
        DataActions.CommonCaretAction dataCaretAction = null;
        
        
        /**
         * Create caret left action for virtual editor.
         */
        public VirtualCaretLeftAction(Editor editor) {
            
            super(editor);
            dataCaretAction = new DataActions.CommonCaretAction((VirtualEditor)editor, "data-caret-left");
        }
        
        
        /**
         * Action on left keystroke.
         */
        public void action(ActionEvent e) throws Exception {
            
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            // The position is read before moving, so the template check uses where the caret was.
            int pos = getEditorPane(e).getCaretPosition();
            getDefaultCaretLeftAction().actionPerformed(e);
            // Mode 3 with the caret in a template snaps focus to a data field; otherwise listeners
            // are notified.
            if (getEditor().getMode() == 3 && dataModel.isInTemplate(pos)) {
                dataCaretAction.adjustDataFocus();
            } else {
                getEditor().fireUserCaretEvent();
            }
            
        }
    }
    
    
    /**
     * Caret right action for virtual editor.
     */
    public static class VirtualCaretRightAction extends EditorActions.CaretRightAction {
        
        /**
         * Caret action for data caret navigation-
         */
        DataActions.CommonCaretAction dataCaretAction = null;
        
        
        /**
         * Create caret right action for virtual editor.
         */
        public VirtualCaretRightAction(Editor editor) {
            
            super(editor);
            dataCaretAction = new DataActions.CommonCaretAction((VirtualEditor)editor, "data-caret-right");
        }
        
        
        /**
         * Action on right keystroke.
         */
        public void action(ActionEvent e) throws Exception {
            
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            int pos = getEditorPane(e).getCaretPosition();
            getDefaultCaretRightAction().actionPerformed(e);
            if (getEditor().getMode() == 3 && dataModel.isInTemplate(pos)) {
                dataCaretAction.adjustDataFocus();
            } else {
                getEditor().fireUserCaretEvent();
            }
            
        }
    }
    
    
    /**
     * Caret up action for virtual editor.
     */
    public static class VirtualCaretUpAction extends EditorActions.CaretUpAction {
        
        /**
         * Caret up action for table caret navigation.
         */
        TableActions.TableCaretUpAction tableCaretUpAction = null;
        
        
        /**
         * Caret up action for starting table caret navigation.
         */
        TableActions.TableCaretEnterAction tableCaretEnterAction = null;
        
        
        /**
         * Caret action for data caret navigation-
         */
        DataActions.CommonCaretAction dataCaretAction = null;
        
        
        /**
         * Create caret up action for virtual editor.
         */
        public VirtualCaretUpAction(Editor editor) {
            
            super(editor);
            // Helper actions are bound to the editor of this instance.
            tableCaretUpAction = new TableActions.TableCaretUpAction(VirtualEditorActions.getDefaultCaretUpAction(), editor);
            tableCaretEnterAction = new TableActions.TableCaretEnterAction(VirtualEditorActions.getDefaultCaretUpAction(), editor);
            dataCaretAction = new DataActions.CommonCaretAction((VirtualEditor)editor, "data-caret-up");
        }
        
        
        /**
         * Action on up keystroke.
         */
        public void action(ActionEvent e) throws Exception {
            
            TableModel tableModel = new TableModel(getDocumentContext(e));
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            int pos = getEditorPane(e).getCaretPosition();
            if (tableModel.isTable(pos)) {
                // -1 means no data focus adjustment is needed after the table move.
                int oldPos = -1;
                if (getEditor().getMode() == 3 && dataModel.isInTemplate(pos)) {
                    oldPos = pos;
                }
                tableCaretUpAction.action(e);
                if (oldPos >= 0) {
                    // Focus is adjusted from the position before the table move.
                    dataCaretAction.adjustDataFocus(oldPos);
                }
                return;
            }
            getDefaultCaretUpAction().actionPerformed(e);
            if (getEditor().getMode() == 3 && dataModel.isInTemplate(pos)) {
                dataCaretAction.adjustDataFocus();
            } else {
                // Entering a table from outside starts table navigation at the new caret position.
                if (tableModel.isTable(getEditorPane(e).getCaretPosition())) {
                    tableCaretEnterAction.action(e);
                }
                getEditor().fireUserCaretEvent();
            }
            
        }
    }
    
    
    /**
     * Caret down action for virtual editor.
     */
    public static class VirtualCaretDownAction extends EditorActions.CaretDownAction {
        
        /**
         * Caret down action for table caret navigation.
         */
        TableActions.TableCaretDownAction tableCaretDownAction = null;
        
        
        /**
         * Caret down action for starting table caret navigation.
         */
        TableActions.TableCaretEnterAction tableCaretEnterAction = null;
        
        
        /**
         * Caret action for data caret navigation-
         */
        DataActions.CommonCaretAction dataCaretAction = null;
        
        
        /**
         * Create caret down action for virtual editor.
         */
        public VirtualCaretDownAction(Editor editor) {
            
            super(editor);
            tableCaretDownAction = new TableActions.TableCaretDownAction(VirtualEditorActions.getDefaultCaretDownAction(), editor);
            tableCaretEnterAction = new TableActions.TableCaretEnterAction(VirtualEditorActions.getDefaultCaretDownAction(), editor);
            dataCaretAction = new DataActions.CommonCaretAction((VirtualEditor)editor, "data-caret-down");
        }
        
        
        /**
         * Action on down keystroke.
         */
        public void action(ActionEvent e) throws Exception {
            
            TableModel tableModel = new TableModel(getDocumentContext(e));
            DataModel dataModel = new DataModel(getDocumentContext(e), getEditor().getProperties());
            
            int pos = getEditorPane(e).getCaretPosition();
            if (tableModel.isTable(pos)) {
                // Same flow as caret up: remember the template position only in mode 3.
                int oldPos = -1;
                if (getEditor().getMode() == 3 && dataModel.isInTemplate(pos)) {
                    oldPos = pos;
                }
                tableCaretDownAction.action(e);
                if (oldPos >= 0) {
                    dataCaretAction.adjustDataFocus(oldPos);
                }
                return;
            }
            getDefaultCaretDownAction().actionPerformed(e);
            if (getEditor().getMode() == 3 && dataModel.isInTemplate(pos)) {
                dataCaretAction.adjustDataFocus();
            } else {
                // Moving down into a table starts table caret navigation.
                if (tableModel.isTable(getEditorPane(e).getCaretPosition())) {
                    tableCaretEnterAction.action(e);
                }
                getEditor().fireUserCaretEvent();
            }
            
        }
    }
    
}
