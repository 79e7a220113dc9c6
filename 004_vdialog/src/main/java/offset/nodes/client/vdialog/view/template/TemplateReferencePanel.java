/*
 * Edit panel for a TemplateReferenceNode, which pairs a query, shown in the type field, with a
 * template path. setPanel fills both fields. OK needs both fields non-empty, and Extend is enabled
 * when an ancestor below the root has a node type. The New, Extend and path buttons each fill a
 * field from a chooser dialog. getUserObject rebuilds a node from the fields and resolves its node
 * type through the NodeTypes given by setTypes.
 */
package offset.nodes.client.vdialog.view.template;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ResourceBundle;

import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.HierarchyTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.vdialog.model.template.AbstractTemplateNode;
import offset.nodes.client.vdialog.model.template.TemplateReferenceNode;
import offset.nodes.client.view.MappedSchemaNodeRenderer;
import offset.nodes.client.view.TreeNodeChooserDialog;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public class TemplateReferencePanel extends JPanel implements TreeNodePanel {

    /**
     * Supplies the editor tree and the OK button. It must be set before either text field changes,
     * since the listener calls it directly.
     */
    TreeNodePanelContainer container = null;
    SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
    /**
     * Created on the first click of New and reused for later clicks.
     */
    TypeChooserDialog newTypeChooser = null;
    Server server;
    TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
    TreeNodeUserObject userObject;
    /**
     * getTemplateReference looks up the node type here whenever the query field is non-empty, so
     * setTypes must run first.
     */
    NodeTypes types = null;
    String pathNodeType;

    class TextFieldDocumentListener implements DocumentListener {

        @Override
        public void changedUpdate(DocumentEvent e) {
            validateOkButton();
        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            validateOkButton();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            validateOkButton();
        }
    }

    public TemplateReferencePanel(Server server, String pathNodeType) {
        this.server = server;
        this.pathNodeType = pathNodeType;

        initComponents();
    }

    public void setTypes(NodeTypes types) {
        this.types = types;
    }

    /**
     * Walks upward from the selected node's parent and stops before the root. The first ancestor
     * with a node type enables Extend. Example: selection C under B under A under the root, with
     * only A typed: B is checked, then A, which enables the button. With no selection the button
     * keeps its previous state.
     */
    protected void validateExtendButton() {

        // if we can extend -> enable
        TreePath selected = container.getTree().getSelectionModel().getSelectionPath();
        if (selected == null) {
            return;
        }
        selected = selected.getParentPath();

        while (selected != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) selected.getLastPathComponent();
            // the root holds the TemplateNode
            if (node.getParent() == null) {
                break;
            }
            // Every node between the selection and the root is expected to hold an
            // AbstractTemplateNode; any other user object fails this cast.
            AbstractTemplateNode userObject = (AbstractTemplateNode) node.getUserObject();
            if (userObject.getNodeType() != null) {
                extendButton.setEnabled(true);
                return;
            }
            selected = selected.getParentPath();
        }
        extendButton.setEnabled(false);
    }

    private void validateOkButton() {

        // OK needs both the query and the template path to be non-empty. Neither is trimmed.
        boolean ok = true;

        if (typeTextField.getText() == null || typeTextField.getText().length() == 0) {
            ok = false;
        }

        if (pathTextField.getText() == null || pathTextField.getText().length() == 0) {
            ok = false;
        }

        container.enableOkButton(ok);
    }

    protected void setTemplateReference(TemplateReferenceNode definition) {
        // A null query or path clears its field so the previous node's values do not remain.
        if (definition.getQuery() != null) {
            typeTextField.setText(definition.getQuery());
        } else {
            typeTextField.setText("");
        }
        if (definition.getTemplatePath() != null) {
            pathTextField.setText(definition.getTemplatePath());
        } else {
            pathTextField.setText("");
        }
        // Both buttons are re-checked here because setText on an already empty field fires no
        // document event.
        validateExtendButton();
        validateOkButton();
    }

    protected TemplateReferenceNode getTemplateReference() {
        // Builds a new node from the fields each time instead of editing the shown one.
        TemplateReferenceNode template = new TemplateReferenceNode();
        // The uuids of the shown node are kept, so the stored nodes are updated.
        if (userObject instanceof TemplateReferenceNode) {
            template.setUuid(((TemplateReferenceNode) userObject).getUuid());
            template.setRepresentationUuid(((TemplateReferenceNode) userObject).getRepresentationUuid());
        }
        // The path is copied exactly as typed, even when empty.
        template.setTemplatePath(pathTextField.getText());

        // An empty query field gives a null query rather than an empty string.
        template.setQuery(null);
        if (typeTextField.getText().length() > 0) {
            template.setQuery(typeTextField.getText());
        }
        // A node type is resolved only when there is a query. It comes from the schema path the
        // new node reports for that query.
        if (typeTextField.getText() != null && typeTextField.getText().length() > 0) {
            String path = template.getSchemaPath();
            // first Element with ancestor modifications is no NodeType (eg a subproperty). Remove first.
            int indexSeparator = path.indexOf("/");
            // Everything up to and including the first "/" is cut. For example, "p:a/p:b" becomes
            // "p:b", while a path without "/" is used whole.
            if (indexSeparator >= 0) {
                path = path.substring(indexSeparator + 1);
            }
            // The remaining prefixed name is turned into a QName string by the namespace registry.
            // It is then looked up in types, and the result is set as the node type.
            NodeTypeDefinition definition = types.get(QName.valueOf(namespaces.toQNameString(path)));
            template.setNodeType(definition);
        }
        return template;
    }

    /**
     * Collects the schema path of each AbstractTemplateNode from the last path component up to the
     * root. The array has one slot per component, so nodes holding other objects leave null slots
     * at the end. Example: root, A, B gives [B's path, A's path, null] when the root's object is
     * not an AbstractTemplateNode.
     */
    protected String[] toStringArray(TreePath path) {
        String[] names = new String[path.getPathCount()];
        int i = 0;
        while (path != null) {
            DefaultMutableTreeNode node = (DefaultMutableTreeNode) path.getLastPathComponent();
            if (node.getUserObject() != null && node.getUserObject() instanceof AbstractTemplateNode) {
                AbstractTemplateNode userObject = (AbstractTemplateNode) node.getUserObject();
                names[i++] = userObject.getSchemaPath();
            }
            path = path.getParentPath();
        }
        return names;
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        folderNameButtonGroup = new ButtonGroup();
        typeLabel = new JLabel();
        typeTextField = new JTextField();
        // Both fields share one listener, so an edit to either re-checks OK against both.
        typeTextField.getDocument().addDocumentListener(textFieldDocumentListener);
        extendButton = new JButton();
        newButton = new JButton();
        pathLabel = new JLabel();
        pathTextField = new JTextField();
        pathTextField.getDocument().addDocumentListener(textFieldDocumentListener);
        pathButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle"); // NOI18N
        typeLabel.setText(bundle.getString("template.templatePanel.query")); // NOI18N

        extendButton.setText(bundle.getString("template.templatePanel.extendQuery")); // NOI18N
        extendButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                selectExtendedType(evt);
            }
        });

        newButton.setText(bundle.getString("template.templatePanel.newQuery")); // NOI18N
        newButton.setPreferredSize(new Dimension(67, 23));
        newButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                selectNewType(evt);
            }
        });

        pathLabel.setText(bundle.getString("template.templateReferencePanel.path")); // NOI18N

        pathButton.setText("...");
        pathButton.addActionListener(new ActionListener() {

            @Override
            public void actionPerformed(ActionEvent evt) {
                selectTemplate(evt);
            }
        });

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addComponent(typeLabel)
                .addComponent(pathLabel))
                .addGap(41, 41, 41)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(pathTextField, GroupLayout.DEFAULT_SIZE, 430, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(pathButton))
                .addComponent(typeTextField, GroupLayout.DEFAULT_SIZE, 483, Short.MAX_VALUE)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addComponent(extendButton, GroupLayout.PREFERRED_SIZE, 67, GroupLayout.PREFERRED_SIZE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(newButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)))
                .addGap(72, 72, 72)));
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
                .addGap(64, 64, 64)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                .addComponent(pathLabel)
                .addComponent(pathButton)
                .addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(123, Short.MAX_VALUE)));
    }//GEN-END:initComponents

    /**
     * Expects a selection in the editor tree. It offers the schema tree of the nearest ancestor
     * whose query has no "/", then writes the chosen element's extended path into the query field.
     */
    private void selectExtendedType(ActionEvent evt) {
        // get path of parent-node
        TreePath path = container.getTree().getSelectionModel().getSelectionPath();
        path = path.getParentPath();
        // Schema paths of the parent and all of its ancestors. getExtendedPath uses them to
        // recognise elements that are already mapped.
        String[] mappedPathes = toStringArray(path);

        // from path search first parent-node with an extendable query
        AbstractTemplateNode userObject = null;
        while (path != null) {
            DefaultMutableTreeNode current = (DefaultMutableTreeNode) path.getLastPathComponent();
            // The root holds the TemplateNode, which has no query: reaching it, or a node without
            // a user object, means nothing can be extended.
            if (!(current.getUserObject() instanceof AbstractTemplateNode)) {
                return;
            }
            userObject = (AbstractTemplateNode) current.getUserObject();
            // query extendable if it has no slash ("/") in it
            if (userObject.getQuery() != null && userObject.getQuery().indexOf("/") < 0) {
                break;
            }
            path = path.getParentPath();
        }

        // build annotated tree with mapped pathes
        DefaultMutableTreeNode querySchemaNode = HierarchyTree.setupHierarchicalTree(userObject.getNodeType().getName(), userObject.getNodeType(), null, types, false, true);

        // view choose dialog
        TreeNodeChooserDialog chooser = new TreeNodeChooserDialog(null, true, querySchemaNode);
        chooser.setCellRenderer(new MappedSchemaNodeRenderer(mappedPathes));
        chooser.setVisible(true);
        if (chooser.getReturnStatus() == TreeNodeChooserDialog.RET_OK) {
            DefaultMutableTreeNode selected = chooser.getSelectedNode();

            // The field changes only on OK, and the document listener then re-checks the OK
            // button.
            typeTextField.setText(getExtendedPath(querySchemaNode, selected, mappedPathes));
        }
    }

    /**
     * Follows the branch from the schema root down to the selected node, joining the node names
     * into a "/"-separated path. A path equal to a mapped one restarts the result as
     * "name[ancestor()]"; otherwise "/name" is appended. If the selected node is not below the
     * root, the walk ends and returns what it built.
     */
    protected String getExtendedPath(DefaultMutableTreeNode schema, DefaultMutableTreeNode selected, String[] mappedPathes) {

        StringBuffer result = new StringBuffer();
        StringBuffer path = new StringBuffer();

        // Walks down from the root along the branch leading to the selected node; if the selected
        // node is not below the root the walk stops there and returns what it built.
        while (schema != null) {
            if (path.length() > 0) {
                path.append("/");
            }
            path.append(schema.toString());

            // check againt mappedPathes
            boolean isMapped = false;
            for (int i = 0; i < mappedPathes.length; i++) {
                if (path.toString().equals(mappedPathes[i])) {
                    isMapped = true;
                    break;
                }
            }

            // Example: branch a:T, a:p, a:q with "a:T" mapped gives "a:T[ancestor()]", then
            // "a:T[ancestor()]/a:p", then "a:T[ancestor()]/a:p/a:q". With nothing mapped the
            // result is "/a:T/a:p/a:q", with a leading slash.
            if (isMapped) {
                result = new StringBuffer(schema.toString());
                result.append("[ancestor()]");
            } else {
                result.append("/" + schema.toString());
            }

            if (schema == selected) {
                return result.toString();
            }
            // proceed
            DefaultMutableTreeNode next = null;
            // Descends into the one child whose subtree holds the selection. isNodeDescendant is
            // also true when the child is the selected node itself.
            for (int i = 0; i < schema.getChildCount(); i++) {
                DefaultMutableTreeNode child = (DefaultMutableTreeNode) schema.getChildAt(i);
                if (child.isNodeDescendant(selected)) {
                    next = child;
                    break;
                }
            }
            schema = next;
        }
        return result.toString();
    }

    /**
     * Opens a query chooser listing the templates and copies the chosen path into the path field.
     */
    private void selectTemplate(ActionEvent evt) {
        QueryResultChooserDialog chooser = null;
        try {
            // A JCR XPath query selecting all nodes of type nodes:template. Any exception while
            // building the chooser is printed, and the path field stays unchanged.
            chooser = new QueryResultChooserDialog(new JFrame(), true, server, "//element(*,nodes:template)");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        chooser.setVisible(true);
        // Only a result of 0 copies the chosen path into the field.
        if (chooser.getResult() == 0) {
            pathTextField.setText(chooser.getPath());
        }
    }

    private void selectNewType(ActionEvent evt) {//GEN-FIRST:event_selectNewType
        if (newTypeChooser == null) {
            newTypeChooser = new TypeChooserDialog(null, true, server, new QName("http://offset.nodes.com/data/1.0", ""));
        }
        newTypeChooser.setVisible(true);
        if (newTypeChooser.getReturnStatus() == TypeChooserDialog.RET_OK) {
            // The chosen type's QName is written in prefixed form through the namespace registry.
            typeTextField.setText(namespaces.toPrefixName(newTypeChooser.getDefinition().getName()));
            validateOkButton();
        }
    }//GEN-LAST:event_selectNewType

    @Override
    public void setPanel(TreeNodeUserObject userObject) {
        // The stored object is replaced even when it is not a TemplateReferenceNode. In that case
        // getTemplateReference starts without uuids, and the fields keep their previous text.
        this.userObject = userObject;
        if (userObject != null && userObject instanceof TemplateReferenceNode) {
            setTemplateReference((TemplateReferenceNode) userObject);
        } else {
            return;
        }
    }

    @Override
    public TreeNodeUserObject getUserObject() {
        // Each call builds a new node and looks up its node type again.
        return getTemplateReference();
    }

    public void setContainer(TreeNodePanelContainer container) {
        this.container = container;
    }
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JButton extendButton;
    private ButtonGroup folderNameButtonGroup;
    private JButton newButton;
    private JButton pathButton;
    private JLabel pathLabel;
    private JTextField pathTextField;
    private JLabel typeLabel;
    private JTextField typeTextField;
    // End of variables declaration//GEN-END:variables
}
