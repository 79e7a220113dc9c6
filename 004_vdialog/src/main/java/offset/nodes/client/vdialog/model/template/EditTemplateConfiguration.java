/*
 * Loads an existing template from the server instead of starting from an empty root. The inherited
 * init loads node types before calling setupTree, which fetches the template at the stored path,
 * parses it into a tree and installs that tree as the model root.
 */
package offset.nodes.client.vdialog.model.template;

import java.net.URL;

import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;

import offset.nodes.client.model.Server;

/**
 * Configuration to edit a template.
 */
public class EditTemplateConfiguration extends NewTemplateConfiguration
{
	String path;

	public EditTemplateConfiguration(Server server, URL repository, String path)
	{
		super(server, repository, path);
		this.path = path;
	}

	protected void setupTree()
	{
		GetTemplate.Response response = null;

		try
		{
			GetTemplate.Request request = new GetTemplate.Request();
			request.setPath(this.path);
			response = (GetTemplate.Response) server.sendRequest(request);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}

		// The reader needs types, which init fills before setupTree runs, to resolve node type
		// names on folders, pages and references.
		TemplateDefinitionReader reader = new TemplateDefinitionReader(this.types);
		reader.parse(response.getTemplate());
		DefaultMutableTreeNode root = reader.getRoot();

		((DefaultTreeModel) this.tree.getModel()).setRoot(root);
		this.tree.setSelectionRow(0);
	}
}
