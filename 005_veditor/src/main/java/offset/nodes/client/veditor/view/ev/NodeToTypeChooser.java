/*
 * Runs the same node-selection flow as NodeFromTypeChooser but records the chosen node's UUID in
 * an n-id attribute on the schema element. The children are filled by the inherited
 * substituteContent, and the element is replaced in one setOuterHTML call.
 */
package offset.nodes.client.veditor.view.ev;

import javax.jcr.Node;
import javax.swing.text.Element;
import javax.swing.text.SimpleAttributeSet;

import offset.nodes.client.veditor.model.DataModel;

public class NodeToTypeChooser extends NodeFromTypeChooser {

    @Override
    protected void updateSchemaTree(Element schemaElement, Node node, String uuid) throws Exception {
        DataModel model = context.getVirtualBlock().getModel();
        // append new value
        StringBuffer buf = new StringBuffer();
        // The attributes are copied into a new SimpleAttributeSet, so the element's own set stays
        // as it is until setOuterHTML replaces the element.
        SimpleAttributeSet atts = new SimpleAttributeSet(schemaElement.getAttributes());
        atts.addAttribute("n-id", uuid);
        buf.append(model.getStartTag(atts));
        for (int i=0; i<schemaElement.getElementCount(); i++) {
            buf.append(substituteContent(schemaElement.getElement(i), node, model.getData(schemaElement)));
        }
        buf.append(model.getEndTag(atts));
        model.setOuterHTML(schemaElement, buf.toString());
    }
}
