/*
 * Offers a MapElementToExtendedTypeAction for any tree node while the editor is in one of the
 * template modes tested by isTemplateMode. isItemNode stores the element's name first. getItem
 * formats that name into the mapToExtendedSchema message from the editor bundle, so the label
 * names the node tested last.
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

class MapElementToExtendedSchemaItem extends  AbstractDataPopupItem
{
    String elementName = null;

    public MapElementToExtendedSchemaItem(VirtualEditor editor)
    {
        super(editor);
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.MapElementToExtendedTypeAction(editor));
        item.setText(MessageFormat.format(
            ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("mapToExtendedSchema"), 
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
        // The node's content is not examined; only the editor mode decides.
        if (!isTemplateMode())
            return false;
        return true;
    }
}
