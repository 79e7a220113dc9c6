/*
 * Renders tree nodes holding Swing text Elements as an icon plus the element name, with a separate
 * icon and no text for content elements; other nodes keep the default rendering.
 */
package offset.nodes.client.editor.view;

import java.awt.Component;

import javax.swing.ImageIcon;
import javax.swing.JTree;
import javax.swing.text.Element;
import javax.swing.text.html.HTML;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

import offset.nodes.client.editor.model.EditorModel;

public class StructureRenderer extends DefaultTreeCellRenderer {
	/**
	 * Loaded once for all instances, looked up as classpath resources.
	 */
	protected static ImageIcon elementIcon = new ImageIcon(HeadingRenderer.class.getResource("/offset/nodes/client/editor/view/resources/sc_html.png"));
	protected static ImageIcon contentIcon = new ImageIcon(HeadingRenderer.class.getResource("/offset/nodes/client/editor/view/resources/files_text-16.png"));

	public static final String separator = "/";

	EditorModel model;

	public StructureRenderer(EditorModel model) {
		this.model = model;
	}

	public EditorModel getModel() {
		return model;
	}

	public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel,
			boolean expanded, boolean leaf, int row, boolean hasFocus) {
		// DefaultTreeCellRenderer returns itself, so the setText and setIcon calls below change
		// the returned component.
		Component ret = super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row,
				hasFocus);
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode) value;
		if (!(treeNode.getUserObject() instanceof Element))
			return ret;
		Element element = (Element) treeNode.getUserObject();
		// For an artificial element wrapping an inline element, the first child of the model's
		// HTML element decides the label and icon.
		if (model.isArtificialWithInlineElement(element))
			element = model.getHtmlElement(element).getElement(0);
		if (element.getName().equals(HTML.Tag.CONTENT.toString())) {
			setIcon(contentIcon);
			setText("");
		} else {
			setText(element.getName());
			setIcon(elementIcon);
		}

		return ret;
	}
}
