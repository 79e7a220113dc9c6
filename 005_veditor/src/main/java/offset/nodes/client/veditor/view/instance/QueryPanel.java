/*
 * Swing panel that shows one SimpleQuery in editable fields and builds a new SimpleQuery from
 * those fields when asked. The constructor stores the server, the primary node type, the query and
 * the secondary flag first; initComponents then creates the widgets and init copies the query into
 * them, so both steps rely on that state. The reference radio buttons run enableReferenceProperty.
 * Opening the reference property combo runs fillReferenceProperties, which gets node types through
 * getTypes; getTypes loads them from the server once and caches them in types. getQueryParameters
 * reads the fields back. For a primary query it copies the reference part unchanged from the
 * original query.
 */
package offset.nodes.client.veditor.view.instance;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayInputStream;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

/**
 * Edits a query of the form path/element(*,type): its path, its node type and, for a secondary
 * query, the reference that ties its result to the primary node.
 */
public class QueryPanel extends JPanel {

    /**
     * Used by getTypes for the schema request and passed to both chooser dialogs.
     */
    Server server;
    /** Type of the primary node; a from-this reference property belongs to it. */
    String nodeType;
    /**
     * The original query. init reads it, and getQueryParameters reads it again for the reference
     * of a primary query.
     */
    SimpleQuery query;
    /**
     * Decides whether the reference panel is shown and whether the reference controls are read
     * back.
     */
    boolean secondary;
    /** Loaded from the server on first use, see getTypes. */
    NodeTypes types = null;

    /**
     * Creates the panel for the given query.
     * @param server the server for the node, type and schema choosers
     * @param nodeType the type of the primary node
     * @param query the query to edit; it is left unchanged
     * @param secondary true for a secondary query, which also has a reference
     */
    public QueryPanel(Server server, String nodeType, SimpleQuery query, boolean secondary) {
        // These fields must be set before init runs, because init reads query, secondary and
        // nodeType.
        this.server = server;
        this.nodeType = nodeType;
        this.query = query;
        this.secondary = secondary;
        // initComponents must come before init. init sets text and selection on widgets created
        // there, and in the other order it would fail with a NullPointerException.
        initComponents();
        init();
    }

    /**
     * Fills the fields from the query. A primary query without a type gets the primary node type.
     */
    protected void init() {
        // A null path leaves the field empty.
        if (query.getPath() != null) {
            pathTextField.setText(query.getPath());
        }
        // An empty type counts as no type. Example: with type "" and a primary node type
        // "data:book", a primary query shows "data:book", while a secondary query shows an empty
        // field.
        if (query.getNodeType() != null && query.getNodeType().length() > 0) {
            nodeTypeTextField.setText(query.getNodeType());
        } else if (!secondary) {
            nodeTypeTextField.setText(nodeType);
        }
        // The radio state below is still set for a primary query, but getQueryParameters ignores
        // it in that case.
        referencePanel.setVisible(secondary);
        // Any direction value other than the two constants selects "none". setSelected fires no
        // action event, so the direction listener does not run here; this is why
        // enableReferenceProperty is called at the end.
        switch (query.getReferenceDirection()) {
            case SimpleQuery.REFERENCE_TO_THIS:
                toThisRadio.setSelected(true);
                break;
            case SimpleQuery.REFERENCE_FROM_THIS:
                fromThisRadio.setSelected(true);
                break;
            default:
                noneRadio.setSelected(true);
        }
        // The combo is editable, so the stored name is taken as the selected item even though the
        // list has no items until the popup first opens.
        if (query.getReferenceProperty() != null) {
            referencePropertyCombo.setSelectedItem(query.getReferenceProperty());
        }
        enableReferenceProperty();
    }

    /**
     * Returns a new query with the edited values. A primary query keeps the reference of the
     * original query.
     */
    public SimpleQuery getQueryParameters() {
        // A fresh object is built, so the query passed to the constructor is never changed.
        SimpleQuery result = new SimpleQuery();
        result.setPath(pathTextField.getText());
        result.setNodeType(nodeTypeTextField.getText());
        // A primary query ignores the reference controls and returns the reference of the original
        // query.
        if (!secondary) {
            result.setReferenceDirection(query.getReferenceDirection());
            result.setReferenceProperty(query.getReferenceProperty());
            return result;
        }
        result.setReferenceDirection(getReferenceDirection());
        // When the direction is none, no reference property is set on the result, even if the
        // combo still holds text.
        if (getReferenceDirection() != SimpleQuery.REFERENCE_NONE) {
            // This reads the combo's editor rather than the selected item, so text typed but not
            // yet committed with Enter is still used.
            result.setReferenceProperty((String) referencePropertyCombo.getEditor().getItem());
        }
        return result;
    }

    /**
     * Maps the radio buttons to a SimpleQuery constant, checking "to this" first. If no button is
     * selected, the result is REFERENCE_NONE.
     */
    protected int getReferenceDirection() {
        if (toThisRadio.isSelected()) {
            return SimpleQuery.REFERENCE_TO_THIS;
        }
        if (fromThisRadio.isSelected()) {
            return SimpleQuery.REFERENCE_FROM_THIS;
        }
        return SimpleQuery.REFERENCE_NONE;
    }

    protected void enableReferenceProperty() {
        // The label and combo are enabled only while a direction other than none is selected.
        boolean enable = getReferenceDirection() != SimpleQuery.REFERENCE_NONE;
        referencePropertyLabel.setEnabled(enable);
        referencePropertyCombo.setEnabled(enable);
    }

    /**
     * Returns the node types, read from the server's schemas on the first call.
     */
    protected NodeTypes getTypes() throws Exception {
        // The first call sends a GetSchemas request. If the request or the parsing throws, types
        // stays null and the next call tries again.
        if (types == null) {
            GetSchemas.Response response = (GetSchemas.Response) server.sendRequest(new GetSchemas.Request());
            // The schema XML string is turned into bytes with the platform default charset, then
            // parsed into node type definitions.
            NodeTypeDefinition[] definitions = NodeTypeReader.read(new ByteArrayInputStream(response.getSchemaXml().getBytes()));
            types = new NodeTypes(definitions);
        }
        return types;
    }

    /**
     * Offers the properties of the type that holds the reference: the query's type for a
     * reference to the primary node, the primary node type for a reference from it.
     */
    protected void fillReferenceProperties() {
        // The typed value is saved here because removeAllItems clears the selection. It is
        // restored at the end, so the text survives a refill.
        Object edited = referencePropertyCombo.getEditor().getItem();
        referencePropertyCombo.removeAllItems();
        // A from-this reference lives on the primary node, so nodeType is used. Otherwise the
        // reference is on the query's result nodes, so the current text of the type field is used,
        // even if not yet confirmed.
        String typeName = getReferenceDirection() == SimpleQuery.REFERENCE_FROM_THIS ? nodeType : nodeTypeTextField.getText();
        try {
            SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
            // The prefixed name becomes a QName string and then a QName. An unknown type gives
            // null and leaves the list empty.
            NodeTypeDefinition definition = getTypes().get(QName.valueOf(namespaces.toQNameString(typeName)));
            if (definition != null) {
                for (PropertyDefinition property : definition.getPropertyDefinitions()) {
                    referencePropertyCombo.addItem(namespaces.toPrefixName(property.getName()));
                }
            }
        } catch (Exception ex) {
            // On failure the error is logged, the list stays empty and the edited value is still
            // restored below.
            Logger.getLogger(QueryPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
        referencePropertyCombo.setSelectedItem(edited);
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {
        referenceButtonGroup = new ButtonGroup();
        pathLabel = new JLabel();
        pathTextField = new JTextField();
        pathButton = new JButton();
        nodeTypeLabel = new JLabel();
        nodeTypeTextField = new JTextField();
        nodeTypeButton = new JButton();
        referencePanel = new JPanel();
        toThisRadio = new JRadioButton();
        fromThisRadio = new JRadioButton();
        noneRadio = new JRadioButton();
        referencePropertyLabel = new JLabel();
        referencePropertyCombo = new JComboBox<String>();

        // All labels are read from the editor resource bundle by key.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/veditor/view/resources/EditorBundle");
        pathLabel.setText(bundle.getString("query.path"));
        pathButton.setText("...");
        pathButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectPath(evt);
            }
        });

        nodeTypeLabel.setText(bundle.getString("query.nodeType"));
        nodeTypeButton.setText("...");
        nodeTypeButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                selectNodeType(evt);
            }
        });

        referencePanel.setBorder(BorderFactory.createTitledBorder(bundle.getString("query.reference")));
        // One listener is shared by the three radios; any change of direction re-evaluates the
        // enabled state.
        ActionListener directionListener = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                enableReferenceProperty();
            }
        };
        // The button group makes the three directions mutually exclusive.
        referenceButtonGroup.add(toThisRadio);
        toThisRadio.setText(bundle.getString("query.toThis"));
        toThisRadio.addActionListener(directionListener);
        referenceButtonGroup.add(fromThisRadio);
        fromThisRadio.setText(bundle.getString("query.fromThis"));
        fromThisRadio.addActionListener(directionListener);
        referenceButtonGroup.add(noneRadio);
        noneRadio.setText(bundle.getString("query.none"));
        noneRadio.addActionListener(directionListener);

        referencePropertyLabel.setText(bundle.getString("query.referenceProperty"));
        // Editable, so a property name that the type does not declare can still be typed.
        referencePropertyCombo.setEditable(true);
        // The choices depend on the direction and the type, so they are read when the list opens.
        referencePropertyCombo.addPopupMenuListener(new PopupMenuListener() {
            // This fires before the list appears, so the items are rebuilt each time from the
            // current direction and type.
            public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
                fillReferenceProperties();
            }

            public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
            }

            public void popupMenuCanceled(PopupMenuEvent e) {
            }
        });

        // Reference panel: the three radios are stacked, with the label and the combo on one row
        // below them.
        GroupLayout referencePanelLayout = new GroupLayout(referencePanel);
        referencePanel.setLayout(referencePanelLayout);
        referencePanelLayout.setHorizontalGroup(
            referencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(referencePanelLayout.createSequentialGroup()
                .addContainerGap()
                .addGroup(referencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addComponent(toThisRadio)
                    .addComponent(fromThisRadio)
                    .addComponent(noneRadio)
                    .addGroup(referencePanelLayout.createSequentialGroup()
                        .addComponent(referencePropertyLabel)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(referencePropertyCombo, 0, 250, Short.MAX_VALUE)))
                .addContainerGap())
        );
        referencePanelLayout.setVerticalGroup(
            referencePanelLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(referencePanelLayout.createSequentialGroup()
                .addComponent(toThisRadio)
                .addComponent(fromThisRadio)
                .addComponent(noneRadio)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(referencePanelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(referencePropertyLabel)
                    .addComponent(referencePropertyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addContainerGap())
        );

        // Outer layout: a column of labels, a column of fields and a column of "..." buttons, with
        // the reference panel spanning the full width underneath.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pathLabel)
                            .addComponent(nodeTypeLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pathTextField, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE)
                            .addComponent(nodeTypeTextField, GroupLayout.DEFAULT_SIZE, 280, Short.MAX_VALUE))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                            .addComponent(pathButton)
                            .addComponent(nodeTypeButton)))
                    .addComponent(referencePanel, GroupLayout.DEFAULT_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(pathLabel)
                    .addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(pathButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(nodeTypeLabel)
                    .addComponent(nodeTypeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(nodeTypeButton))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(referencePanel, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }

    /**
     * Chooses the path in the repository tree, starting at the current path.
     */
    private void selectPath(ActionEvent evt) {
        try {
            // The modal chooser opens at the path currently in the field and blocks until it is
            // closed.
            NodeChooserDialog dialog = new NodeChooserDialog(new JFrame(), true, server, pathTextField.getText(), "*");
            dialog.setVisible(true);
            // The field changes only when the chooser returns OK; cancelling keeps the typed path.
            if (dialog.getReturnStatus() == NodeChooserDialog.RET_OK) {
                pathTextField.setText(dialog.getPath());
            }
        } catch (Exception ex) {
            // Chooser errors are only logged, and the path field keeps its value.
            Logger.getLogger(QueryPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Chooses the node type from the server's schemas, starting at the current type.
     */
    private void selectNodeType(ActionEvent evt) {
        // Modal, so setVisible below blocks until the user closes the chooser.
        TypeChooserDialog dialog = new TypeChooserDialog(new JFrame(), true, server);
        dialog.setSelectedType(nodeTypeTextField.getText());
        dialog.setVisible(true);
        // Only OK replaces the type text.
        if (dialog.getReturnStatus() == SimpleDialog.OK) {
            nodeTypeTextField.setText(dialog.getSelectedType());
        }
    }

    /**
     * These widgets are all created in initComponents, which the constructor calls before anything
     * reads them.
     */
    private ButtonGroup referenceButtonGroup;
    private JLabel pathLabel;
    private JTextField pathTextField;
    private JButton pathButton;
    private JLabel nodeTypeLabel;
    private JTextField nodeTypeTextField;
    private JButton nodeTypeButton;
    private JPanel referencePanel;
    private JRadioButton toThisRadio;
    private JRadioButton fromThisRadio;
    private JRadioButton noneRadio;
    private JLabel referencePropertyLabel;
    private JComboBox<String> referencePropertyCombo;
}
