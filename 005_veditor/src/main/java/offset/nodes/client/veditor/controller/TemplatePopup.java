/*
 * Supplies a whole popup menu for template elements, not a single item. Each getPopup call builds
 * a new menu holding SaveTemplateAction and then SaveTemplateAsAction. isPopupNode builds a
 * DataModel over the browser pane and accepts a node only when the model reports its element as a
 * template.
 */
package offset.nodes.client.veditor.controller;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class TemplatePopup implements  PopupTree.NodePopup 
{
    VirtualEditor editor;

    public TemplatePopup(VirtualEditor editor)
    {
        this.editor = editor;
    }

    public JPopupMenu  getPopup()
    {
        JPopupMenu popup = new JPopupMenu();
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.SaveTemplateAction(editor));
        popup.add(item);
        item = new JMenuItem();
        item.setAction(new DataActions.SaveTemplateAsAction(editor));
        popup.add(item);
        return popup;
    }

    public boolean isPopupNode(PopupTree.PopupNode node)
    {
        // The casts assume a DefaultMutableTreeNode holding an Element; other nodes throw
        // ClassCastException.
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        if (model.isTemplate(e))
            return true;
        return false;
    }

    public VirtualEditor getVirtualEditor()
    {
        return editor;
    }
}
