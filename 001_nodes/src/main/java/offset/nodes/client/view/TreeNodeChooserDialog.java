/*
 * Lets the user pick one node from a tree built on a caller-supplied root. Selecting exactly one
 * node shows its user object's text, enables OK and sets the status to RET_OK; OK, a double-click
 * on a row, Cancel and the window's close box all end in doClose, which stores the status, hides
 * and disposes the dialog. init must run before any other method, which the root-taking
 * constructors do and the two-argument one leaves to the caller. A caller can preselect the first
 * node a Matcher accepts, then, after a modal setVisible returns, read getReturnStatus and
 * getSelectedNode.
 */
package offset.nodes.client.view;

import java.awt.Component;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.SwingConstants;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Simple dialog to choose a node from a tree. You need pass a 
 * {@link javax.swing.tree.DefaultMutableTreeNode} to initialize the tree.
 * After successful return, you can ask for the selected node.
 */

public class TreeNodeChooserDialog extends JDialog {
	
	/**
	 * Cancel is 0 and OK 1, the reverse of SimpleDialog's values.
	 */
	public static final int RET_CANCEL = 0;
    public static final int RET_OK = 1;
	
    private JButton cancelButton;
    private JLabel jLabel1;
    private JScrollPane jScrollPane1;
    private JTree nodeTree;
    private JButton okButton;
    private JTextField pathTextField;
    private JLabel promptLabel;

	/**
	 * Builds no components; init must be called before the dialog is shown or any other method is
	 * used.
	 */
	public TreeNodeChooserDialog(JDialog parent, boolean modal) {
		super(parent, modal);
	}

	public TreeNodeChooserDialog(JDialog parent, boolean modal, DefaultMutableTreeNode root) {
		super(parent, modal);
		init(root);
	}

	/**
	 * For any owner window, e.g. a frame. A null owner still selects the JDialog constructor.
	 */
	public TreeNodeChooserDialog(Window parent, boolean modal, DefaultMutableTreeNode root) {
		// A modal request maps to Dialog's default modality type, anything else to a modeless
		// dialog.
		super(parent, modal ? DEFAULT_MODALITY_TYPE : ModalityType.MODELESS);
		init(root);
	}
	
	public void init(DefaultMutableTreeNode root) {
		initComponents();
		// Starts each init from cancel, so the status only becomes RET_OK through a selection or
		// an OK close.
		returnStatus = RET_CANCEL;
		nodeTree.setModel(new DefaultTreeModel(root));
        nodeTree.addTreeSelectionListener(new TreeSelectionListener() {
			public void valueChanged(TreeSelectionEvent e) {
				// Any count other than one, a cleared selection included, returns early and leaves
				// the text, button and status as they were.
				if( nodeTree.getSelectionCount() != 1 ) {
					return;
				}
				TreePath path = nodeTree.getSelectionPath();
				DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
				// Needs a non-null user object on every selectable node, since toString is called
				// on it directly.
				pathTextField.setText(node.getUserObject().toString());
				okButton.setEnabled(true);
				// Set as soon as one node is selected, before any close; doClose later overwrites
				// it with the status of whichever way the dialog closes.
				returnStatus = RET_OK;
			}
        	
        });
        
        MouseListener ml = new MouseAdapter() {
        	public void mousePressed(MouseEvent e) {
                // getRowForLocation gives -1 for a press outside any row, so only a double press
                // on a row closes the dialog as RET_OK.
                int selRow = nodeTree.getRowForLocation(e.getX(), e.getY());
                nodeTree.getPathForLocation(e.getX(), e.getY());
                if(selRow != -1) {
                    if(e.getClickCount() == 2) {
                        doClose(RET_OK);
                    }
                }
        	}
        };
        nodeTree.addMouseListener(ml);
	}
	
	/** Return the return status of this dialog.
     * @return one of RET_OK or RET_CANCEL
     */
    public int getReturnStatus() {
        return returnStatus;
    }

    /**
     * Test applied to each node's user object, which may be null, by setSelectedNode.
     */
    public interface Matcher {

        boolean matches(Object value);

    }
	
	/**
	 * Without a match the current selection stays; with one, the selection listener runs, so the
	 * name field, OK button and status follow the preselected node.
	 */
	public void setSelectedNode(Matcher matcher) {
		DefaultMutableTreeNode root = (DefaultMutableTreeNode)nodeTree.getModel().getRoot();
		DefaultMutableTreeNode selected = getMatchingNode(root, matcher); 
		if( selected == null ) {
			return;
		}
		TreePath path = new TreePath(selected.getPath());
      	nodeTree.setSelectionPath(path);
      	nodeTree.scrollPathToVisible(path);
    }
	
    /**
     * Depth-first pre-order: a node is tested before its children and earlier children before
     * later ones, so for root r with children a and b that both match while r does not, a is
     * returned without visiting b.
     */
    protected DefaultMutableTreeNode getMatchingNode(DefaultMutableTreeNode node, Matcher matcher) {
    	if( matcher.matches(node.getUserObject()) ) {
    		return node;
    	}
    	for(int i=0; i<node.getChildCount(); i++) {
    		DefaultMutableTreeNode match = getMatchingNode((DefaultMutableTreeNode) node.getChildAt(i), matcher);
    		if( match != null ) {
    			return match;
    		}
    	}
    	return null;
    }

    public DefaultMutableTreeNode getSelectedNode() {
        // Reads the selection model; with no selection it returns null, and with several the node
        // of the first path.
        final TreePath selected = nodeTree.getSelectionModel().getSelectionPath();
        if (selected == null) {
            return null;
        }
        DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected.getLastPathComponent();
        return node;
    }
    
    /**
     * Must be called after init, since nodeTree exists only once initComponents has run.
     */
    public void setCellRenderer(TreeCellRenderer renderer) {
		nodeTree.setCellRenderer(renderer);
	}
    
    private void initComponents() {
        okButton = new JButton();
        cancelButton = new JButton();
        promptLabel = new JLabel();
        jScrollPane1 = new JScrollPane();
        nodeTree = new JTree();
        jLabel1 = new JLabel();
        pathTextField = new JTextField();

        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
        setTitle(bundle.getString("chooser.title"));
        // The close box is routed through doClose so closing the window always records RET_CANCEL.
        addWindowListener(new WindowAdapter() {
            public void windowClosing(WindowEvent evt) {
                closeDialog(evt);
            }
        });
        
        okButton.setText("OK");
        // OK starts disabled and is enabled only by the selection listener in init.
        okButton.setEnabled(false);
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectOk(evt);
            }
        });

        cancelButton.setText("Cancel");
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectCancel(evt);
            }
        });

        promptLabel.setText(bundle.getString("chooser.prompt"));

        nodeTree.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        jScrollPane1.setViewportView(nodeTree);

        jLabel1.setText(bundle.getString("chooser.nodeName"));

        GroupLayout layout = new GroupLayout(getContentPane());
        getContentPane().setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(okButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(cancelButton))
                    .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                        .addComponent(promptLabel, GroupLayout.PREFERRED_SIZE, 140, GroupLayout.PREFERRED_SIZE)
                        .addComponent(jScrollPane1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 506, Short.MAX_VALUE)
                        .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                            .addComponent(jLabel1)
                            .addGap(10, 10, 10)
                            .addComponent(pathTextField, GroupLayout.DEFAULT_SIZE, 438, Short.MAX_VALUE))))
                .addGap(28, 28, 28))
        );

        layout.linkSize(SwingConstants.HORIZONTAL, new Component[] {cancelButton, okButton});

        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(21, 21, 21)
                .addComponent(promptLabel)
                .addGap(24, 24, 24)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 162, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(jLabel1))
                .addGap(19, 19, 19)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(cancelButton)
                    .addComponent(okButton))
                .addGap(20, 20, 20))
        );

        pack();
    }

    private void selectOk(ActionEvent evt) {
        doClose(RET_OK);
    }

    private void selectCancel(ActionEvent evt) {
        doClose(RET_CANCEL);
    }

    private void closeDialog(WindowEvent evt) {
        doClose(RET_CANCEL);
    }

    /**
     * Stores the status before hiding, so a caller blocked in a modal setVisible(true) reads it
     * when that call returns.
     */
    private void doClose(int retStatus) {
        returnStatus = retStatus;
        setVisible(false);
        dispose();
    }
    
    private int returnStatus = RET_CANCEL;
}
