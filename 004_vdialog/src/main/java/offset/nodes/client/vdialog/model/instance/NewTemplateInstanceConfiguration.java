/*
 * Drives the tree dialog for a new template instance. init stores the tree and calls setupTree,
 * which sends the chosen template path and the target path to the server, parses the returned
 * configuration text into nodes with TemplateInstanceNodeFactory and shows them as tree nodes.
 * Three node types map each node's getType name to an icon and a detail panel. Accepting an edit
 * stores the panel's user object in the selected tree node, and cancelling reloads the panel from
 * that node. writeTextualRepresentation prints the parsed rootNode, while getResult returns the
 * root of the tree model.
 */
package offset.nodes.client.vdialog.model.instance;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ResourceBundle;

import javax.jcr.Node;
import javax.jcr.NodeIterator;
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

import offset.nodes.client.dialog.newnode.model.NameProvider;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.DetailPanelTreeConfiguration;
import offset.nodes.client.tree.model.DetailPanelTreeNodeType;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.vdialog.model.PrintDocumentHandler;
import offset.nodes.client.vdialog.view.instance.TemplateInstancePanel;
import offset.nodes.client.vdialog.view.instance.VirtualFolderInstancePanel;
import offset.nodes.client.vdialog.view.instance.VirtualPageInstancePanel;
import offset.nodes.client.virtual.model.jcr.NodeReader;
import offset.nodes.client.virtual.model.jcr.NodeWriter;
import offset.nodes.client.virtual.model.jcr.SimpleNode;

public class NewTemplateInstanceConfiguration implements DetailPanelTreeConfiguration {

    /**
     * Set only by init; setupTree, getResult and the modification methods all dereference it, so
     * init must run first.
     */
    JTree	 		tree;

    Server			server;

    DetailPanelTreeNodeType	nodeTypes[];

    NameProvider	templateNameProvider;
    
    String			templateInstancePath;

    /**
     * Stays null until setupTree parses a response, and keeps the last parsed tree if a later
     * request fails.
     */
    Node	rootNode = null;

    public NewTemplateInstanceConfiguration(Server server, NameProvider templateNameProvider, String templateInstancePath) {

        this.server = server;
        this.templateNameProvider = templateNameProvider;
        this.templateInstancePath = templateInstancePath;
        // Each name here must equal a getType value of the node classes built by
        // TemplateInstanceNodeFactory, because detail panels are picked by that name.
        nodeTypes = new DetailPanelTreeNodeType[] { new TemplateInstance(),
                                                    new VirtualFolder(),
                                                    new VirtualPage() };

    }

    /**
     * Recursively mirrors the node tree, depth first in iterator order, with each SimpleNode as
     * the user object. For example, a root with two children that each have one child yields five
     * tree nodes. Every child must be a SimpleNode or the cast fails.
     */
    protected DefaultMutableTreeNode wrapNodes(SimpleNode rootNode) {

        DefaultMutableTreeNode root = new DefaultMutableTreeNode(rootNode);
        NodeIterator ni = rootNode.getNodes();

        while (ni.hasNext()) {

            Node child = (Node)ni.nextNode();
            root.add(wrapNodes((SimpleNode)child));

        }

        return root;

    }

    public void setupTree() {

        NewTemplateInstance.Request request = new NewTemplateInstance.Request();
        // The provider supplies the template chosen in an earlier wizard step, so that choice must
        // exist before the tree is built.
        request.setTemplatePath(templateNameProvider.getObjectName());        
        request.setTemplateInstancePath(templateInstancePath);

        NewTemplateInstance.Response response = null;

        try {

            // Any failure here, including a response of another class or a null configuration, is
            // caught below and only printed, leaving the tree as it was.
            response = (NewTemplateInstance.Response)server.sendRequest(request);

            InputStream in = new ByteArrayInputStream(response.getConfiguration().getBytes());

            NodeReader reader = new NodeReader(new TemplateInstanceNodeFactory());

            rootNode = reader.read(in);

            ((DefaultTreeModel)tree.getModel()).setRoot(wrapNodes((SimpleNode)rootNode));

            tree.setSelectionRow(0);

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    public void init(JTree tree,JToolBar toolBar, JMenuBar menu) {

        this.tree = tree;

        setupTree();

    }

    /**
     * Returns the wrapping root tree node, not the parsed Node.
     */
    public Object getResult() {

        return ((DefaultTreeModel)tree.getModel()).getRoot();

    }

    /**
     * Linear search in which the first type with an equal name wins; an unknown name gives null.
     */
    protected DetailPanelTreeNodeType getNodeType(String name) {

        for (int i = 0; i < nodeTypes.length; i++) {

            if (nodeTypes[i].getName().equals(name))
                return nodeTypes[i];

        }

        return null;

    }

    public void insertNodeAt(DefaultMutableTreeNode parent,int position, String typeName) {

    }

    public void removeNode(DefaultMutableTreeNode remove) {

    }

    /**
     * Prints the parsed rootNode into the given document as coloured, indented markup; the bundle
     * is not used.
     */
    public void writeTextualRepresentation(Document document, ResourceBundle bundle) {

        NodeWriter writer = new NodeWriter(rootNode, new PrintDocumentHandler(document));

        try {

            writer.write();

        } catch (Exception e) {

            e.printStackTrace();

        }

    }

    /**
     * Reverts the detail panel to the selected node's stored user object, discarding changes that
     * were not accepted. The panel is chosen by the user object's getType, not by the type
     * argument. With no selection or no user object, nothing happens.
     */
    public void cancelNodeModification(DetailPanelTreeNodeType type) {

        TreePath path = tree.getSelectionPath();

        if (path == null)
            return;

        DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();

        TreeNodeUserObject userObject = (TreeNodeUserObject)node.getUserObject();

        if (userObject == null)
            return;

        for (int i = 0; i < nodeTypes.length; i++) {

            if (nodeTypes[i].getName().equals(userObject.getType())) {

                TreeNodePanel panel = (TreeNodePanel)nodeTypes[i].getDetailPanel();
                panel.setPanel(userObject);
                break;

            }

        }

    }

    public void 	acceptNodeModification(DetailPanelTreeNodeType type) {

        // The lead selection path is dereferenced directly, so a node must be selected.
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)tree.getSelectionModel().getLeadSelectionPath().getLastPathComponent();  

        // The panel's user object replaces the stored one, so the tree label now comes from its
        // toString.
        node.setUserObject(((TreeNodePanel)type.getDetailPanel()).getUserObject());

    }

    public DetailPanelTreeConfiguration 	getModel() {

        return this;

    }

    class TemplateInstance implements DetailPanelTreeNodeType {

        ImageIcon		templateInstanceIcon;

        TemplateInstancePanel	panel;

        public TemplateInstance() {

            this.templateInstanceIcon = new ImageIcon(NewTemplateInstanceConfiguration.class.getResource("/offset/nodes/client/dialog/view/resources/template.png"));
            this.panel = new TemplateInstancePanel(server);

        }

        public String getName() {

            return "nodes:templateInstance";

        }

        public JPanel   getDetailPanel() {

            return panel;

        }

        public Icon getIcon() {

            return templateInstanceIcon;

        }

        public TreeNodeUserObject createUserObject() {

            return null;

        }

        public boolean canAccept(String typeName) {

            return true;

        }

    }

    class VirtualFolder implements DetailPanelTreeNodeType {

        Icon            folderIcon;

        VirtualFolderInstancePanel    panel;

        public VirtualFolder() {

            folderIcon = UIManager.getIcon("Tree.closedIcon");
            panel = new VirtualFolderInstancePanel(server);

        }

        public String getName() {

            return "nodes:virtualFolderInstance";

        }

        public JPanel getDetailPanel() {

            return panel;

        }

        public Icon getIcon() {

            return folderIcon;

        }

        public TreeNodeUserObject createUserObject() {

            return null;

        }

        public boolean canAccept(String typeName) {

            return true;

        }

    }

    class VirtualPage implements DetailPanelTreeNodeType {

        ImageIcon     pageIcon;

        VirtualPageInstancePanel panel;

        public VirtualPage() {

            pageIcon = new ImageIcon(NewTemplateInstanceConfiguration.class.getResource("/offset/nodes/client/dialog/view/resources/file.png"));
            panel = new VirtualPageInstancePanel(server);

        }

        public String getName() {

            return "nodes:virtualPageInstance";

        }

        public JPanel getDetailPanel() {

            return panel;

        }

        public Icon getIcon() {

            return pageIcon;

        }

        public TreeNodeUserObject   createUserObject() {

            return null;

        }

        public boolean canAccept(String typeName) {

            return true;

        }

    }

    public DetailPanelTreeNodeType[] 	getNodeTypes() {

        return nodeTypes;

    }

}
