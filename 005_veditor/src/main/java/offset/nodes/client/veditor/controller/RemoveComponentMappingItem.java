/*
 * Offers a RemoveComponentMappingAction for elements carrying an n-component-id attribute. The
 * item is labelled with the element's name through the removeComponentMapping message of the
 * veditor bundle. isItemNode stores that name before testing, so it must run before getItem.
 */
package offset.nodes.client.veditor.controller;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;

class RemoveComponentMappingItem extends AbstractDataPopupItem 
{
    String elementName = null;

    public RemoveComponentMappingItem(VirtualEditor editor)
    {
        super(editor);
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.RemoveComponentMappingAction(editor));
        item.setText(MessageFormat.format(
            ResourceBundle.getBundle("offset/nodes/client/veditor/view/resources/EditorBundle").getString("removeComponentMapping"), 
            new Object[] { elementName}));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        elementName = e.getName();

        // Only whether the attribute is defined matters; its value is not read.
        if (e.getAttributes().isDefined("n-component-id"))
        {
            return true;
        }
        return false;
    }
}
