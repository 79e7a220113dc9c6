/*
 * Offers a MapElementToComponentAction in the popup tree for paragraph elements that carry an
 * n-data attribute and are not properties in the DataModel. isItemNode records the element's name.
 * getItem then formats that name into the mapToComponent message of the veditor resource bundle.
 * The tree must therefore test a node before getItem builds its item, or the label uses the last
 * name tested.
 */
package offset.nodes.client.veditor.controller;

import java.text.MessageFormat;
import java.util.ResourceBundle;

import javax.swing.JMenuItem;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.PopupTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.veditor.VirtualEditor;
import offset.nodes.client.veditor.model.DataModel;

/**
 * Popup item for mapping a data paragraph to a component, labelled with the element's name.
 */
class MapElementToComponentItem extends AbstractDataPopupItem 
{
    /**
     * Name of the last element passed to isItemNode, recorded even when the test fails; null until
     * the first test.
     */
    String elementName = null;

    public MapElementToComponentItem(VirtualEditor editor)
    {
        super(editor);
    }

    public JMenuItem getItem()
    {
        JMenuItem item = new JMenuItem();
        item.setAction(new DataActions.MapElementToComponentAction(editor));
        item.setText(MessageFormat.format(
            ResourceBundle.getBundle("offset/nodes/client/veditor/view/resources/EditorBundle").getString("mapToComponent"), 
            new Object[] { elementName}));
        return item;
    }

    public boolean isItemNode(PopupTree.PopupNode node)
    {
        Element e = (Element)((DefaultMutableTreeNode)node).getUserObject();
        elementName = e.getName();
        // The cheap attribute and tag checks run before a DataModel is built.
        if (!e.getAttributes().isDefined("n-data"))
            return false;
        // Only elements whose name equals the HTML p tag name pass.
        if (!e.getName().equals(HTML.Tag.P.toString()))
            return false;
        DataModel model = new DataModel(new DocumentContext(
            getVirtualEditor().getBrowserPane()), 
            getVirtualEditor().getProperties());
        model.getData(e);
        if (model.isProperty(e))
            return false;
        NodeTypes types = (NodeTypes)getVirtualEditor().getProperties().get("nodeTypes");
        return true;
    }
}
