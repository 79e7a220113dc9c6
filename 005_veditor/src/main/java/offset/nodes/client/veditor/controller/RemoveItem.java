/*
 * Offers a RemoveDataElementAction for elements the DataModel reports as data, excluding
 * StructureTree.XMLElement nodes. This keeps it apart from InsertItem, which accepts only
 * XMLElement nodes.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class RemoveItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public RemoveItem(VirtualEditor editor)
    {
        this.editor = editor;
    }

    public VirtualEditor getVirtualEditor()
    {
        return editor;
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.RemoveDataElementAction(editor));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        // The instanceof test comes first, so XMLElement nodes are rejected without a DataModel
        // query.
        if (!(e instanceof StructureTree.XMLElement) && model.isData(e))
            return true;
        return false;
    }
}
