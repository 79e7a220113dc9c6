/*
 * Page entry of the template tree. Besides the path data inherited from PathNode, it keeps the
 * UUIDs of the repository nodes holding its sample, stylesheet, stylesheet body, transformation
 * and editor transformation, plus a TemplateEditorResult with their content.
 * TemplateDefinitionReader fills the UUIDs from element attributes and stores content into page,
 * so page must be set before any content is stored.
 */
package offset.nodes.client.vdialog.model.template;

import offset.nodes.client.editor.model.messages.TemplateEditorResult;

/**
 * Page in the template tree.
 */
public class PageNode extends PathNode
{
	String sampleUuid;
	String cssUuid;
	String cssBodyUuid;
	String transformationUuid;
	String editorTransformationUuid;
	TemplateEditorResult page;

	public TemplateEditorResult getPage()
	{
		return this.page;
	}

	public void setPage(TemplateEditorResult page)
	{
		this.page = page;
	}

	public PageNode()
	{
		super(AbstractTemplateNode.TYPE_VIRTUAL_PAGE);
	}

	public String getCssUuid()
	{
		return cssUuid;
	}

	public void setCssUuid(String cssUuid)
	{
		this.cssUuid = cssUuid;
	}

	public String getSampleUuid()
	{
		return sampleUuid;
	}

	public void setSampleUuid(String sampleUuid)
	{
		this.sampleUuid = sampleUuid;
	}

	public String getTransformationUuid()
	{
		return transformationUuid;
	}

	public void setTransformationUuid(String transformationUuid)
	{
		this.transformationUuid = transformationUuid;
	}

	public String getEditorTransformationUuid()
	{
		return editorTransformationUuid;
	}

	public void setEditorTransformationUuid(String editorTransformationUuid)
	{
		this.editorTransformationUuid = editorTransformationUuid;
	}

	public String getCssBodyUuid()
	{
		return cssBodyUuid;
	}

	public void setCssBodyUuid(String cssBodyUuid)
	{
		this.cssBodyUuid = cssBodyUuid;
	}
}
