/*
 * Renders Swing structure-tree nodes whose user objects are text elements, replacing the
 * superclass label with an HTML label that shows the element name and its data binding.
 * getTreeCellRendererComponent lets the superclass set up the component first. It then picks one
 * case from the element: a content run showing its n-data path, an element with n-template showing
 * the data and template names, an element with only n-data, an XML structure element, or a plain
 * element. setXML and setXSL build the bound labels, and each also sets the tooltip to the full
 * data path and chooses the icon. The icons are static and shared by every instance.
 */
package offset.nodes.client.veditor.view;

import java.awt.Component;
import java.io.File;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.text.AttributeSet;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.editor.model.StructureTree;
import offset.nodes.client.editor.view.HeadingRenderer;
import offset.nodes.client.editor.view.StructureRenderer;
import offset.nodes.client.veditor.model.DataModel;

public class VirtualStructureRenderer extends StructureRenderer {
    /**
     * Each icon is loaded once per class load from the classpath through HeadingRenderer's class,
     * so these absolute resource paths must exist for that class loader.
     */
    static ImageIcon xmlIcon = new ImageIcon(HeadingRenderer.class.getResource("/offset/nodes/client/editor/view/resources/sc_xml.png"));
    static ImageIcon xslIcon = new ImageIcon(HeadingRenderer.class.getResource("/offset/nodes/client/editor/view/resources/sc_xsl.png"));
    static ImageIcon htmlXmlIcon = new ImageIcon(HeadingRenderer.class.getResource("/offset/nodes/client/editor/view/resources/sc_html_xml.png"));

    /** Separator in XML data paths */
    public final static String separator = "/";


    public VirtualStructureRenderer(DataModel model) {
        super(model);
    }

    /**
     * Returns the last step of a data path, the part after the final "/". For "order/item/name"
     * this is "name"; a path without a separator is returned whole. The path must not be null.
     */
    protected String getXMLName(String xml) {
        if (xml.indexOf(separator)<0)
            return xml;
        return xml.substring(xml.lastIndexOf(separator)+1);
    }
    /**
     * Works like getXMLName but splits on the platform file separator. Where that separator is
     * "/", "templates/list.xsl" yields "list.xsl".
     */
    protected String getTemplateName(String xsl) {
        if (xsl.indexOf(File.separator)<0)
            return xsl;
        return xsl.substring(xsl.lastIndexOf(File.separator)+1);
    }

    /**
     * The label is the element name, then the last data-path step in gray when a path is given,
     * then the template file name in blue. When xmlPath is null, the tooltip is set to null, which
     * Swing treats as no tooltip.
     */
    public void setXSL(Element element, String xmlPath, String xslPath) {
        StringBuffer buf = new StringBuffer();
        buf.append("<html>" + element.getName());
        if (xmlPath != null)
            buf.append(" <font color=gray>"+getXMLName(xmlPath)+"</font>");
        buf.append(" <font color=blue>"+getTemplateName(xslPath)+"</font>");
        setText(buf.toString());
        setToolTipText(xmlPath);
        setIcon(xslIcon);
    }
    /**
     * For element "p", path "order/item", editable false and select "x" the label is "<html>p
     * <font color=gray><i>item</i></font> <font color=green>x</font></html>". The select part is
     * left out when select is null, and xmlPath must be non-null.
     */
    public void setXML(Element element, String xmlPath, boolean editable, String select) {
        StringBuilder buf = new StringBuilder();
        buf.append("<html>"+element.getName()+" <font color=gray>");
        if (editable==false)
            buf.append("<i>");
        buf.append(getXMLName(xmlPath));
        if (editable==false)
            buf.append("</i>");
        buf.append("</font>");
        if (select != null)
            buf.append(" <font color=green>" +select+"</font>");
        buf.append("</html>");
        setText(buf.toString());
        setToolTipText(xmlPath);
        setIcon(htmlXmlIcon);
    }

    @Override
    public Component getTreeCellRendererComponent(
                        JTree tree,
                        Object value,
                        boolean sel,
                        boolean expanded,
                        boolean leaf,
                        int row,
                        boolean hasFocus) {

        // The superclass call comes first, so its selection colors and defaults are in place. The
        // branches below only override text and icon, and they return that same component.
        Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)value;
        // Nodes holding anything other than a text Element keep the superclass rendering
        // unchanged.
        if (treeNode.getUserObject() instanceof Element == false)
            return ret;
        Element element = (Element)treeNode.getUserObject();

        // For an artificial element that wraps an inline element, the label describes the first
        // child of the matching HTML element instead of the wrapper.
        if (getModel().isArtificialWithInlineElement(element)) {
            element = getModel().getHtmlElement(element).getElement(0);
        }

        // A content element keeps its binding in the attribute set stored under the run tag key.
        // If that set or its n-data value is missing, the text is cleared and only the content
        // icon shows. A bound run ends up with htmlXmlIcon, because setXML replaces contentIcon.
        if (element.getName().equals(HTML.Tag.CONTENT.toString())) {
            setIcon(contentIcon);

            // set text
            AttributeSet runAttributes = (AttributeSet)element.getAttributes().getAttribute(DataModel.RUN_TAG );
            if (runAttributes != null) {
                String xml = (String)runAttributes.getAttribute("n-data");
                String select = (String)runAttributes.getAttribute("n-select");
                if (xml!=null)
                    setXML(element, xml, true, select);
                else
                    setText("");
            } else {
                setText("");
            }
        } else if (element.getAttributes().isDefined("n-template") ) {
            String xml = (String)element.getAttributes().getAttribute("n-data");
            String xsl = (String)element.getAttributes().getAttribute("n-template");
            setXSL(element, xml, xsl);
        } else if (element.getAttributes().isDefined("n-data") ) {
            String xml = (String)element.getAttributes().getAttribute("n-data");
            boolean editable = true;
            // The element is shown as not editable (italic) only when n-edit is exactly "false".
            // Any other value, or no n-edit at all, keeps it editable.
            if (element.getAttributes().isDefined("n-edit"))
                if (element.getAttributes().getAttribute("n-edit").equals("false"))
                    editable=false;
            String select = (String)element.getAttributes().getAttribute("n-select");
            setXML(element, xml, editable, select);
        } else if (element instanceof StructureTree.XMLElement) {
            setText("<html><font color=gray>"+((StructureTree.XMLElement)element).getName()+"</font></html>");
            setIcon(xmlIcon);
        } else {
            setText(element.getName());
            setIcon(elementIcon);
        }
        return ret;
    }
}
