package offset.nodes.client.vdialog.model.template;

import offset.nodes.client.model.TreeNodeUserObject;

/**
 * Root of the template tree, the nodes:template node itself. Its name is the name of the template
 * node and is used as its element name.
 */
public class TemplateNode extends ReferencableNode implements TreeNodeUserObject
{
	/**
	 * Also used as the element name of the template root, so it must be a valid node name.
	 */
	private String name;

	public TemplateNode()
	{
	}

	/**
	 * @return nodes:template, the name of the tree node type and the primary type written.
	 */
	public String getType()
	{
		return AbstractTemplateNode.TYPE_TEMPLATE;
	}

	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * The tree label is the name.
	 */
	public String toString()
	{
		// Can return null while no name is set, unlike PathNode, which falls back to an empty
		// label.
		return this.name;
	}
}
