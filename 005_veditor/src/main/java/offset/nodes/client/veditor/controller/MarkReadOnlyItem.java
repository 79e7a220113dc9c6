/*
 * Offers a MarkReadOnlyAction for elements the DataModel reports as data that are not yet
 * read-only. MarkReadWriteItem tests the reverse, so any data element gets one of the two items.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class MarkReadOnlyItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public MarkReadOnlyItem(VirtualEditor editor)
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
        item.setAction(new DataActions.MarkReadOnlyAction(editor));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        // A new DataModel over the browser pane is built on every test, so the result reflects the
        // document at the time of the call.
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        if (model.isData(e) && !model.isReadOnly(e))
            return true;
        return false;
    }
}
