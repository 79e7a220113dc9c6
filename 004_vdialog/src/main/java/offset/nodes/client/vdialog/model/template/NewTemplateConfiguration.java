/*
 * Drives the template editing tree: it supplies the four node kinds a user can insert, with their
 * icons and detail panels, and the operations that add, remove and edit nodes. init must run
 * first: it fetches schema XML from the server, parses it into the types used by the detail
 * panels, stores the tree and calls setupTree. Detail panels read types when they are shown;
 * accepting copies the panel's user object into the selected node, and cancelling reloads the
 * panel from that node. The finished tree is returned by getResult or written as XML by
 * writeTextualRepresentation.
 */
package offset.nodes.client.vdialog.model.template;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JToolBar;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.DetailPanelTreeConfiguration;
import offset.nodes.client.tree.model.DetailPanelTreeNodeType;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.vdialog.view.template.TemplatePanel;
import offset.nodes.client.vdialog.view.template.TemplateReferencePanel;
import offset.nodes.client.vdialog.view.template.VirtualFolderPanel;
import offset.nodes.client.vdialog.view.template.VirtualPagePanel;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;

/**
 * Configuration to define a new template.
 */
public class NewTemplateConfiguration implements DetailPanelTreeConfiguration
{
	JTree tree;
	Server server;
	DetailPanelTreeNodeType[] nodeTypes;
	NodeTypes types;
	URL repository;
	String path;

	public NewTemplateConfiguration(Server server, URL repository, String path)
	{
		this.server = server;
		this.repository = repository;
		this.path = path;

		// The order matters: setupTree takes element 0 as the root kind, so Template must stay
		// first. The inner kinds build their panels from server and repository, so those fields
		// must be assigned before this array.
		this.nodeTypes = new DetailPanelTreeNodeType[]{
			new Template(), new VirtualFolder(), new VirtualPage(), new TemplateReference()
		};
	}

	/**
	 * Converts the schema XML to bytes with the platform default charset and parses them into
	 * definitions; any failure is printed and yields null, which init then passes to the NodeTypes
	 * constructor.
	 */
	public NodeTypeDefinition[] initTypes()
	{
		GetSchemas.Request request = new GetSchemas.Request();
		GetSchemas.Response response = null;

		try
		{
			response = (GetSchemas.Response) this.server.sendRequest(request);
			InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
			NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
			return definitions;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return null;
		}
	}

	public void init(JTree tree, JToolBar toolBar, JMenuBar menu)
	{
		this.types = new NodeTypes(initTypes());
		this.tree = tree;
		setupTree();
	}

	/**
	 * Subclasses override this to load an existing tree; this version starts with a single fresh
	 * TemplateNode root, selected at row 0.
	 */
	protected void setupTree()
	{
		DefaultMutableTreeNode root = new DefaultMutableTreeNode(getNodeTypes()[0]
			.createUserObject());
		((DefaultTreeModel) this.tree.getModel()).setRoot(root);
		this.tree.setSelectionRow(0);
	}

	/**
	 * The root is a DefaultMutableTreeNode whose descendants hold the edited user objects.
	 */
	public Object getResult()
	{
		return ((DefaultTreeModel) this.tree.getModel()).getRoot();
	}

	/**
	 * Linear search by name; for example, nodes:virtualPage matches the VirtualPage kind, and an
	 * unknown name gives null.
	 */
	protected DetailPanelTreeNodeType getNodeType(String name)
	{
		for (int i = 0; i < this.nodeTypes.length; i++)
			if (this.nodeTypes[i].getName().equals(name))
				return this.nodeTypes[i];

		return null;
	}

	/**
	 * An unknown type name leaves the tree unchanged. Inserting through the model fires the tree
	 * events the view needs, and the new node is then selected.
	 */
	public void insertNodeAt(DefaultMutableTreeNode parent, int position, String typeName)
	{
		DefaultMutableTreeNode insert = new DefaultMutableTreeNode();
		DetailPanelTreeNodeType nodeType = getNodeType(typeName);

		if (nodeType == null)
			return;

		insert.setUserObject(nodeType.createUserObject());
		((DefaultTreeModel) this.tree.getModel()).insertNodeInto(insert, parent, position);
		TreePath childPath = new TreePath(insert.getPath());
		this.tree.setSelectionPath(childPath);
	}

	public void removeNode(DefaultMutableTreeNode remove)
	{
		// The selection is read before removal because removing the node changes the rows.
		// Afterwards the selection moves one row above the first selected row: row 3 becomes row
		// 2, and with row 0 nothing is reselected.
		int[] selected = this.tree.getSelectionRows();
		((DefaultTreeModel) this.tree.getModel()).removeNodeFromParent(remove);

		if (selected.length > 0 && selected[0] > 0)
			this.tree.setSelectionRow(selected[0] - 1);
	}

	/**
	 * Writes the whole tree from its root through TemplateDefinitionWriter into the Swing
	 * document; the bundle is not used and errors are only printed.
	 */
	public void writeTextualRepresentation(Document document, ResourceBundle bundle)
	{
		TemplateDefinitionWriter writer = new TemplateDefinitionWriter(document);

		try
		{
			writer.print((DefaultMutableTreeNode) ((DefaultTreeModel) this.tree.getModel())
				.getRoot());
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Discards unsaved edits by reloading the panel of the kind whose name equals the selected
	 * user object's type; the type argument is not used. With no selection or no user object
	 * nothing happens.
	 */
	public void cancelNodeModification(DetailPanelTreeNodeType type)
	{
		TreePath path = this.tree.getSelectionPath();

		if (path == null)
			return;

		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		TreeNodeUserObject userObject = (TreeNodeUserObject) node.getUserObject();

		if (userObject == null)
			return;

		for (int i = 0; i < this.nodeTypes.length; i++)
		{
			if (this.nodeTypes[i].getName().equals(userObject.getType()))
			{
				TreeNodePanel panel = (TreeNodePanel) this.nodeTypes[i].getDetailPanel();
				panel.setPanel(userObject);
				break;
			}
		}
	}

	/**
	 * Replaces the user object of the lead selected node with the one built by the given kind's
	 * panel, so a lead selection is expected.
	 */
	public void acceptNodeModification(DetailPanelTreeNodeType type)
	{
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tree.getSelectionModel()
			.getLeadSelectionPath().getLastPathComponent();
		node.setUserObject(((TreeNodePanel) type.getDetailPanel()).getUserObject());
	}

	public DetailPanelTreeConfiguration getModel()
	{
		return this;
	}

	/**
	 * Each inner kind pairs a type name with an icon, a detail panel built once per configuration,
	 * and a factory for fresh user objects; canAccept allows any child type.
	 */
	class VirtualFolder implements DetailPanelTreeNodeType
	{
		Icon folderIcon = UIManager.getIcon("Tree.closedIcon");
		VirtualFolderPanel panel = new VirtualFolderPanel(NewTemplateConfiguration.this.server,
			"nodes:virtualFolder");

		public String getName()
		{
			return "nodes:virtualFolder";
		}

		/**
		 * Refreshes the panel's types each time it is shown, because types is only filled in init,
		 * after the panel was built.
		 */
		public JPanel getDetailPanel()
		{
			this.panel.setTypes(NewTemplateConfiguration.this.types);
			return this.panel;
		}

		public Icon getIcon()
		{
			return this.folderIcon;
		}

		public TreeNodeUserObject createUserObject()
		{
			return new FolderNode();
		}

		public boolean canAccept(String typeName)
		{
			return true;
		}
	}

	class VirtualPage implements DetailPanelTreeNodeType
	{
		ImageIcon pageIcon = new ImageIcon(NewTemplateConfiguration.class
			.getResource("/offset/nodes/client/dialog/view/resources/file.png"));
		VirtualPagePanel panel = new VirtualPagePanel(NewTemplateConfiguration.this.server,
			NewTemplateConfiguration.this.repository, "nodes:virtualPage");

		public String getName()
		{
			return "nodes:virtualPage";
		}

		public JPanel getDetailPanel()
		{
			this.panel.setTypes(NewTemplateConfiguration.this.types);
			return this.panel;
		}

		public Icon getIcon()
		{
			return this.pageIcon;
		}

		public TreeNodeUserObject createUserObject()
		{
			return new PageNode();
		}

		public boolean canAccept(String typeName)
		{
			return true;
		}
	}

	class TemplateReference implements DetailPanelTreeNodeType
	{
		ImageIcon templateIcon = new ImageIcon(NewTemplateConfiguration.class
			.getResource("/offset/nodes/client/dialog/view/resources/template.png"));
		TemplateReferencePanel panel = new TemplateReferencePanel(
			NewTemplateConfiguration.this.server, "nodes:templateReference");

		public String getName()
		{
			return "nodes:templateReference";
		}

		public JPanel getDetailPanel()
		{
			this.panel.setTypes(NewTemplateConfiguration.this.types);
			return this.panel;
		}

		public Icon getIcon()
		{
			return this.templateIcon;
		}

		public TreeNodeUserObject createUserObject()
		{
			return new TemplateReferenceNode();
		}

		public boolean canAccept(String typeName)
		{
			return true;
		}
	}

	/**
	 * Root kind; its panel is built without server or types.
	 */
	class Template implements DetailPanelTreeNodeType
	{
		ImageIcon templateIcon = new ImageIcon(NewTemplateConfiguration.class
			.getResource("/offset/nodes/client/dialog/view/resources/template.png"));
		JPanel panel = new TemplatePanel();

		public String getName()
		{
			return "nodes:template";
		}

		public JPanel getDetailPanel()
		{
			return this.panel;
		}

		public Icon getIcon()
		{
			return this.templateIcon;
		}

		public TreeNodeUserObject createUserObject()
		{
			return new TemplateNode();
		}

		public boolean canAccept(String typeName)
		{
			return true;
		}
	}

	public DetailPanelTreeNodeType[] getNodeTypes()
	{
		return this.nodeTypes;
	}

	/**
	 * Same path the constructor received; the edit configuration loads its template from it.
	 */
	public String getTemplatePath()
	{
		return this.path;
	}
}
