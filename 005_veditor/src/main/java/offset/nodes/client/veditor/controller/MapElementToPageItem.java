/*
 * Offers a MapElementToPageAction for elements that carry an n-data attribute and that the
 * DataModel treats as a property. This is the opposite property test from the component mapping
 * item. The element name stored by isItemNode is the argument of the mapToPage message from the
 * editor bundle, so getItem must follow isItemNode.
 */
package offset.nodes.client.veditor.controller;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

class MapElementToPageItem extends AbstractDataPopupItem 
{
    String elementName = null;

    public MapElementToPageItem(VirtualEditor editor)
    {
        super(editor);
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.MapElementToPageAction(editor));
        item.setText(MessageFormat.format(
            ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("mapToPage"), 
            new Object[] { elementName}));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        elementName = e.getName();
        // Elements without n-data are rejected before any DataModel is built.
        if (!e.getAttributes().isDefined("n-data"))
            return false;
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        model.getData(e);
        // Only property elements get this item; non-property data paragraphs are left to the
        // component mapping.
        if (!model.isProperty(e))
            return false;
        NodeTypes types = (NodeTypes)getVirtualEditor().getProperties().get("nodeTypes");
        return true;
    }
}
