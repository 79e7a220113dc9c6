/*
 * Offers a MapQueryAction for data elements whose data path ends in a segment beginning with @. A
 * DataModel over the browser pane is built for each test.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class MapQueryItem implements  PopupTree.PopupItem 
{
    VirtualEditor editor;

    public MapQueryItem(VirtualEditor editor)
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
        item.setAction(new DataActions.MapQueryAction(editor));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        if (!model.isData(e))
            return false;
        String data = model.getData(e);
        // Keeps only the text after the last slash, unless that slash is at index 0. Examples:
        // "a/b/@title" becomes "@title" and matches. "@x" has no slash and matches as is. "/@x"
        // keeps its leading slash and does not match.
        int last = data.lastIndexOf("/");
        if (last>0)
            data = data.substring(last+1);
        if (data.startsWith("@"))
            return true;
        return false;
    }
}
