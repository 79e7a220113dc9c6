package offset.nodes.client.vdialog.model.template;

import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

/**
 * Base class for templates.
 */
public abstract class AbstractTemplateNode extends ReferencableNode
		implements
			TreeNodeUserObject
{
	public static final String TYPE_VIRTUAL_FOLDER = "nodes:virtualFolder";
	public static final String TYPE_VIRTUAL_PAGE = "nodes:virtualPage";
	public static final String TYPE_TEMPLATE_REFERENCE = "nodes:templateReference";
	public static final String TYPE_TEMPLATE = "nodes:template";
	private String type;
	protected String query;
	private NodeTypeDefinition nodeType;

	/**
	 * The type is one of the TYPE_ constants and is what the tree configuration matches against
	 * detail panel names.
	 */
	public AbstractTemplateNode(String type)
	{
		this.type = type;
	}

	/**
	 * @return Type.
	 */
	public String getType()
	{
		return type;
	}

	/**
	 * Sets the type.
	 *
	 * @param type The type.
	 */
	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * @return Node type.
	 */
	public NodeTypeDefinition getNodeType()
	{
		return this.nodeType;
	}

	/**
	 * Sets the node type.
	 *
	 * @param nodeType Node type.
	 */
	public void setNodeType(NodeTypeDefinition nodeType)
	{
		this.nodeType = nodeType;
	}

	/**
	 * Sets the query.
	 *
	 * @param query Query.
	 */
	public void setQuery(String query)
	{
		this.query = query;
	}

	/**
	 * @return Query.
	 */
	public String getQuery()
	{
		return this.query;
	}

	/**
	 * @return The path component of the query.
	 */
	public String getSchemaPath()
	{
		// A missing query yields an empty path rather than null.
		if (this.query == null)
			return "";

		// Splitting on both brackets makes even-indexed pieces lie outside a filter and
		// odd-indexed pieces inside one, so keeping every other piece drops the filters. Example:
		// "a/b[x=1]/c" splits to "a/b", "x=1", "/c" and yields "a/b/c". Nested brackets break this
		// alternation.
		String[] components = this.query.split("[\\[\\]]");
		boolean inFilter = false;
		StringBuffer result = new StringBuffer();

		for (int i = 0; i < components.length; i++)
		{
			if (!inFilter)
			{
				result.append(components[i]);
				inFilter = true;
			}
			else
				inFilter = false;
		}

		return result.toString();
	}
}
