/*
 * Keeps the VirtualEditor given at construction for popup tree items built on it, and lets
 * subclasses restrict their items to the editor modes numbered 2, 5 or 6, read through
 * getVirtualEditor.
 */
package offset.nodes.client.veditor.controller;

import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;

abstract class AbstractDataPopupItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public AbstractDataPopupItem(VirtualEditor editor)
    {
        this.editor = editor;
    }

    // modes in which a template is being edited or extended
    public boolean isTemplateMode()
    {
        return getVirtualEditor().getMode() == 2 || 
            getVirtualEditor().getMode() == 5 || 
            getVirtualEditor().getMode() == 6;
    }

    public VirtualEditor getVirtualEditor()
    {
        return editor;
    }
}
