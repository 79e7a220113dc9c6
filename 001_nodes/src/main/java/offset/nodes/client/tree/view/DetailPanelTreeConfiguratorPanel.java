/*
 * Swing editor for a tree whose nodes have named types: a JTree on the left, a card stack of
 * per-type detail panels with OK and Cancel on the right, and a second card that shows the tree as
 * text. The constructor builds the widgets, places menu and toolbar by its two flags, registers
 * the node types as toolbar buttons and detail cards, and installs a drop handler. A dropped
 * string is looked up as a type name and handed to the configuration, which owns all tree changes;
 * selection, OK, Cancel and delete all go through it as well. The configuration only gets the
 * tree, toolbar and menu bar once init is called.
 */
package offset.nodes.client.tree.view;

import java.awt.BorderLayout;
import java.awt.CardLayout;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;
import java.util.ResourceBundle;

import javax.swing.DropMode;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTree;
import javax.swing.TransferHandler;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.text.Document;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreePath;

import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.DetailPanelTreeConfiguration;
import offset.nodes.client.tree.model.DetailPanelTreeNodeType;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;

/**
 * Each detail panel receives this object through setContainer, so it serves as their
 * TreeNodePanelContainer; init comes from Initializable.
 */
@SuppressWarnings("serial")
public class DetailPanelTreeConfiguratorPanel extends javax.swing.JPanel implements TreeNodePanelContainer,Initializable {
	 

	/**
	 * Drop support for the tree: a drop is accepted only if it carries a string and lands on a
	 * tree path, and the string must be the name of a known node type.
	 */
	class ConfiguratorTransferHandler extends TransferHandler {

		@Override
		protected void exportDone(JComponent source, Transferable data,
				int action) {
			// Nothing happens to the source after an export; the action code is only printed to
			// standard output.
			System.out.println(action);

		}
		@Override
		protected Transferable createTransferable(JComponent c) {

			// A drag started in the tree always carries the fixed string "node", so dropping it
			// succeeds only if some node type has exactly that name.
			return new StringSelection("node");
		}
		@Override
		public int getSourceActions(JComponent c) {
			return MOVE|COPY;
		}
		@Override
		public boolean canImport(TransferHandler.TransferSupport support) {
			// Clipboard pastes are refused; only real drag-and-drop drops get through.
			if(!support.isDrop()) return false;
			if(!support.isDataFlavorSupported(DataFlavor.stringFlavor)) return false;

			JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();

			// The drop location has no path when it is not over any tree row.
			boolean ret = dl.getPath()!=null;
			return ret;
		}
		@Override
		public boolean importData(TransferHandler.TransferSupport support) {

			// Checked again here because importData can be reached without a prior canImport call.
			if(!canImport(support)) return false;
			JTree.DropLocation dl = (JTree.DropLocation) support.getDropLocation();

			TreePath treePath = dl.getPath();
			// With DropMode.ON_OR_INSERT, a child index of -1 means the drop landed on the node
			// itself rather than between its children.
			int i = dl.getChildIndex();
			String nodeTypeName  = null;
			DetailPanelTreeNodeType nodeType = null;
			try {
				nodeTypeName = (String) support.getTransferable().getTransferData(DataFlavor.stringFlavor);
				nodeType = getNodeType(nodeTypeName);
				// An unknown type name rejects the drop before anything in the tree changes.
				if(nodeType==null) return false;
			} 
			catch (UnsupportedFlavorException eUnsupportedFlavorException) {
				return false;
			} catch (IOException e) {
				return false;
			}

			//Find the position where to insert
			//If the childIndex is -1, the node should be appended at the end
			if(i==-1) i = tree.getModel().getChildCount(treePath.getLastPathComponent());

			// The node under the drop becomes the parent; for example, dropping onto a node with 3
			// children gives i == -1, which becomes 3, so the new node goes after the last child.
			DefaultMutableTreeNode sourceNode = (DefaultMutableTreeNode) treePath.getLastPathComponent();
			// The configuration builds and inserts the node from the type name; the panel never
			// edits the tree model itself.
			treeModel.insertNodeAt(sourceNode, i, nodeTypeName);
			return true;
		}
	}

	/**
	 * Registered node types in order; name lookups scan this array from the start, so with
	 * duplicate names the first one wins. Index 0 gets no toolbar button.
	 */
	DetailPanelTreeNodeType[] nodeTypes;
	/**
	 * Slot 0 always stays null, because buttons are only created for index 1 and up.
	 */
	DndButton[] typeButtons;
	private javax.swing.JButton deleteButton;
	/**
	 * The configuration passed to the constructor; it performs every insert, remove, accept,
	 * cancel and text rendering.
	 */
	DetailPanelTreeConfiguration treeModel;

	/**
	 * Both flags are read by initDisplay, and the toolbar flag also decides whether drag and drop
	 * is switched on.
	 */
	boolean displayMenu = true;
	boolean displayToolbar = true;
	public final static int MENU_VIEW = 0;


	public final static int RET_CANCEL = 0;
	public final static int RET_OK = 1;
	/**
	 * Starts as RET_CANCEL, and only setReturnStatus changes it.
	 */
	private int returnStatus = RET_CANCEL;



	/** Creates a new configurator panel with menu and toolbar */
	public DetailPanelTreeConfiguratorPanel(DetailPanelTreeConfiguration configuration) {
		// Shows both the menu and the toolbar.
		this(configuration, true, true);
	}


	/**
	 * Creates a new configurator panel
	 * @param configuration - the tree configuration providing the node types
	 * @param displayMenu - whether the menu is shown
	 * @param displayToolbar - whether the toolbar is shown
	 */
	public DetailPanelTreeConfiguratorPanel(DetailPanelTreeConfiguration configuration, boolean displayMenu, boolean displayToolbar) {

		// The flags must be set before initDisplay, because it reads them.
		this.displayMenu = displayMenu;
		this.displayToolbar = displayToolbar;
		initDisplay(configuration);
	}

	/**
	 * initComponents has to run first, because every widget used below is created there.
	 */
	protected  void initDisplay(DetailPanelTreeConfiguration configuration) {
		initComponents();
		// A component can have only one parent, so adding menuPanel or toolBar directly to this
		// panel moves it out of headerPanel. Putting toolBar in headerPanel's SOUTH slot replaces
		// the empty toolBarPanel. If neither flag is set, no header is shown.
		if(displayMenu && displayToolbar) {
			headerPanel.add(menuPanel, BorderLayout.NORTH);
			headerPanel.add(toolBar, BorderLayout.SOUTH);
			add(headerPanel,BorderLayout.NORTH);
		} else if(displayMenu) {
			add(menuPanel,BorderLayout.NORTH);
		}
		else if(displayToolbar) {
			add(toolBar,BorderLayout.NORTH);
		}

		

		// Starts on the tree card, matching the preselected tree view menu item.
		CardLayout layout = (CardLayout) mainPanel.getLayout();
		layout.show(mainPanel, "tree");






		// Fills propertiesPanel and toolBar, so it relies on initComponents having run.
		initNodeTypes(configuration.getNodeTypes());

		treeModel = configuration;

		tree.setTransferHandler(new ConfiguratorTransferHandler());
		tree.setCellRenderer(new TreeNodeTypeRenderer(configuration.getNodeTypes()));


		// Dragging from the tree and the insert-aware drop mode are only turned on when the
		// toolbar is shown; the drop handler is installed either way.
		if(displayToolbar) {
			tree.setDragEnabled(true);
			tree.setDropMode(DropMode.ON_OR_INSERT);
		}

		// When the selection changes, the node's user object is loaded into its type's detail
		// panel and that panel's card is brought to the front.
		TreeSelectionListener treeListener = new TreeSelectionListener() {

			public void valueChanged(TreeSelectionEvent e) {
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) e.getPath().getLastPathComponent();
				TreeNodeUserObject o = (TreeNodeUserObject) node.getUserObject();
				// A node without a user object leaves the detail area as it was.
				if(o==null) return;

				// Finds the type by name; if none matches, i ends at nodeTypes.length and only the
				// card switch below runs.
				int i=0;
				while(i<nodeTypes.length && 
						!nodeTypes[i].getName().equals(o.getType())) i++;
				if(i<nodeTypes.length) {
					JPanel panel = nodeTypes[i].getDetailPanel();
					// A type without a detail panel returns before the card switch, so the
					// previous card stays visible.
					if(panel==null) return;

					// Every detail panel must implement TreeNodePanel, or this cast throws
					// ClassCastException.
					TreeNodePanel p = (TreeNodePanel) panel;
					p.setPanel(o);
				}

				CardLayout layout = (CardLayout) propertiesPanel.getLayout();
				// Cards are named after their types, as registered in initNodeTypes;
				// CardLayout.show does nothing for a name it does not know.
				layout.show(propertiesPanel, o.getType());
			}
		};
		tree.addTreeSelectionListener(treeListener);

	}

	public DetailPanelTreeConfiguration getTreeModel() {
		return treeModel;
	}

	/**
	 * The array must not be empty, because index 0 is read directly. Type 0 gets a detail card
	 * only if it has a panel. Types 1 and up always get a toolbar button and a card, so their
	 * panels must be non-null TreeNodePanel instances.
	 */
	public void initNodeTypes(DetailPanelTreeNodeType[] nodeTypes) {
		this.nodeTypes = nodeTypes;
		if(nodeTypes[0].getDetailPanel()!=null) {
			propertiesPanel.add(nodeTypes[0].getDetailPanel(),nodeTypes[0].getName());
			((TreeNodePanel) nodeTypes[0].getDetailPanel()).setContainer(this);
		}
		typeButtons = new DndButton[nodeTypes.length];
		for(int i = 1;i<nodeTypes.length;i++) {
			typeButtons[i] = new DndButton(nodeTypes[i].getName());
			
			typeButtons[i].setIcon(nodeTypes[i].getIcon());
			typeButtons[i].setToolTipText(nodeTypes[i].getName());
			typeButtons[i].setRolloverEnabled(true);
			toolBar.add(typeButtons[i]);	
			// The card is keyed by the type name, which the selection listener later passes to
			// CardLayout.show.
			propertiesPanel.add(nodeTypes[i].getDetailPanel(), nodeTypes[i].getName());
			((TreeNodePanel) nodeTypes[i].getDetailPanel()).setContainer(this);

		}
	}




	/**
	 * Returns the first type whose name equals the given string, or null, which makes importData
	 * reject the drop.
	 */
	protected DetailPanelTreeNodeType getNodeType(String nodeTypeName) {
		
		for (int i = 0; i < nodeTypes.length; i++) {
			if(nodeTypes[i].getName().equals(nodeTypeName)) return nodeTypes[i];
		}

		return null;
	}
	
	/**
	 * Hands the tree, toolbar and menu bar to the configuration whenever initialized is false; the
	 * container argument is not used.
	 */
	public void init(ActivePanelContainer container) {
		if(!initialized) {
			
			treeModel.init(tree, toolBar, menuBar);
		}
		

	}

	

	/**
	 * Returns null for a node without a user object or with an unknown type name; ok and cancel
	 * pass that null straight on to the configuration.
	 */
	protected DetailPanelTreeNodeType findNodeType(DefaultMutableTreeNode node) {
		TreeNodeUserObject userObject = (TreeNodeUserObject) node.getUserObject();
		if(userObject==null) return null;
		for (int i = 0; i < nodeTypes.length; i++) {
			if(nodeTypes[i].getName().equals(userObject.getType())) {
				return nodeTypes[i];
			}
		}
		return null;

	}



	/**
	 * Checked by init; only its default value is ever set in this class.
	 */
	boolean initialized = false;


	/**
	 * Builds every widget. mainPanel is a card stack with the cards "tree" and "text", and
	 * propertiesPanel is an empty card stack that initNodeTypes fills later.
	 */
	private void initComponents() {

		headerPanel = new javax.swing.JPanel();
		menuPanel = new javax.swing.JPanel();
		toolBarPanel = new javax.swing.JPanel();
		toolBar = new javax.swing.JToolBar();
		deleteButton = new javax.swing.JButton();
		viewButtonGroup = new javax.swing.ButtonGroup();
		menuBar = new javax.swing.JMenuBar();
		viewMenu = new javax.swing.JMenu();
		treeView = new javax.swing.JRadioButtonMenuItem();
		textView = new javax.swing.JRadioButtonMenuItem();
		mainPanel = new javax.swing.JPanel();
		treePanel = new javax.swing.JPanel();
		jSplitPane2 = new javax.swing.JSplitPane();
		treeScroll = new javax.swing.JScrollPane();
		tree = new javax.swing.JTree();
		nodePane = new javax.swing.JPanel();
		propertiesPanel = new javax.swing.JPanel();
		buttonPanel = new javax.swing.JPanel();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		textPanel = new javax.swing.JPanel();
		jScrollPane2 = new javax.swing.JScrollPane();
		textPane = new javax.swing.JTextPane();

		headerPanel.setLayout(new java.awt.BorderLayout());

		menuPanel.setLayout(new java.awt.BorderLayout());
		// headerPanel is assembled here, but it is attached to this panel only in initDisplay, and
		// only when both bars are shown.
		headerPanel.add(menuPanel, java.awt.BorderLayout.NORTH);
		menuPanel.add(menuBar);

		// toolBarPanel stays empty; initDisplay swaps in toolBar in its place when both bars are
		// shown.
		toolBarPanel.setPreferredSize(new java.awt.Dimension(39, 29));
		toolBarPanel.setLayout(new java.awt.BorderLayout());

		headerPanel.add(toolBarPanel, java.awt.BorderLayout.SOUTH);

		toolBar.setRollover(true);

		deleteButton.setIcon(new javax.swing.ImageIcon(getClass().getResource("/offset/nodes/client/view/resources/sc_delete.png"))); // NOI18N
		// getBundle throws MissingResourceException if the bundle is missing, and each getString
		// throws it for a missing key, so construction fails in either case.
		ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
		deleteButton.setToolTipText(bundle.getString("tree.deleteTool")); // NOI18N
		deleteButton.setRolloverEnabled(true);
		deleteButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				deleteButtonremove(evt);
			}
		});
		toolBar.add(deleteButton);

		viewMenu.setText(bundle.getString("tree.viewMenu")); // NOI18N

		// Both view items share one button group, so only one is checked at a time; the tree item
		// starts checked to match the initial card.
		viewButtonGroup.add(treeView);
		treeView.setSelected(true);
		treeView.setText(bundle.getString("tree.viewMenu.tree")); // NOI18N
		treeView.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showTree(evt);
			}
		});
		viewMenu.add(treeView);

		viewButtonGroup.add(textView);
		textView.setText(bundle.getString("tree.viewMenu.text")); // NOI18N
		textView.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				showTextualRepresentation(evt);
			}
		});
		viewMenu.add(textView);

		menuBar.add(viewMenu);


		// mainPanel takes the centre of this panel, and initDisplay adds the header to the NORTH
		// slot.
		setLayout(new java.awt.BorderLayout());

		mainPanel.setPreferredSize(new java.awt.Dimension(93, 326));
		mainPanel.setLayout(new java.awt.CardLayout());

		treePanel.setLayout(new java.awt.BorderLayout());

		jSplitPane2.setDividerLocation(250);

		tree.setBorder(javax.swing.BorderFactory.createEmptyBorder(10, 10, 1, 1));
		treeScroll.setViewportView(tree);

		jSplitPane2.setLeftComponent(treeScroll);

		nodePane.setLayout(new java.awt.BorderLayout());

		// The detail cards are keyed by node type name.
		propertiesPanel.setLayout(new java.awt.CardLayout());
		nodePane.add(propertiesPanel, java.awt.BorderLayout.CENTER);

		okButton.setText(bundle.getString("general.ok")); // NOI18N
		okButton.setPreferredSize(new java.awt.Dimension(67, 23));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				ok(evt);
			}
		});

		cancelButton.setText(bundle.getString("general.cancel")); // NOI18N
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancel(evt);
			}
		});

		javax.swing.GroupLayout buttonPanelLayout = new javax.swing.GroupLayout(buttonPanel);
        buttonPanel.setLayout(buttonPanelLayout);
        buttonPanelLayout.setHorizontalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(111, Short.MAX_VALUE)
                .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(cancelButton)
                .addContainerGap())
        );
        buttonPanelLayout.setVerticalGroup(
            buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
            .addGroup(javax.swing.GroupLayout.Alignment.TRAILING, buttonPanelLayout.createSequentialGroup()
                .addContainerGap(43, Short.MAX_VALUE)
                .addGroup(buttonPanelLayout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton, javax.swing.GroupLayout.PREFERRED_SIZE, -1, javax.swing.GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        nodePane.add(buttonPanel, java.awt.BorderLayout.SOUTH);

		jSplitPane2.setRightComponent(nodePane);

		treePanel.add(jSplitPane2, java.awt.BorderLayout.CENTER);

		// The names "tree" and "text" must match the ones used by initDisplay, showTree and
		// showTextualRepresentation.
		mainPanel.add(treePanel, "tree");

		textPanel.setLayout(new java.awt.BorderLayout());

		jScrollPane2.setViewportView(textPane);

		textPanel.add(jScrollPane2, java.awt.BorderLayout.CENTER);

		mainPanel.add(textPanel, "text");

		add(mainPanel, java.awt.BorderLayout.CENTER);
	}

	/**
	 * Acts on the lead selection and does nothing if there is none. The type may be null when
	 * findNodeType finds no match.
	 */
	private void ok(java.awt.event.ActionEvent evt) {
		TreePath path = tree.getSelectionModel().getLeadSelectionPath();
		if(path ==null) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		DetailPanelTreeNodeType type = findNodeType(node);
		// Only the type is passed, not the node, so the configuration has to work out which node
		// was edited. nodeChanged then makes the tree redraw that row with any new label.
		treeModel.acceptNodeModification(type);
		((DefaultTreeModel)tree.getModel()).nodeChanged(node);
		
	}

	/**
	 * Same lookup as ok, but the tree is not told that the node changed.
	 */
	private void cancel(java.awt.event.ActionEvent evt) {
		TreePath path = tree.getSelectionModel().getLeadSelectionPath();
		if(path ==null) return;
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
		DetailPanelTreeNodeType type = findNodeType(node);
		treeModel.cancelNodeModification(type);
		
	}

	/**
	 * Removes the selected node through the configuration; the identity check below keeps the root
	 * from being removed.
	 */
	private void deleteButtonremove(java.awt.event.ActionEvent evt) {
		if(tree.getSelectionPath()==null) return;
		DefaultMutableTreeNode node 
		= (DefaultMutableTreeNode) tree.getSelectionPath().getLastPathComponent();
		DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)((DefaultTreeModel)tree.getModel()).getRoot();
		// the root node cannot be removed
		if(node == treeNode) return;
		treeModel.removeNode(node);
	}

	/**
	 * Only switches the card; the text pane keeps whatever was last written into it.
	 */
	private void showTree(java.awt.event.ActionEvent evt) {
		CardLayout layout = (CardLayout) mainPanel.getLayout();
		layout.show(mainPanel, "tree");
	}

	/**
	 * Empties the text pane and renders it again each time, so the text card never shows an older
	 * state. On any exception the trace is printed and the card is still shown, possibly with
	 * partial text.
	 */
	private void showTextualRepresentation(java.awt.event.ActionEvent evt) {
		Document document = textPane.getDocument();
		try {			
			document.remove(0, document.getLength());
			// Uses the dialog bundle, not the client bundle that supplies the widget labels.
			treeModel.writeTextualRepresentation(document, ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle"));
		}
		catch(Exception e) {
			e.printStackTrace();
		}
		CardLayout layout = (CardLayout) mainPanel.getLayout();
		layout.show(mainPanel, "text");			
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JPanel buttonPanel;
	private javax.swing.JButton cancelButton;
	private javax.swing.JPanel headerPanel;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JSplitPane jSplitPane2;
	private javax.swing.JPanel mainPanel;
	private javax.swing.JMenuBar menuBar;
	private javax.swing.JPanel menuPanel;
	private javax.swing.JPanel nodePane;
	private javax.swing.JButton okButton;
	private javax.swing.JPanel propertiesPanel;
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
	// End of variables declaration//GEN-END:variables

	public JTree getTree() {
		return tree;
	}
	/**
	 * Renders the same way as showTextualRepresentation but without switching cards, so it also
	 * overwrites the text pane. It returns null if anything throws.
	 */
	public String getText() {
		Document document = textPane.getDocument();
		try {			
			document.remove(0, document.getLength());
			treeModel.writeTextualRepresentation(document, ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle"));
			return document.getText(0, document.getLength());
			}
		catch(Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * @return the returnStatus
	 */
	public int getReturnStatus() {
		return returnStatus;
	}
	/**
	 * @param returnStatus the returnStatus to set
	 */
	public void setReturnStatus(int returnStatus) {
		// Any int is stored; it is not checked against RET_OK or RET_CANCEL.
		this.returnStatus = returnStatus;
	}


	/**
	 * Part of the container contract that every detail panel receives through setContainer; it
	 * only affects OK, and Cancel stays enabled.
	 */
	@Override
	public void enableOkButton(boolean b) {
		okButton.setEnabled(b);
		
	}


	

}
