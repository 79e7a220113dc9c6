/*
 * Offers a NewTemplateAction in the popup tree only once DataActions.AbstractDataAction.schemaRoot
 * has been set, and only for elements that the DataModel does not place inside a template.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class NewTemplateItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public NewTemplateItem(VirtualEditor editor)
    {
        this.editor = editor;
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.NewTemplateAction(editor));
        return item;
    }

    public VirtualEditor getVirtualEditor()
    {
        return editor;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        // schemaRoot is a static field of the data actions, shared by every editor instance. While
        // it is null, no node gets this item, whatever its element.
        if (DataActions.AbstractDataAction.schemaRoot == null)
            return false;
        else if (model.isInTemplate(e))
            return false;
        return true;
    }
}
