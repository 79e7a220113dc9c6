/*
 * Adds an InsertDataElementAction to the popup tree, shown only for nodes whose user object is a
 * StructureTree.XMLElement.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;

class InsertItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public InsertItem(VirtualEditor editor)
    {
        this.editor = editor;
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.InsertDataElementAction(editor));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        // The casts assume a DefaultMutableTreeNode holding an Element; any other node throws
        // ClassCastException.
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        if (e instanceof StructureTree.XMLElement)
            return true;
        return false;
    }
}
