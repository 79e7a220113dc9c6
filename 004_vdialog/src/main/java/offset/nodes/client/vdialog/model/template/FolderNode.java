package offset.nodes.client.vdialog.model.template;

/**
 * Folder in the template tree.
 */
public class FolderNode extends PathNode
{
	public FolderNode()
	{
		super(AbstractTemplateNode.TYPE_VIRTUAL_FOLDER);
	}
}
