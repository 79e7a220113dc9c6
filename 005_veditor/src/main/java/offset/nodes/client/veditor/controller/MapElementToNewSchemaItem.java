/*
 * Offers a MapElementToNewTypeAction whenever the editor is in a template mode, whatever element
 * the node holds. The name recorded by isItemNode fills the mapToNewSchema message of the editor
 * bundle, so isItemNode has to run on a node before getItem labels its item.
 */
package offset.nodes.client.veditor.controller;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class MapElementToNewSchemaItem extends AbstractDataPopupItem 
{
    String elementName = null;

    public MapElementToNewSchemaItem(VirtualEditor editor)
    {
        super(editor);
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.MapElementToNewTypeAction(editor));
        item.setText(MessageFormat.format(
            ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("mapToNewSchema"), 
            new Object[] { elementName}));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        elementName = e.getName();
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        // The element is only read for its name; the mode check alone gives the result.
        if (!isTemplateMode())
            return false;

        return true;
    }
}
