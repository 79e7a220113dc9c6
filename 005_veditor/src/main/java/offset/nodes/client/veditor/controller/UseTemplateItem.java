package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

/**
 * Popup tree item representing an "USE TEMPLATE" action.
 */
class UseTemplateItem implements PopupTree.PopupItem {
    
    VirtualEditor editor = null;
    
    
    /**
     * Create a new item for the specified virtual editor.
     * @param editor A virtual editor
     */
    public UseTemplateItem(VirtualEditor editor) {
        this.editor = editor;
    }
    
    
    /**
     * Gets the virtual editor for this item.
     * @return A virtual editor or null otherwise.
     */
    public VirtualEditor getVirtualEditor() {
        
        return editor;
        
    }
    
    /**
     * Creates the "USE TEMPLATE" tree item.
     */
    public JMenuItem getItem() {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.UseTemplateAction(editor));
        return item;
    }
    
    
    /**
     * Checks if this item is applicable to a selected node.
     */
    public boolean isItemNode( PopupTree.PopupNode node) {
        
        // A fresh data model is built on each check from the editor's current browser pane.
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        
        DataModel model = new DataModel(new DocumentContext(getVirtualEditor().getBrowserPane()), 
                                getVirtualEditor().getProperties());
        if (model.isData(e)) {
            String data = model.getData(e);
            // Only the last path segment is tested; a slash at position 0 is not treated as a
            // separator.
            int last = data.lastIndexOf("/");
            if (last > 0) {
                data = data.substring(last+1);
            }
            // Data whose last segment starts with "@" does not offer the item.
            if (!data.startsWith("@")) {
                return true;
            }
        }
        return false;
        
    }
    
}
