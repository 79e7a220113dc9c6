/*
 * Collects the settings of a data hyperlink: a node type, then either a template page UUID or a
 * workflow transition, a name property, a reference kind and a select-node flag. The constructor
 * only builds the widgets, and init must run before anything else because it sets the editor, node
 * types, container and server that the other methods use. init asks a VirtualHyperlinkModel for
 * workflow transitions to choose which card to show. It then fills the fields from a hyperlink
 * found at the caret, or else defaults the node type from the enclosing node. The button handlers
 * open chooser dialogs and write their results back into text fields, enabling the dependent
 * controls, and getResult reads all widgets back into a DataHyperlinkInfo.
 */
package offset.nodes.client.veditor.view.hyperlink;

import java.awt.CardLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.text.Element;
import javax.swing.tree.DefaultMutableTreeNode;

import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.model.messages.GetUUIDForPath;
import offset.nodes.client.editor.view.hyperlink.DataHyperlinkInfo;
import offset.nodes.client.model.HierarchyTree;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.PanelContainer;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.veditor.model.VirtualHyperlinkModel;
import offset.nodes.client.veditor.view.SelectSchemaDialog;
import offset.nodes.client.view.SchemaNodeRenderer;
import offset.nodes.client.view.TreeNodeChooserDialog;
import offset.nodes.client.virtual.model.jcr.QName;

/**
 * Panel for setting or changing data hyperlink.
 * 
 */
public class DataHyperlinkPanel extends JPanel {

    /** Editor instance wich called the dialog */
    Editor editor = null;

    /** Structure tree of the editor */
    JTree structure = null;

    /** Holds namespaces and node type definitions */
    NodeTypes types = null;

    /** Registry for default namespace prefixes */
    SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry
                                                               .getInstance();

    /** PanelContainer holding this panel */
    PanelContainer container = null;

    /** Instance of ServerModel for communicating with the server */
    Server server = null;

    /** Holds all workflow transitions for the current contenty type */
    String[] workflowTransitions;

    /** Type of schema chosen */
    int schemaType = 1;

    public static final int INDEX_SIMPLE = 0;
    public static final int INDEX_TO_THIS = 1;
    public static final int INDEX_FROM_THIS = 2;

    /**
     * Names under which the two selector panels are registered in selectorPanel's CardLayout. init
     * shows the template page card when there are no workflow transitions and the transition card
     * otherwise.
     */
    protected static final String CARD_TEMPLATE_PAGE = "templatePageSelector";
    protected static final String CARD_TRANSITION = "transitionSelector";

    /**
     * Either "virtual" or "workflow". init sets it from whether transitions exist, and getResult
     * copies it into the result unchanged.
     */
    String contentType = "virtual";

    /** Creates new form DataHyperlinkPanel */
    public DataHyperlinkPanel() {
        // Only creates and lays out the widgets; no data is loaded until init is called.
        initComponents();
    }
    
    /**
     * Builds a fresh model over the editor's browser pane on every call, so it depends on editor
     * having been set by init.
     */
    protected VirtualHyperlinkModel getVirtualModel(){
        return new VirtualHyperlinkModel(
                new DocumentContext(editor.getBrowserPane()), editor);
    }

    /**
     * Initializes the paene for setting a data hyperlink.
     * 
     * @param editor Instance of the editor
     * @param types Definitions of node types and namespaces
     * @param container Container holding the panel
     * @param serverAddress Address of the server to upload to
     * @throws Exception 
     */
    public void init(Editor editor, NodeTypes types, PanelContainer container,
                     URL serverAddress) throws Exception {
        this.editor = editor;
        this.structure = editor.getStructureTree();
        this.types = types;
        this.container = container;
        // Kept for selectTemplatePage, which uses it both for the query dialog and for turning the
        // chosen path into a UUID.
        server = new ServerModel(serverAddress);
        // A null array marks virtual content and shows the template page card; any array, even an
        // empty one, marks workflow content and shows the transition card.
        workflowTransitions = getVirtualModel().getWorkflowTransitions();
        if (workflowTransitions == null) {
            ((CardLayout) selectorPanel.getLayout())
                                                    .show(selectorPanel,
                                                          CARD_TEMPLATE_PAGE);
            contentType = "virtual";
        } else {
            ((CardLayout) selectorPanel.getLayout())
                                                    .show(selectorPanel,
                                                          CARD_TRANSITION);
            contentType = "workflow";
        }
        // Looks at the paragraph at the selection start for an existing data hyperlink to edit.
        DataHyperlinkInfo dataHyperlink = getDataHyperlink(editor);
        if (dataHyperlink != null) {
            nodeTypeTextfield.setText(dataHyperlink.getNodeTypePrefixName());
            // The branch follows the content type found above, not anything stored in the existing
            // hyperlink, so a hyperlink saved under the other kind loses that part of its settings
            // here.
            if (contentType.equals("virtual")) {
                templatePageTextfield.setText(dataHyperlink
                                                           .getVirtualPageTemplateUUID());
                ((CardLayout) selectorPanel.getLayout())
                                                        .show(selectorPanel,
                                                              CARD_TEMPLATE_PAGE);
            } else {
                ((DefaultComboBoxModel) transitionsCombo.getModel())
                                                                    .addElement("");
                // The blank first entry stands for "no transition". Because a non-editable combo
                // box ignores items that are not in its list, a stored transition that is no
                // longer offered leaves that blank entry selected.
                for (String transition : workflowTransitions) {
                    ((DefaultComboBoxModel) transitionsCombo.getModel())
                                                                        .addElement(transition);
                }
                transitionsCombo.setSelectedItem(dataHyperlink
                                                              .getWorkflowTransition());
                ((CardLayout) selectorPanel.getLayout())
                                                        .show(selectorPanel,
                                                              CARD_TRANSITION);
            }
            namePropertyTextfield
                                  .setText(dataHyperlink.getNameProperty());
            // Codes 1, 2 and 3 mean subnode, to-this and from-this, the same mapping getResult
            // writes. Any other code keeps the default set in initComponents, where to-this is
            // preselected.
            switch (dataHyperlink.getReferenceType()) {
                case 1: {
                    subnodeRadio.setSelected(true);
                    break;
                }
                case 2: {
                    toThisRadio.setSelected(true);
                    break;
                }
                case 3: {
                    fromThisRadio.setSelected(true);
                    break;
                }
            }
            if (dataHyperlink.isSelectNode()) {
                selectNodeCheckBox.setSelected(true);
            } else {
                selectNodeCheckBox.setSelected(false);
            }
        } else {
            // For a new hyperlink, the node type is prefilled from the node that encloses the
            // caret. A null result leaves the field empty.
            String nodeTypeName = getParentNodeType(editor);
            if (nodeTypeName != null) {
                nodeTypeTextfield.setText(nodeTypeName);
            }
            selectNodeCheckBox.setSelected(false);
            // The transition list is only filled for workflow content; for virtual content the
            // template page field simply stays empty.
            if (workflowTransitions != null) {
                ((DefaultComboBoxModel) transitionsCombo.getModel())
                                                                    .addElement("");
                for (String transition : workflowTransitions) {
                    ((DefaultComboBoxModel) transitionsCombo.getModel())
                                                                        .addElement(transition);
                }
                transitionsCombo.setSelectedIndex(0);
            }
        }
        // A non-empty node type from either branch unlocks the template page and name property
        // controls and sets schemaType to 2, the same state selectSchema reaches after OK.
        if ((nodeTypeTextfield.getText() != null)
                && (nodeTypeTextfield.getText().length() > 0)) {
            enableTemplatePage(true);
            enableNameProperty(true);
            schemaType = 2;
        }
        // Runs last so the container's OK button reflects the name property field after it has
        // been filled.
        enableOkButton();
    }

    /**
     * Returns the <code>DataHyperlinkInfo</code> object filled with the
     * configuration data for this data hyperlink.
     * 
     * @return <code>DataHyperlinkInfo</code> Data hyperlink meta data
     */
    public DataHyperlinkInfo getResult() {
        // Mirrors init. workflowTransitions decides whether the template page UUID or the selected
        // transition is stored, and the field that does not apply is not set.
        DataHyperlinkInfo result = new DataHyperlinkInfo();
        result.setContentType(contentType);
        result.setNodeTypePrefixName(nodeTypeTextfield.getText());
        if (workflowTransitions == null) {
            result.setVirtualPageTemplateUUID(templatePageTextfield.getText());
        } else {
            // This is null if the combo box has no items, and the blank string when the "no
            // transition" entry is selected.
            result.setWorkflowTransition((String)transitionsCombo.getSelectedItem());
        }
        result.setNameProperty(namePropertyTextfield.getText());
        // The reference type is written as 2 for to-this and 3 for from-this; every other radio
        // state, including subnode, gives 1.
        if (toThisRadio.isSelected()) {
            result.setReferenceType(2);
        } else if (fromThisRadio.isSelected()) {
            result.setReferenceType(3);
        } else {
            // the default type is subnode
            result.setReferenceType(1);
        }
        if (selectNodeCheckBox.isSelected()) {
            result.setSelectNode(true);
        } else {
            result.setSelectNode(false);
        }
        return result;
    }

    /**
     * Returns the node type of the parent node or <code>null</code> if the
     * nodeType can't be detected.
     * 
     * @param editor Instance of the editor to get the currently selected
     * node.
     * @return <code>String</code> Type of the parent node.
     * or <code>null</code>
     */
    protected String getParentNodeType(Editor editor) {
            // Uses the same lookup as getDataHyperlink: the paragraph element at the selection
            // start, then its first child if it has children, handed to the model. For example, a
            // paragraph holding a span asks about the span rather than the paragraph.
            VirtualHyperlinkModel model = new VirtualHyperlinkModel(
                    new DocumentContext(editor.getBrowserPane()),
                    editor);
            int pos = editor.getBrowserPane().getSelectionStart();
            Element e = model.getDocument().getParagraphElement(pos);
            if ((e != null) && (e.getElementCount() > 0)) {
                e = e.getElement(0);
            }
            return model.getParentNodeType(e);
    }

    /**
     * Checks the chosen node for existing data hyperlink and returns
     * the meta data.
     * @param editor Editor on the XHTML document.
     * @return Meta data from the hyperlink or null if no hyperlink exists.
     */
    protected DataHyperlinkInfo getDataHyperlink(Editor editor)
                                                               throws UnsupportedEncodingException {
        // Returns whatever the model reports for that element, so the result is null when no
        // hyperlink is found there.
        VirtualHyperlinkModel model = getVirtualModel();
        int pos = editor.getBrowserPane().getSelectionStart();
        Element e = model.getDocument().getParagraphElement(pos);
        if ((e != null) && (e.getElementCount() > 0)) {
            e = e.getElement(0);
        }
        DataHyperlinkInfo result = model.getDataHyperlinkInfo(e);
        return result;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     * WARNING: Do NOT modify this code. The content of this method is
     * always regenerated by the Form Editor.
     */
    // <editor-fold defaultstate="collapsed" desc=" Generated Code ">//GEN-BEGIN:initComponents
    private void initComponents() {
        // This is generated form code. What matters for behaviour is the listeners and the initial
        // enabled and selected states; the gaps and sizes only affect placement.
        referenceButtonGroup = new ButtonGroup();
        nodeTypeLabel = new JLabel();
        namePropertyLabel = new JLabel();
        nodeTypeTextfield = new JTextField();
        namePropertyTextfield = new JTextField();
        nodeTypeButton = new JButton();
        namePropertyButton = new JButton();
        jPanel1 = new JPanel();
        selectNodeCheckBox = new JCheckBox();
        toThisRadio = new JRadioButton();
        fromThisRadio = new JRadioButton();
        subnodeRadio = new JRadioButton();
        selectorPanel = new JPanel();
        templatePageSelectorPanel = new JPanel();
        templatePageLabel = new JLabel();
        templatePageButton = new JButton();
        templatePageTextfield = new JTextField();
        transitionSelectorPanel = new JPanel();
        transitionsCombo = new JComboBox<String>();
        transitionLabel = new JLabel();

        // All label texts come from this bundle, so a missing key would make getString fail while
        // the panel is being constructed.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        nodeTypeLabel.setText(bundle.getString("Hyperlink.Data.nodeType"));

        namePropertyLabel.setText(bundle.getString("Hyperlink.Data.nameProperty"));
        // The name property controls start disabled and are only enabled by init or selectSchema
        // once a node type is known.
        namePropertyLabel.setEnabled(false);

        namePropertyTextfield.setEnabled(false);

        nodeTypeButton.setText("...");
        // Opens the schema dialog through selectSchema, which fills the node type field.
        nodeTypeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectSchema(evt);
            }
        });

        namePropertyButton.setText("...");
        namePropertyButton.setEnabled(false);
        namePropertyButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                setNameProperty(evt);
            }
        });

        jPanel1.setBorder(BorderFactory.createTitledBorder(bundle.getString("Hyperlink.reference")));

        selectNodeCheckBox.setText(bundle.getString("hyperlink.selectNode"));
        selectNodeCheckBox.setMargin(new Insets(2, 0, 2, 2));

        // Placing all three radios in one group keeps exactly one reference kind selected. To-this
        // is the preselected default.
        referenceButtonGroup.add(toThisRadio);
        toThisRadio.setSelected(true);
        toThisRadio.setText(bundle.getString("Hyperlink.toThis"));
        toThisRadio.setMargin(new Insets(2, 0, 2, 0));
        toThisRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                toThisSelected(evt);
            }
        });

        referenceButtonGroup.add(fromThisRadio);
        fromThisRadio.setText(bundle.getString("Hyperlink.fromThis"));
        fromThisRadio.setMargin(new Insets(2, 0, 2, 0));
        fromThisRadio.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                fromThisSelected(evt);
            }
        });

        // Unlike the other two radios, this one has no listener, so choosing it keeps the
        // select-node checkbox in whatever enabled state it already had.
        referenceButtonGroup.add(subnodeRadio);
        subnodeRadio.setText(bundle.getString("Hyperlink.subnode"));
        subnodeRadio.setMargin(new Insets(2, 0, 2, 0));

        GroupLayout jPanel1Layout = new GroupLayout(jPanel1);
        jPanel1.setLayout(jPanel1Layout);
        jPanel1Layout.setHorizontalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addGap(109, 109, 109)
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(subnodeRadio)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(toThisRadio)
                        .addGap(232, 232, 232)
                        .addComponent(selectNodeCheckBox))
                    .addComponent(fromThisRadio))
                .addGap(19, 19, 19)));
        jPanel1Layout.setVerticalGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(jPanel1Layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(jPanel1Layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(jPanel1Layout.createSequentialGroup()
                        .addComponent(toThisRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(fromThisRadio)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(subnodeRadio))
                    .addComponent(selectNodeCheckBox))
                .addContainerGap(20, Short.MAX_VALUE)));

        // A CardLayout shows only one of the two selector panels at a time, switched by the CARD_
        // names.
        selectorPanel.setLayout(new CardLayout());

        templatePageLabel.setText(bundle.getString("Hyperlink.Data.templatePage"));
        templatePageLabel.setEnabled(false);

        templatePageButton.setText("...");
        // The template page button and field start disabled for the same reason as the name
        // property controls: a node type must be chosen first.
        templatePageButton.setEnabled(false);
        templatePageButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectTemplatePage(evt);
            }
        });

        templatePageTextfield.setEnabled(false);

        GroupLayout templatePageSelectorPanelLayout = new GroupLayout(templatePageSelectorPanel);
        templatePageSelectorPanel.setLayout(templatePageSelectorPanelLayout);
        templatePageSelectorPanelLayout.setHorizontalGroup(templatePageSelectorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(templatePageSelectorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(templatePageLabel)
                .addGap(41, 41, 41)
                .addComponent(templatePageTextfield, GroupLayout.DEFAULT_SIZE, 335, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(templatePageButton)
                .addGap(24, 24, 24))
        );
        templatePageSelectorPanelLayout.setVerticalGroup(templatePageSelectorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(templatePageSelectorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(templatePageSelectorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(templatePageLabel)
                    .addComponent(templatePageButton)
                    .addComponent(templatePageTextfield, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // The first card added is shown by default until init switches cards.
        selectorPanel.add(templatePageSelectorPanel, CARD_TEMPLATE_PAGE);

        // This starts as an empty model, which init fills with a blank entry followed by the
        // transitions.
        transitionsCombo.setModel(new DefaultComboBoxModel<String>());

        transitionLabel.setText(bundle.getString("Hyperlink.Data.transitionsLable"));

        GroupLayout transitionSelectorPanelLayout = new GroupLayout(transitionSelectorPanel);
        transitionSelectorPanel.setLayout(transitionSelectorPanelLayout);
        transitionSelectorPanelLayout.setHorizontalGroup(
            transitionSelectorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transitionSelectorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addComponent(transitionLabel)
                .addGap(66, 66, 66)
                .addComponent(transitionsCombo, GroupLayout.PREFERRED_SIZE, 206, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(205, Short.MAX_VALUE))
        );
        transitionSelectorPanelLayout.setVerticalGroup(
            transitionSelectorPanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(transitionSelectorPanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(transitionSelectorPanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(transitionsCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(transitionLabel))
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );

        // This registers the workflow card that init shows when transitions exist.
        selectorPanel.add(transitionSelectorPanel, CARD_TRANSITION);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addComponent(nodeTypeLabel)
                .addGap(63, 63, 63)
                .addComponent(nodeTypeTextfield, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(nodeTypeButton)
                .addGap(24, 24, 24))
            .addComponent(selectorPanel, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 538, Short.MAX_VALUE)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(jPanel1, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(namePropertyLabel)
                        .addGap(41, 41, 41)
                        .addComponent(namePropertyTextfield, GroupLayout.DEFAULT_SIZE, 334, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(namePropertyButton)))
                .addGap(24, 24, 24))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(26, 26, 26)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nodeTypeButton)
                    .addComponent(nodeTypeTextfield, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nodeTypeLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(selectorPanel, GroupLayout.PREFERRED_SIZE, 37, GroupLayout.PREFERRED_SIZE)
                .addGap(18, 18, 18)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(namePropertyLabel)
                    .addComponent(namePropertyTextfield, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(namePropertyButton))
                .addGap(37, 37, 37)
                .addComponent(jPanel1, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(44, Short.MAX_VALUE))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * Assumes a row is selected in the structure tree and that its user object is a text Element;
     * the dialog is preset from that element's n-data attribute when one is defined.
     */
    private void selectSchema(ActionEvent evt) {// GEN-FIRST:event_selectSchema
        DefaultMutableTreeNode structureNode = 
                (DefaultMutableTreeNode)structure.getSelectionPath().getLastPathComponent();
        Element element = (Element)structureNode.getUserObject();
        SelectSchemaDialog dialog = new SelectSchemaDialog(structure, types, 
                2);
        if (element.getAttributes().isDefined("n-data")) {
            dialog.setSchemaName(
                    (String)element.getAttributes().getAttribute("n-data"));
        }
        dialog.show();
        // The node type field and the dependent controls are only updated on OK. Cancelling leaves
        // the earlier node type in place.
        if (dialog.getReturnStatus() == SelectSchemaDialog.RET_OK) {
            nodeTypeTextfield.setText(dialog.getSchemaName());
            enableTemplatePage(true);
            enableNameProperty(true);
            schemaType = 2;
        }
    }// GEN-LAST:event_selectSchema

    private void setNameProperty(ActionEvent evt) {// GEN-FIRST:event_setNameProperty
        // The typed node type is reduced to its bare name by getType, turned into a qualified name
        // through the namespace registry, and its definition is looked up in types to root the
        // property tree.
        QName typeName = QName.valueOf(namespaces.toQNameString(
            getType(nodeTypeTextfield.getText())));
        DefaultMutableTreeNode querySchemaNode =
                            HierarchyTree.setupHierarchicalTree(QName.ANY_NAME,
                                                                types.get(typeName),
                                                                null,
                                                                types,
                                                                true,
                                                                true);
        TreeNodeChooserDialog chooser = new TreeNodeChooserDialog(null, true,
                querySchemaNode);
        chooser.setCellRenderer(new SchemaNodeRenderer());
        chooser.setVisible(true);
        // The chosen tree node's toString text becomes the name property, and the OK button state
        // is then rechecked.
        if (chooser.getReturnStatus() == TreeNodeChooserDialog.RET_OK) {
            DefaultMutableTreeNode selected = chooser.getSelectedNode();
            namePropertyTextfield.setText(selected.toString());
            enableOkButton();
        }
    }// GEN-LAST:event_setNameProperty

    /**
     * Opens a selection dialog for choosing a node template page
     * fitting the selected content type.
     * @param evt Button click event.
     */
    private void selectTemplatePage(ActionEvent evt) {// GEN-FIRST:event_selectTemplatePage
        // Builds an XPath query for virtual page instances whose nodes:nodeType matches the bare
        // type. For example, the text "/root/nt:person[1]" gives [@nodes:nodeType='nt:person'].
        String filter = "//element(*, nodes:virtualPageInstance)" +
                "[@nodes:nodeType='" + getType(nodeTypeTextfield.getText()) + "']";
        try {
            QueryResultChooserDialog dialog = new QueryResultChooserDialog(
                    null, true, server, filter);
            dialog.setVisible(true);
            if (dialog.getReturnStatus() == QueryResultChooserDialog.RET_OK) {
                // The dialog gives back a path, but the field stores the UUID that the server
                // returns for that path, which is what getResult passes on.
                String path = dialog.getPath();
                GetUUIDForPath.Request request =
                        new GetUUIDForPath.Request();
                request.setPath(path);
                GetUUIDForPath.Response response =
                        (GetUUIDForPath.Response) server.sendRequest(request);
                templatePageTextfield.setText(response.getUuid());
            }
        } catch (Exception e) {
            // Any failure, whether opening the dialog or in the request, is only printed, and the
            // template page field keeps its earlier value.
            e.printStackTrace();
        }
    }//GEN-LAST:event_selectTemplatePage

    private void fromThisSelected(ActionEvent evt) {// GEN-FIRST:event_fromThisSelected
        // Shares the to-this handler. Since selecting from-this unselects to-this in the group,
        // that handler enables the checkbox.
        toThisSelected(evt);
    }// GEN-LAST:event_fromThisSelected

    private void toThisSelected(ActionEvent evt) {// GEN-FIRST:event_toThisSelected
        // Choosing to-this forces select-node off and disables the checkbox. Any other selection
        // that reaches here re-enables it without changing its value.
        if (toThisRadio.isSelected()) {
            selectNodeCheckBox.setEnabled(false);
            selectNodeCheckBox.setSelected(false);
        } else {
            selectNodeCheckBox.setEnabled(true);
        }
    }// GEN-LAST:event_toThisSelected

    protected void enableOkButton() {
        // Only a null text disables OK, so an empty field still enables it.
        if (namePropertyTextfield.getText() != null) {
            container.enableOkButton(true);
        } else {
            container.enableOkButton(false);
        }
    }

    /**
     * Sets state of controls for choosing a name property to enabled or
     * disabled.
     * @param enable true if controls should be enabled false otherwise.
     */
    protected void enableNameProperty(boolean enable) {
        namePropertyButton.setEnabled(enable);
        namePropertyLabel.setEnabled(enable);
        namePropertyTextfield.setEnabled(enable);
    }

    /**
     * Sets state of controls for choosing the template page to enabled or
     * disabled.
     * @param enable true if controls should be enabled false otherwise.
     */
    protected void enableTemplatePage(boolean enable) {
        templatePageButton.setEnabled(enable);
        templatePageLabel.setEnabled(enable);
        templatePageTextfield.setEnabled(enable);
    }

    /**
     * Removes path element from type qualified name if the full path
     * name was choosen in schema selector.
     * @param path Path including type information but maybe including
     * path information, too.
     * @return Type name without parent node path.
     */
    protected String getType(String path) {
        // Keeps the text after the last slash and then removes everything from the first "[" to
        // the last "]". For example, "/a/b/nt:person[2]" becomes "nt:person", and "nt:person" is
        // returned unchanged.
        int index = path.lastIndexOf("/");
        if (index >= 0) {
            path = path.substring(index + 1);
        }
        return path.replaceAll("\\[.*\\]", "");
    }

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup referenceButtonGroup;
    /**
     * This panel holds the three reference radios and the select-node checkbox inside a titled
     * border.
     */
    private JPanel jPanel1;
    /**
     * This is the CardLayout host for the template page and transition selector panels.
     */
    private JPanel selectorPanel;
    private JPanel templatePageSelectorPanel;
    private JLabel transitionLabel;
    private JPanel transitionSelectorPanel;
    private JButton namePropertyButton;
    private JLabel namePropertyLabel;
    private JTextField namePropertyTextfield;
    private JButton nodeTypeButton;
    private JLabel nodeTypeLabel;
    private JTextField nodeTypeTextfield;
    private JComboBox<String> transitionsCombo;
    private JButton templatePageButton;
    private JRadioButton subnodeRadio;
    private JCheckBox selectNodeCheckBox;
    private JTextField templatePageTextfield;
    private JLabel templatePageLabel;
    private JRadioButton toThisRadio;
    private JRadioButton fromThisRadio;
    // End of variables declaration//GEN-END:variables

}
