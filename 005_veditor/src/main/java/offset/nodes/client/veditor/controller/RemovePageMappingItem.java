/*
 * Offers a RemovePageMappingAction for elements that carry both the n-data and n-page attributes.
 * The label is the removePageMapping message of the editor bundle, filled with the element name
 * that isItemNode records before its check.
 */
package offset.nodes.client.veditor.controller;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;

class RemovePageMappingItem extends  AbstractDataPopupItem 
{
    String elementName = null;

    public RemovePageMappingItem(VirtualEditor editor)
    {
        super(editor);
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.RemovePageMappingAction(editor));
        item.setText(MessageFormat.format(
            ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("removePageMapping"), 
            new Object[] { elementName}));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        elementName = e.getName();
        // Both attributes must be defined; n-page alone is not enough.
        if (e.getAttributes().isDefined("n-data") && 
            e.getAttributes().isDefined("n-page"))
            return true;
        return false;
    }
}
