/*
 * Edits one PathNode of a template tree inside a TreeNodePanelContainer, which supplies the tree
 * and the OK button. setPanel loads a node into the fields: a query, plus a folder name taken
 * either from fixed text or from a property chosen in a combo. getUserObject builds a new PathNode
 * from those fields and resolves its node type through the NodeTypes given to setTypes. Two
 * buttons set the query: New picks a type, and Extend builds a path below the nearest ancestor
 * whose query is a plain type. Both refill the property combo. Every text edit and every radio
 * switch reruns the OK check, so setContainer must come before setPanel or any edit.
 */
package offset.nodes.client.vdialog.view.template;

import java.awt.CardLayout;

import javax.jcr.PropertyType;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.HierarchyTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.vdialog.model.template.AbstractTemplateNode;
import offset.nodes.client.vdialog.model.template.PathNode;
import offset.nodes.client.view.MappedSchemaNodeRenderer;
import offset.nodes.client.view.TreeNodeChooserDialog;
import offset.nodes.client.virtual.model.SchemaNode;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

public class VirtualFolderPanel extends javax.swing.JPanel implements TreeNodePanel {
    
	/**
	 * Sends every insert, remove or attribute change in the two text fields to validateOkButton.
	 * This keeps the OK button in step with typing and with the text that setPath writes.
	 */
	class TextFieldDocumentListener implements DocumentListener {
		public void changedUpdate(DocumentEvent e) {
			validateOkButton();
		}

		public void insertUpdate(DocumentEvent e) {
			validateOkButton();
		}

		public void removeUpdate(DocumentEvent e) {
			validateOkButton();
		}
	}

	/**
	 * Set by setContainer. It supplies the template tree and the OK button. The document listener
	 * reaches it on the first text change.
	 */
	TreeNodePanelContainer container = null;
	SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
	/**
	 * Created on the first press of New, and the same dialog is shown again on later presses.
	 */
	TypeChooserDialog newTypeChooser = null;
    Server server;
	TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
	/**
	 * The node last given to setPanel. getPath copies its uuids so the edit maps back onto the
	 * stored node.
	 */
	TreeNodeUserObject userObject;
    /**
     * Set by setTypes. getPath looks node types up here, and selectExtendedType builds its schema
     * tree from it.
     */
    NodeTypes types = null;
    /**
     * Passed to the constructor of every PathNode that getPath creates.
     */
    String pathNodeType;
    
    public VirtualFolderPanel(Server server, String pathNodeType) {
        this.server = server;
        this.pathNodeType = pathNodeType;
    	initComponents();
    }

    public void setTypes(NodeTypes types) {
        this.types = types;
    }

    /**
     * Enables Extend when some ancestor of the selected node, below the root, holds a template
     * node that has a node type. It disables Extend when no ancestor does, and leaves it unchanged
     * when nothing is selected.
     */
    protected void validateExtendButton() {
        TreePath selected = container.getTree().getSelectionModel().getSelectionPath();
        if ( selected == null ) return;
        // The walk starts at the parent, because the selected node is the one being edited here.
        selected = selected.getParentPath();
        while ( selected != null ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)selected.getLastPathComponent();
            // The root holds the TemplateNode; every ancestor below it holds an
            // AbstractTemplateNode, and a null user object here would throw.
            if ( node.getParent() == null ) break;
            AbstractTemplateNode userObject = (AbstractTemplateNode)node.getUserObject();
            if ( userObject.getNodeType() != null) {
                extendButton.setEnabled(true);
                return;
            }
            selected = selected.getParentPath();
        }
        extendButton.setEnabled(false);
    }
    
	/**
	 * OK needs a non-empty query. In text mode it also needs a non-empty name, and in property
	 * mode at least one combo item. Example: query "a:b" with the property radio on and an empty
	 * combo gives false.
	 */
	private void validateOkButton() {
		boolean ok = true;
		
		if ( typeTextField.getText() == null || typeTextField.getText().length() == 0 ) {
			ok = false;
		}
		if ( pathTextRadio.isSelected() && (pathnameTextField.getText() == null || pathnameTextField.getText().length() == 0) ) {
			ok = false;
		}
		else if ( pathPropertyRadio.isSelected() && folderPropertyCombo.getItemCount() == 0 ) {
		    ok = false;
		}
		
		// The result is pushed straight to the container, so this method needs the container to be
		// set.
		container.enableOkButton(ok);
	}

	/**
	 * Loads a PathNode into the fields. A non-empty name wins over a name property when both are
	 * set. Each text write fires the document listener, so the OK check runs several times while
	 * loading; the final calls below settle both buttons.
	 */
	protected void setPath(PathNode definition) {
	    // Set type
        if ( definition.getQuery() != null ) {
            typeTextField.setText(definition.getQuery());
        }
        else {
            typeTextField.setText("");
        }
        
        // Set name panel
		if ( definition.getName() != null && definition.getName().length() > 0 ) {
			pathnameTextField.setText(definition.getName());
			// Both radios and the visible card are set by hand. Calling setSelected in code fires
			// no ActionEvent, so setNameFromText would not switch the card on its own.
			pathTextRadio.setSelected(true);
			pathPropertyRadio.setSelected(false);
			((CardLayout)namePanel.getLayout()).show(namePanel, "text");
		}
		else if ( definition.getNameProperty() != null ) {
			// A property that is not among the combo items is added, so the selection is the
			// stored one and not what an earlier node left.
			if ( ((javax.swing.DefaultComboBoxModel)folderPropertyCombo.getModel()).getIndexOf(definition.getNameProperty()) < 0 )
				folderPropertyCombo.addItem(definition.getNameProperty());
			folderPropertyCombo.setSelectedItem(definition.getNameProperty());
			pathTextRadio.setSelected(false);
			pathPropertyRadio.setSelected(true);
			((CardLayout)namePanel.getLayout()).show(namePanel, "property");
		}
		else {
			// Reached when the name is null or empty and there is no name property. Text mode is
			// shown with that same null or empty name.
			pathnameTextField.setText(definition.getName());
			pathTextRadio.setSelected(true);
			pathPropertyRadio.setSelected(false);
			((CardLayout)namePanel.getLayout()).show(namePanel, "text");
		}
		
        // Extend depends on the ancestors of the tree selection, and OK depends on the fields just
        // filled.
        validateExtendButton();
		validateOkButton();
	}

	/**
	 * Builds a fresh PathNode from the fields, so changes take effect only when the caller takes
	 * this result. Only the name source of the selected radio is set. The uuids of the node given
	 * to setPanel are kept, so the stored nodes are updated.
	 */
	protected PathNode getPath() {
		PathNode folder = new PathNode(pathNodeType);
		if ( userObject instanceof PathNode ) {
			folder.setUuid(((PathNode)userObject).getUuid());
			folder.setRepresentationUuid(((PathNode)userObject).getRepresentationUuid());
		}
		
		// The query is copied exactly as typed, whether New, Extend or the user produced it.
		folder.setQuery(typeTextField.getText());
		
		if ( pathTextRadio.isSelected() ) {
			folder.setName(pathnameTextField.getText());
		}
		else if ( pathPropertyRadio.isSelected() ) {
			folder.setNameProperty((String)folderPropertyCombo.getSelectedItem());
		}
        
        // The schema path is turned into a qualified name through the namespace registry and
        // looked up in the types. setTypes must have been called before this.
        NodeTypeDefinition definition = this.types.get(QName.valueOf(namespaces.toQNameString(folder.getSchemaPath())));
        folder.setNodeType(definition);

		return folder;
	}

	/**
	 * Replaces the combo contents with the prefixed names of properties whose required type can
	 * serve as a folder name. If none qualify, the combo stays empty and property mode fails the
	 * OK check.
	 */
	protected void setProperties(PropertyDefinition[] properties) {
    	folderPropertyCombo.removeAllItems();
    	for ( int i=0; i<properties.length; i++ ) {
    		// Only property types 7, 8 and 1 can provide a folder name
    		if (properties[i].getRequiredType() == PropertyType.NAME || 
					properties[i].getRequiredType() == PropertyType.PATH ||
					properties[i].getRequiredType() == PropertyType.STRING ) {
				folderPropertyCombo.addItem(namespaces.toPrefixName(properties[i].getName()));
			}
		}
	}

    /**
     * Collects schema paths from the last node of the path up to the root, deepest first. The
     * array has one slot per path element, and slots for nodes without a template node stay null
     * at the end. Example: for a three-node path whose root holds no template node, the result is
     * [leaf, middle, null].
     */
    protected String[] toStringArray(TreePath path) {
        String[] names = new String[path.getPathCount()];
        int i=0;
        while ( path != null ) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode)path.getLastPathComponent();
            if ( node.getUserObject() != null && node.getUserObject() instanceof AbstractTemplateNode ) {
                AbstractTemplateNode userObject = (AbstractTemplateNode)node.getUserObject();
                names[i++] = userObject.getSchemaPath();
            }
            // Moves one level up each time until getParentPath past the root returns null.
            path = path.getParentPath();
        }
        return names;
    }
    
    private void initComponents () {//GEN-BEGIN:initComponents
        folderNameButtonGroup = new javax.swing.ButtonGroup();
        typeLabel = new javax.swing.JLabel();
        typeTextField = new javax.swing.JTextField();
        // The listener is attached before any text is set, so every later change, including those
        // made by setPath, reaches validateOkButton.
        typeTextField.getDocument().addDocumentListener(textFieldDocumentListener);

        extendButton = new javax.swing.JButton();
        newButton = new javax.swing.JButton();
        namePathLabel = new javax.swing.JLabel();
        pathTextRadio = new javax.swing.JRadioButton();
        pathPropertyRadio = new javax.swing.JRadioButton();
        namePanel = new javax.swing.JPanel();
        textPanel = new javax.swing.JPanel();
        pathnameTextField = new javax.swing.JTextField();
		pathnameTextField.getDocument().addDocumentListener(textFieldDocumentListener);
        propertyPanel = new javax.swing.JPanel();
        folderPropertyCombo = new javax.swing.JComboBox();
		
		java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle(
													"offset/nodes/client/vdialog/view/DialogBundle"); 
        typeLabel.setText(bundle.getString("template.templatePanel.query"));

        extendButton.setText(bundle.getString("template.templatePanel.extendQuery"));
        extendButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectExtendedType(evt);
            }
        });

        newButton.setText(bundle.getString("template.templatePanel.newQuery"));
        newButton.setPreferredSize(new java.awt.Dimension(67, 23));
        newButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNewType(evt);
            }
        });

        namePathLabel.setText(bundle.getString("template.folderPanel.name"));
        folderNameButtonGroup.add(pathTextRadio);
        // Text mode is the default. The "text" card is added first, so CardLayout shows it until a
        // switch happens.
        pathTextRadio.setSelected(true);
        pathTextRadio.setText(bundle.getString("template.folderPanel.text"));
        pathTextRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pathTextRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pathTextRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setNameFromText(evt);
            }
        });

        folderNameButtonGroup.add(pathPropertyRadio);
        pathPropertyRadio.setText(bundle.getString("template.folderPanel.property"));
        pathPropertyRadio.setBorder(javax.swing.BorderFactory.createEmptyBorder(0, 0, 0, 0));
        pathPropertyRadio.setMargin(new java.awt.Insets(0, 0, 0, 0));
        pathPropertyRadio.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                setNameFromProperty(evt);
            }
        });

        // Holds two cards keyed "text" and "property". The radios and setPath switch between them
        // using these keys.
        namePanel.setLayout(new java.awt.CardLayout());

        pathnameTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                validatePathName(evt);
            }
        });

        GroupLayout textPanelLayout = new GroupLayout(textPanel);
        textPanel.setLayout(textPanelLayout);
        textPanelLayout.setHorizontalGroup(
            textPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(pathnameTextField, GroupLayout.DEFAULT_SIZE, 437, Short.MAX_VALUE)
        );
        textPanelLayout.setVerticalGroup(
            textPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(textPanelLayout.createSequentialGroup()
                .addComponent(pathnameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(72, Short.MAX_VALUE))
        );
        namePanel.add(textPanel, "text");

        // These items are only there at start; setProperties clears them and refills the combo
        // from a type's properties.
        folderPropertyCombo.setModel(new javax.swing.DefaultComboBoxModel(new String[] {"Item 1", "Item 2", "Item 3", "Item 4"}));

        GroupLayout propertyPanelLayout = new GroupLayout(propertyPanel);
        propertyPanel.setLayout(propertyPanelLayout);
        propertyPanelLayout.setHorizontalGroup(
            propertyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addComponent(folderPropertyCombo, 0, 437, Short.MAX_VALUE)
        );
        propertyPanelLayout.setVerticalGroup(
            propertyPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(propertyPanelLayout.createSequentialGroup()
                .addComponent(folderPropertyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(70, Short.MAX_VALUE))
        );
        namePanel.add(propertyPanel, "property");

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addGap(87, 87, 87)
                        .addComponent(namePanel, 0, 0, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                        .addContainerGap()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(typeLabel)
                                .addGap(47, 47, 47)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(typeTextField)
                                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                                        .addComponent(extendButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(newButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))))
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(namePathLabel)
                                .addGap(46, 46, 46)
                                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                    .addComponent(pathTextRadio)
                                    .addComponent(pathPropertyRadio))))))
                .addGap(66, 66, 66))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(typeLabel)
                    .addComponent(typeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(newButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(extendButton))
                .addGap(43, 43, 43)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathTextRadio)
                    .addComponent(namePathLabel))
                .addGap(16, 16, 16)
                .addComponent(pathPropertyRadio)
                .addGap(18, 18, 18)
                .addComponent(namePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    /**
     * Builds an extended query. It starts from the parent of the selection and finds the nearest
     * ancestor whose query is a plain type name, then shows that type's schema tree with the
     * already mapped paths marked. If the user accepts, the query becomes the path to the chosen
     * schema node and the combo lists that node's properties.
     */
    private void selectExtendedType (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectExtendedType
        TreePath path = container.getTree().getSelectionModel().getSelectionPath();
        path = path.getParentPath();
        
        // The mapped paths are gathered before the loop below moves the path upward.
        String[] mappedPathes = toStringArray(path);
        
        DefaultMutableTreeNode current = null;
        AbstractTemplateNode userObject = null;
        while ( path != null ) {
            current = (DefaultMutableTreeNode)path.getLastPathComponent();
            // A node without a user object, or the root with its TemplateNode, ends the action
            // without opening the chooser.
            if ( !(current.getUserObject() instanceof AbstractTemplateNode) ) return;
            userObject = (AbstractTemplateNode)current.getUserObject();
            // A query without "/" is a plain type name, such as one set by New. Extended queries
            // like "A[ancestor()]/B" contain "/" and are passed over.
            if ( userObject.getQuery() != null && userObject.getQuery().indexOf("/") < 0 ) break;
            path = path.getParentPath();
        }
        
        // The schema tree is rooted at the node type of the ancestor found above, and is built
        // from the types set by setTypes.
        DefaultMutableTreeNode querySchemaNode = HierarchyTree.setupHierarchicalTree(userObject.getNodeType().getName(), 
                                                                               userObject.getNodeType(), null, types, false, false);
        
        // Mark the types already used in the query schema
        TreeNodeChooserDialog chooser = new TreeNodeChooserDialog((java.awt.Frame)null, true, querySchemaNode);
        chooser.setCellRenderer(new MappedSchemaNodeRenderer(mappedPathes));
        chooser.setVisible(true);

        if ( chooser.getReturnStatus() == TreeNodeChooserDialog.RET_OK ) {
            DefaultMutableTreeNode selected = chooser.getSelectedNode();
            // Writing the query fires the document listener, so the OK check reruns for the new
            // query.
            typeTextField.setText(getExtendedPath(querySchemaNode, selected, mappedPathes));
            setProperties(((SchemaNode)selected.getUserObject()).getNodeType().getDeclaredPropertyDefinitions());
        }
    }//GEN-LAST:event_selectExtendedType

    /**
     * Walks the schema from the root along the branch that leads down to the selected node. Each
     * segment that matches a mapped path restarts the result as "name[ancestor()]"; others are
     * appended with "/". For example root A mapped, then B, C unmapped gives "A[ancestor()]/B/C".
     */
    protected String getExtendedPath(DefaultMutableTreeNode schema, DefaultMutableTreeNode selected, String[] mappedPathes) {
        // This buffer is the returned query, while the one below is the full slash-joined schema
        // path used only to compare against the mapped paths.
        StringBuffer result = new StringBuffer();
        StringBuffer path = new StringBuffer();
        while ( schema != null ) {
            if ( path.length() > 0 ) path.append("/");
            path.append(schema.toString());
            boolean isMapped = false;
            for ( int i=0; i<mappedPathes.length; i++ ) {
                // The full path from the schema root is compared, because toStringArray supplies
                // full schema paths and not single names. A null entry never matches.
                if ( path.toString().equals(mappedPathes[i]) ) {
                    isMapped = true;
                    break;
                }
            }
            if ( isMapped ) {
                // Each match starts the result over. The deepest mapped segment on the branch
                // therefore becomes the start of the query.
                result = new StringBuffer(schema.toString());
                result.append("[ancestor()]");
            }
            else {
                // An unmapped segment before any mapped one adds a leading slash. Example: root A
                // unmapped with child B selected gives "/A/B".
                result.append("/"+schema.toString());
            }
            // Stops on the selected node by identity, following the child that leads to it.
            if ( schema == selected ) break;
            DefaultMutableTreeNode next = null;
            for ( int i=0; i<schema.getChildCount(); i++ ) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode)schema.getChildAt(i);
                // isNodeDescendant is also true for the node itself, so the child that is the
                // selection is followed too. If no child leads to the selection, next stays null
                // and the walk ends with what has been built.
                if ( child.isNodeDescendant(selected) ) {
                    next = child;
                    break;
                }
            }
            schema = next;
        }
        return result.toString();
    }
    
    /**
     * Lets the user choose a type for a new query from a type chooser for a fixed namespace. If
     * the user accepts, the query becomes the type's prefixed name and the combo lists its
     * declared properties.
     */
    private void selectNewType (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectNewType
        if ( newTypeChooser == null ) {
            newTypeChooser = new TypeChooserDialog ((java.awt.Frame)null, true, server, new QName("http://offset.nodes.com/data/1.0",""));
        }
        newTypeChooser.setVisible(true);
        if ( newTypeChooser.getReturnStatus() == TypeChooserDialog.RET_OK ) {
            typeTextField.setText(namespaces.toPrefixName(newTypeChooser.getDefinition().getName()));
            setProperties(newTypeChooser.getDefinition().getDeclaredPropertyDefinitions());
            // Called explicitly because refilling the combo fires no document event, and the OK
            // rule depends on the combo count.
            validateOkButton();
        }
    }//GEN-LAST:event_selectNewType
    
    /**
     * Shows the name field. The OK check reruns because the rule for text mode differs from the
     * rule for property mode.
     */
    private void setNameFromText (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setNameFromText
    	((CardLayout)namePanel.getLayout()).show(namePanel, "text");
		validateOkButton();
    }//GEN-LAST:event_setNameFromText
    
    /**
     * Shows the property combo and reruns the OK check, which in this mode needs at least one
     * combo item.
     */
    private void setNameFromProperty (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_setNameFromProperty
    	((CardLayout)namePanel.getLayout()).show(namePanel, "property");
		validateOkButton();
    }//GEN-LAST:event_setNameFromProperty
    
    private void validatePathName (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_validatePathName
    }//GEN-LAST:event_validatePathName
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JButton extendButton;
    private javax.swing.ButtonGroup folderNameButtonGroup;
    private javax.swing.JComboBox folderPropertyCombo;
    private javax.swing.JPanel namePanel;
    private javax.swing.JLabel namePathLabel;
    private javax.swing.JButton newButton;
    private javax.swing.JRadioButton pathPropertyRadio;
    private javax.swing.JRadioButton pathTextRadio;
    private javax.swing.JTextField pathnameTextField;
    private javax.swing.JPanel propertyPanel;
    private javax.swing.JPanel textPanel;
    private javax.swing.JLabel typeLabel;
    private javax.swing.JTextField typeTextField;
    // End of variables declaration//GEN-END:variables

    public void setPanel(TreeNodeUserObject userObject) {
        // The node is stored even when it is not a PathNode, and getPath then gives no uuids. Only
        // a PathNode is loaded into the fields; any other node leaves the fields as they were.
        this.userObject = userObject;
        if ( userObject != null ) {
	        if ( userObject instanceof PathNode ) setPath((PathNode)userObject);
        }
    }

    public TreeNodeUserObject getUserObject() {
        // Each call builds a new PathNode from the fields and does not return the stored object.
        return getPath();
    }

	public void setContainer(TreeNodePanelContainer container) {
		// Must be called before setPanel or any text change, because validateOkButton calls the
		// container.
		this.container = container;
	}

}
