package offset.nodes.client.vdialog.model.template;

/**
 * Template node that adds one path element, a folder or a page. Its name is either a fixed text
 * or taken from a property of the node selected by the query. The uuid inherited from
 * ReferencableNode is the one of the template node, the representation uuid the one of its
 * nodes:representation child.
 */
public class PathNode extends AbstractTemplateNode
{
	/**
	 * Fixed name; toString prefers it over nameProperty only when it is non-empty.
	 */
	private String name;
	private String nameProperty;
	private String representationUuid;
	/**
	 * True if the name property is the residual name property of the node type.
	 */
	private boolean residual;

	/**
	 * The type is passed on unchanged to AbstractTemplateNode.
	 */
	public PathNode(String type)
	{
		super(type);
	}

	/**
	 * @return The fixed name, or null if the name comes from a property.
	 */
	public String getName()
	{
		return this.name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	/**
	 * @return The prefixed name of the property providing the name.
	 */
	public String getNameProperty()
	{
		return this.nameProperty;
	}

	public void setNameProperty(String nameProperty)
	{
		this.nameProperty = nameProperty;
	}

	public String getRepresentationUuid()
	{
		return this.representationUuid;
	}

	public void setRepresentationUuid(String representationUuid)
	{
		this.representationUuid = representationUuid;
	}

	public boolean isResidual()
	{
		return this.residual;
	}

	public void setResidual(boolean residual)
	{
		this.residual = residual;
	}

	/**
	 * The tree label: the fixed name, else "@" and the name property, else empty.
	 */
	public String toString()
	{
		// An empty name counts as unset, so a node with an empty name and a name property is
		// labelled by the property.
		if (this.name != null && this.name.length() > 0)
			return this.name;

		if (this.nameProperty != null)
			return "@" + this.nameProperty;

		// Empty rather than null, so this label is never null.
		return "";
	}
}
