/*
 * Offers a RemoveQueryAction for any element for which the DataModel finds a query name.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class RemoveQueryItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public RemoveQueryItem(VirtualEditor editor)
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
        item.setAction(new DataActions.RemoveQueryAction(editor));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        // Neither editor mode nor other attributes are checked; a non-null query name alone shows
        // the item.
        return model.getQueryName(e) != null;
    }
}
