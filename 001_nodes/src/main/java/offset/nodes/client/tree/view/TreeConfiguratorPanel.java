/*
 * A Swing panel for editing a tree held by a TreeConfiguration. Node types become toolbar buttons,
 * dropped strings are read as node type names and inserted as children, and the delete button
 * removes the selected node. A View menu switches a CardLayout between the tree and a text
 * rendering of it. The constructor builds the widgets, places the menu and toolbar as its flags
 * say, and installs the renderer, transfer handler and a selection listener. Tree selections are
 * passed on to registered TreeUserObjectSelectionListeners, and init hands the tree, toolbar and
 * menu bar to the configuration.
 */
package offset.nodes.client.tree.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeConfiguration;
import offset.nodes.client.tree.model.TreeNodeType;
import offset.nodes.client.tree.model.TreeUserObjectSelectionListener;

public class TreeConfiguratorPanel extends JPanel implements Initializable
{
	
	
	/*
	 * Holds the definition of the through this configurator configurable nodes.
	 */
	TreeNodeType nodeTypes[];
	/**
	 * Holds one button per node type, in the same order as nodeTypes; both arrays are filled by
	 * initNodeTypes.
	 */
	DndButton typeButtons[];
	/**
	 * Set in initDisplay; the delete button, the drop handler and the text views all work through
	 * this configuration.
	 */
	TreeConfiguration treeModel;
	/**
	 * These flags are read only while initDisplay runs, so changing them after construction has no
	 * effect; displayToolbar also decides whether the tree accepts drag and drop.
	 */
	boolean displayMenu = true;
	boolean displayToolbar = true;
	public static final int MENU_VIEW = 0;

	public TreeConfiguratorPanel(TreeConfiguration tree)
	{
		this(tree, true, true);
	}

	public TreeConfiguratorPanel(TreeConfiguration tree, boolean displayMenu, boolean displayToolbar)
	{
		// Both flags must be assigned before initDisplay, because it reads them to lay out the
		// header.
		this.displayMenu = displayMenu;
		this.displayToolbar = displayToolbar;
		initDisplay(tree);
	}
	

// Return Codes 
public static final int RET_CANCEL = 0;
public static final int RET_OK = 1;
	
	/* The return status of this dialog - one of RET_OK or RET_CANCEL */
private int returnStatus = RET_CANCEL;
	
	protected void initDisplay(TreeConfiguration tree)
	{
		// initComponents puts menuPanel and toolBarPanel inside headerPanel but never adds
		// headerPanel to this panel, so the branches below decide what appears at the top.
		initComponents();
		if (displayMenu && displayToolbar)
		{
			headerPanel.add(menuPanel, BorderLayout.NORTH);
			// BorderLayout keeps only the last component added for a position, so toolBar takes
			// the SOUTH slot that initComponents gave to toolBarPanel.
			headerPanel.add(toolBar, BorderLayout.SOUTH);
			add(headerPanel, BorderLayout.NORTH);
		}
		else
		{
			// With only one flag set, that component goes straight to NORTH; with neither set, the
			// panel has no header.
			if (displayMenu)
			{
				add(menuPanel, BorderLayout.NORTH);
			}
			else
				if (displayToolbar)
				{
					add(toolBar, BorderLayout.NORTH);
				}
		}
		// Starts on the "tree" card, which matches treeView being preselected in the View menu.
		CardLayout layout = (CardLayout) this.mainPanel.getLayout();
		layout.show(this.mainPanel, "tree");
		// The type buttons are appended to the toolbar after the delete button, so the delete
		// button stays first.
		initNodeTypes(tree.getNodeTypes());
		treeModel = tree;
		
		// The handler's callbacks read nodeTypes and treeModel, which are both set just above.
		this.tree.setTransferHandler(new ConfiguratorTransferHandler());
		this.tree.setCellRenderer(new TreeNodeTypeRenderer(tree.getNodeTypes()));
		if (displayToolbar)
		{
			this.tree.setDragEnabled(true);
			// ON_OR_INSERT lets a drop land on a node or between its children; the second case
			// supplies the child index used in importData.
			this.tree.setDropMode(DropMode.ON_OR_INSERT);
		}
		TreeSelectionListener listener = new TreeSelectionListener()
		{

			public void valueChanged(TreeSelectionEvent e)
			{
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				TreeNodeUserObject obj = (TreeNodeUserObject) node.getUserObject();
				// A node without a user object is ignored, so listeners are not told and the node
				// is not redrawn.
				if (obj == null)
				{
					return;
				}
				fireUserObjectChanged(obj);
				((DefaultTreeModel)TreeConfiguratorPanel.this.tree.getModel()).nodeChanged(node);
			}
		};
		this.tree.addTreeSelectionListener(listener);
	}
	
	/**
	 * @return Returns the treeModel.
	 */
	public TreeConfiguration getTreeModel()
	{
		return this.treeModel;
	}
	
	
	/**
	 * Store the node types and add a drag button for each of them to the tool bar.
	 */
	public void initNodeTypes(TreeNodeType[] types)
	{
		this.nodeTypes = types;
		this.typeButtons = new DndButton[types.length];
		// For each type, the button text and tooltip are the type name and the icon is the type's
		// icon.
		for (int i=0; i<types.length; i++)
		{
			this.typeButtons[i] = new DndButton(types[i].getName());
			this.typeButtons[i].setIcon(types[i].getIcon());
			this.typeButtons[i].setToolTipText(types[i].getName());
			this.typeButtons[i].setRolloverEnabled(true);
			this.toolBar.add(this.typeButtons[i]);
		}
	}
	

	/**
	 * Find the named node type with the type definition table.
	 */
	protected TreeNodeType getNodeType(String name)
	{
		// Does a linear search by exact name and returns the first match, or null if none matches;
		// initNodeTypes must have run first, or nodeTypes is null.
		for (int i=0; i<this.nodeTypes.length; i++)
		{
			if (this.nodeTypes[i].getName().equals(name))
				return this.nodeTypes[i];
		}
		return null;
	}
	
	public void init(ActivePanelContainer container)
	{
		// Passes the tree, toolbar and menu bar to the configuration only while initialized is
		// false.
		if (!this.initialized)
			this.treeModel.init(this.tree, this.toolBar, this.menuBar);
	}
	
	/**
	 * Finds a node's type by matching its user object's getType() string against the type names;
	 * returns null for a node without a user object or with an unknown type.
	 */
	protected TreeNodeType findNodeType(DefaultMutableTreeNode node)
	{
		TreeNodeUserObject userObject = (TreeNodeUserObject) node.getUserObject();
		if (userObject == null)
			return null;
		for (int i = 0; i < nodeTypes.length; i++)
		{
			if (this.nodeTypes[i].getName().equals(userObject.getType()))
			{
				return this.nodeTypes[i];
			}
		}
		return null;
	}
	
	boolean initialized = false;
	private javax.swing.JButton deleteButton;
	private javax.swing.JPanel headerPanel;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JMenuBar menuBar;
	private javax.swing.JPanel menuPanel;
	private javax.swing.JTextPane textPane;
	private javax.swing.JPanel textPanel;
	private javax.swing.JRadioButtonMenuItem textView;
	private javax.swing.JToolBar toolBar;
	private javax.swing.JPanel toolBarPanel;
	private javax.swing.JTree tree;
    private javax.swing.JPanel treePanel;
    private javax.swing.JScrollPane treeScroll;
    private javax.swing.JRadioButtonMenuItem treeView;
	private javax.swing.ButtonGroup viewButtonGroup;
	private javax.swing.JMenu viewMenu;

			/**
			 * Notifies the listeners in the order they were registered.
			 */
			protected void fireUserObjectChanged(Object userObject)
					{
						Iterator<TreeUserObjectSelectionListener> iterator = this.userObjectListeners.iterator();
						while (iterator.hasNext())
						{
							TreeUserObjectSelectionListener listener = iterator.next();
							listener.userObjectChanged(userObject);
						}
					}

/** Add a selection listener to this tree.
    */
   public void addTreeUserObjectSelectionListener(TreeUserObjectSelectionListener l)
   {
	// Adding the same listener twice is allowed, and that listener is then notified twice per
	// event.
	this.userObjectListeners.add(l);
   }

   List<TreeUserObjectSelectionListener> userObjectListeners = new LinkedList<TreeUserObjectSelectionListener>();
	
	/**
	 * Handles drops onto the tree: a dropped string names the node type to create under the target
	 * node.
	 */
	class ConfiguratorTransferHandler extends TransferHandler 
	{

		@Override
		protected void exportDone(JComponent source, Transferable data, int action)
		{
			System.out.println(action);
		}

		@Override
		protected Transferable createTransferable(JComponent c)
		{
			// Any drag that starts in the tree exports the fixed text "node", whatever is
			// selected; importData then looks that text up as a type name.
			return new StringSelection("node");
		}

		@Override
		public int getSourceActions(JComponent c)
		{
			return TransferHandler.COPY_OR_MOVE;
		}

		@Override
		public boolean canImport(TransferSupport info)
		{
			// Clipboard pastes are refused; only drag-and-drop drops are considered.
			if (!info.isDrop()) 
			{
				return false;
			}

			// Check for String flavor
			if (!info.isDataFlavorSupported(DataFlavor.stringFlavor)) 
			{
				return false;
			}

			// Fetch the drop location
			try
			{
				JTree.DropLocation loc = (JTree.DropLocation)info.getDropLocation();
				TreePath path = loc.getPath();
				// The path is null when the drop point is not over any node.
				if (path == null) 
					return false;
				String content = (String)info.getTransferable().getTransferData(DataFlavor.stringFlavor);
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				// Is the type accepted?
				TreeNodeType nodeType = TreeConfiguratorPanel.this.findNodeType(node);
				if (nodeType == null)
					return false;
				// The target node's own type decides. For example, dropping the name X onto a node
				// of type Y is allowed only if Y.canAccept(X).
				return nodeType.canAccept(content);
			}
			catch (UnsupportedFlavorException ex)
			{
				// If the data cannot be read, the failure is logged and the drop is refused.
				Logger.getLogger(TreeConfiguratorPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
			catch (IOException ex)
			{
				Logger.getLogger(TreeConfiguratorPanel.class.getName()).log(Level.SEVERE, null, ex);
			}
			return false;
		}

		@Override
		public boolean importData(TransferSupport support)
		{
			// This check runs again here because importData can be called without an earlier
			// canImport.
			if (!canImport(support))
			{
				return false;
			}
			JTree.DropLocation loc = (JTree.DropLocation)support.getDropLocation();
			TreePath path = loc.getPath();
			int index = loc.getChildIndex();
			TreeNodeType type =  null;
			String typeName = "";
			try
			{
				typeName = (String)support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				type = TreeConfiguratorPanel.this.getNodeType(typeName);
				// A string that names no known type is refused, even if canImport accepted it.
				if (type == null)
					return false;
			}
			catch (UnsupportedFlavorException ex)
			{
				return false;
			}
			catch (IOException ex)
			{
				return false;
			}
			// An index of -1 means the drop landed on the node itself, so the new child is
			// appended; a node with 3 children gets index 3.
			if (index == -1)
			{
				index = TreeConfiguratorPanel.this.tree.getModel().getChildCount(path.getLastPathComponent());
			}
			// invoke the treeModel insert with the right flavor name.
			DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
			// The configuration performs the insertion. This handler never touches the tree model
			// directly.
			TreeConfiguratorPanel.this.treeModel.insertNodeAt(node, index, typeName);
			return true;
		}
	}

	/**
	 * Builds every widget. The card names "tree" and "text" given here must match the names passed
	 * to CardLayout.show elsewhere.
	 */
	private void initComponents()
	{
		this.headerPanel = new javax.swing.JPanel();
		this.menuPanel = new javax.swing.JPanel();
		this.toolBarPanel = new javax.swing.JPanel();
		this.toolBar = new javax.swing.JToolBar();
		this.deleteButton = new javax.swing.JButton();
		this.viewButtonGroup = new javax.swing.ButtonGroup();
		this.menuBar = new javax.swing.JMenuBar();
		this.viewMenu = new javax.swing.JMenu();
		this.treeView = new javax.swing.JRadioButtonMenuItem();
		this.textView = new javax.swing.JRadioButtonMenuItem();
		this.mainPanel = new javax.swing.JPanel();
		this.treePanel = new javax.swing.JPanel();
		this.treeScroll = new javax.swing.JScrollPane();
		this.tree = new javax.swing.JTree();
		this.textPanel = new javax.swing.JPanel();
		this.jScrollPane2 = new javax.swing.JScrollPane();
		this.textPane = new javax.swing.JTextPane();

		this.headerPanel.setLayout(new java.awt.BorderLayout());

		this.menuPanel.setLayout(new java.awt.BorderLayout());

		this.headerPanel.add(this.menuPanel, java.awt.BorderLayout.NORTH);

		this.menuPanel.add(this.menuBar);

		this.toolBarPanel.setPreferredSize(new java.awt.Dimension(39, 29));
		this.toolBarPanel.setLayout(new java.awt.BorderLayout());

		this.headerPanel.add(this.toolBarPanel, java.awt.BorderLayout.SOUTH);

		this.toolBar.setBorder(null);
		this.toolBar.setRollover(true);
		this.deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/offset/nodes/client/view/resources/sc_delete.png"))); // NOI18N
		// The tooltip and menu texts come from this bundle, so the keys used below must exist in
		// it.
		ResourceBundle language = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
		this.deleteButton.setToolTipText(language.getString("tree.deleteTool"));
		this.deleteButton.setRolloverEnabled(true);
		this.deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonremove(evt);
			}
		});

		this.toolBar.add(this.deleteButton);

		this.viewMenu.setText(language.getString("tree.viewMenu"));

		// Both view items share a ButtonGroup, so only one can be selected at a time.
		this.viewButtonGroup.add(this.treeView);
		this.treeView.setSelected(true);
		this.treeView.setText(language.getString("tree.viewMenu.tree"));
		this.treeView.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showTree(evt);
			}
		});

		this.viewMenu.add(this.treeView);

		this.viewButtonGroup.add(this.textView);
		this.textView.setText(language.getString("tree.viewMenu.text"));
		this.textView.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showTextualRepresentation(evt);
			}
		});

		this.viewMenu.add(this.textView);

		this.menuBar.add(this.viewMenu);

		this.setLayout(new java.awt.BorderLayout());

		this.mainPanel.setPreferredSize(new java.awt.Dimension(93, 326));
		this.mainPanel.setLayout(new java.awt.CardLayout());

		this.treePanel.setLayout(new java.awt.BorderLayout());

		this.tree.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 1, 1));
		this.treeScroll.setViewportView(this.tree);

		this.treePanel.add(this.treeScroll, java.awt.BorderLayout.CENTER);

		this.mainPanel.add(this.treePanel, "tree");

		this.textPanel.setPreferredSize(new java.awt.Dimension(10, 120));
		this.textPanel.setLayout(new java.awt.BorderLayout());

		this.jScrollPane2.setViewportView(this.textPane);

		this.textPanel.add(this.jScrollPane2, java.awt.BorderLayout.CENTER);

		this.mainPanel.add(this.textPanel, "text");

		this.add(this.mainPanel, java.awt.BorderLayout.CENTER);

	} 

	private void deleteButtonremove(java.awt.event.ActionEvent evt)
	{
		// With nothing selected, the button does nothing.
		if (this.tree.getSelectionPath() == null)
		{
			return;
		}
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.tree.getSelectionPath().getLastPathComponent();
		DefaultMutableTreeNode root = (DefaultMutableTreeNode) ((DefaultTreeModel) this.tree.getModel()).getRoot();
		// The root is never removed; for any other node, removal is left to the configuration.
		if (node == root)
		{
			return;
		}
		this.treeModel.removeNode(node);
	}

	private void showTree(java.awt.event.ActionEvent evt)
	{
		CardLayout layout = (CardLayout) this.mainPanel.getLayout();
		layout.show(this.mainPanel, "tree");
	}

	private void showTextualRepresentation(java.awt.event.ActionEvent evt)
	{
		javax.swing.text.Document doc = this.textPane.getDocument();
		try 
		{
			// The text is rebuilt from the current tree each time this view is chosen: the
			// document is cleared, then the configuration writes into it.
			doc.remove(0, doc.getLength());
			this.treeModel.writeTextualRepresentation(doc, ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle"));
		}
		catch (Exception ex)
		{
			// A failure is only printed, and the text card is still shown with whatever the
			// document holds.
			ex.printStackTrace();
		}
		CardLayout layout = (CardLayout)this.mainPanel.getLayout();
		layout.show(this.mainPanel, "text");
	}

	public JTree getTree()
	{
		return this.tree;
	}

    public String getText()
	{
		// This rewrites the same text pane the text view shows, so calling it also refreshes that
		// view.
		javax.swing.text.Document doc = this.textPane.getDocument();
		try 
		{
			doc.remove(0, doc.getLength());
			this.treeModel.writeTextualRepresentation(doc, ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle"));
			return doc.getText(0, doc.getLength());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Returns null when writing or reading the document fails.
			return null;
		}
	}

	/** Return the return status of this dialog - one of RET_OK or RET_CANCEL */
public int getReturnStatus() {
        return returnStatus;
}
	
	/** Set the return status of the parent dialog */
public void setReturnStatus(int returnStatus) 
{
        // Only stores the value; nothing in this panel reads it except getReturnStatus.
        this.returnStatus = returnStatus;
}
}
