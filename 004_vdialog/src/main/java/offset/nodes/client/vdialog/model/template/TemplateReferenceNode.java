package offset.nodes.client.vdialog.model.template;

/**
 * Template node that includes another template, given by its path, in place of a folder or page.
 */
public class TemplateReferenceNode extends AbstractTemplateNode
{
	private String templatePath;
	private String representationUuid;

	public TemplateReferenceNode()
	{
		// The type is fixed, so unlike PathNode this constructor takes no argument.
		super(TYPE_TEMPLATE_REFERENCE);
	}

	/**
	 * @return The path of the referenced template, written as nodes:reference.
	 */
	public String getTemplatePath()
	{
		return this.templatePath;
	}

	public void setTemplatePath(String templatePath)
	{
		this.templatePath = templatePath;
	}

	public String getRepresentationUuid()
	{
		return this.representationUuid;
	}

	public void setRepresentationUuid(String representationUuid)
	{
		this.representationUuid = representationUuid;
	}

	/**
	 * The tree label is the path of the referenced template.
	 */
	public String toString()
	{
		// Null until a template path is set, so this label can be null.
		return this.templatePath;
	}
}
