/*
 * Lets the user pick one node type from a sortable two-column table of local names and namespace
 * prefixes, which a namespace combo box can narrow. The constructors build the widgets, then init
 * fills the combo, binds Enter, double-click and selection changes to the ActivePanelContainer,
 * and loads definitions from NodeTypes. The table model reads the shared definitions array
 * directly, so each reassignment of it is followed by refresh. Selection is read back as a
 * prefixed type name or a NodeTypeDefinition, with row indexes translated between the sorter's
 * view order and the array's model order. Container callbacks do nothing until setContainer has
 * supplied a container.
 */
package offset.nodes.client.chooser.view;

import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.RepositoryException;
import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;

public class TypeChooserPanel extends javax.swing.JPanel {

    /**
     * Source of the definitions; it must be set before init runs, because filling the combo can
     * already trigger selectNamespace, which reads it.
     */
    NodeTypes types;
    /**
     * Rows of the table in model order; starts empty so the model reports zero rows before init
     * loads anything.
     */
    NodeTypeDefinition[] definitions = new NodeTypeDefinition[0];
    static ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
    /**
     * Receives OK requests from Enter, double-click, selection and setSelectedType; while null
     * those actions do nothing.
     */
    ActivePanelContainer container = null;
    private static final KeyStroke ENTER_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    /**
     * Key that ties the Enter keystroke in the input map to the action registered in the action
     * map.
     */
    static final String ENTER_ACTION = "EnterDefaultButton";
    /**
     * Caps the namespace column so the local-name column gets most of the width.
     */
    public static final int COLUMN_NAMESPACE_MAX_WIDTH = 120;

    public TypeChooserPanel(NodeTypes types) {
        // initComponents creates the table and combo that init configures, so it has to come
        // first.
        initComponents();
        this.types = types;
        init(null);
    }

    public TypeChooserPanel(NodeTypes types, QName uriFilter) {
        initComponents();
        this.types = types;
        // A non-null uriFilter preselects its namespace in the combo and loads only matching
        // definitions.
        init(uriFilter);
    }

    public void setContainer(ActivePanelContainer container) {
        this.container = container;
    }

    public String getSelectedType() {
        // With single selection mode this is true exactly when one row is selected; otherwise null
        // is returned.
        if(typesTable.getSelectedRowCount() == 1) {
            // Row index is in view order, but definitions is in model order; the index is
            // converted to model order so a sorted table returns the right definition.
            return SimpleNamespaceRegistry.getInstance().toPrefixName(definitions[typesTable.convertRowIndexToModel(typesTable.getSelectedRow())].getName());
        }
        return null;
    }

    public void setSelectedType(String type) {
        int newSelected = -1;
        // Linear search comparing prefixed names such as "prefix:local"; the first match wins, and
        // a type that is not found leaves the current selection untouched.
        for (int i = 0; i < definitions.length; i++) {
            if(SimpleNamespaceRegistry.getInstance().toPrefixName(definitions[i].getName()).equals(type)) {
                newSelected = i;
                break;
            }
        }
        if(newSelected < 0) {
            return;
        }
        // The model index found is converted to the row it shows in a sorted table. Selecting
        // programmatically also fires the selection listener, which enables OK when a container
        // is set.
        newSelected = typesTable.convertRowIndexToView(newSelected);
        typesTable.getSelectionModel().setSelectionInterval(newSelected, newSelected);
        Rectangle rect = typesTable.getCellRect(newSelected, 0, true);
        // Scrolls so the chosen row is visible even in a long list.
        typesTable.scrollRectToVisible(rect);
        if(container != null) {
            container.enableOkButton(true);
        }
    }

    /**
     * Converts the view index to model order, as getSelectedType does.
     */
    public NodeTypeDefinition getSelectedDefinition() {
        // Returns null when no row is selected.
        if(typesTable.getSelectedRowCount() == 1) {
            return definitions[typesTable.convertRowIndexToModel(typesTable.getSelectedRow())];
        }
        return null;        
    }

    public void initFocus() {
        typesTable.requestFocusInWindow();
    }

    /**
     * Treats a double-click outside cell editing as pressing OK, and only when a container is set.
     */
    class DoubleClickAdapter extends MouseAdapter {

        public void mousePressed(MouseEvent e) {
            if(container != null) {
                if (e.getClickCount() == 2 && !typesTable.isEditing()) {
                    container.executeOk();
                }
            }
        }

    }

    protected void init(QName uriFilter) {
        try {
            // Adding the first prefix to the empty combo makes it the selection, which fires the
            // action listener and so runs selectNamespace during init.
            for (String prefix : SimpleNamespaceRegistry.getInstance().getPrefixes()) {
                namespaceCombo.addItem(prefix);
            }
            // Single selection keeps the getters' one-row check consistent with what the user can
            // do.
            typesTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
            //register enter action:
            typesTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ENTER_KEY, ENTER_ACTION);
            typesTable.getActionMap().put(ENTER_ACTION, new AbstractAction() {
                @Override
                public void actionPerformed(ActionEvent e) {
                    if(container != null) {
                        container.executeOk();
                    }
                }
            });
            typesTable.requestFocusInWindow();
            // COLUMN_NAMESPACE is used as a column-model index; this matches the model column as
            // long as the columns keep their original order.
            typesTable.getColumnModel().getColumn(TypeDefinitionsTableModel.COLUMN_NAMESPACE).setMaxWidth(COLUMN_NAMESPACE_MAX_WIDTH);
            typesTable.addMouseListener(new DoubleClickAdapter());
            // Any selection change, including one made by keyboard search or setSelectedType,
            // enables OK.
            typesTable.getSelectionModel().addListSelectionListener(new ListSelectionListener() {
                public void valueChanged(ListSelectionEvent e) {
                    if(container != null) {
                        container.enableOkButton(true);
                    }
                }
            });
            if (uriFilter != null) {
                definitions = types.getArray(uriFilter);
                // Setting the combo selection fires selectNamespace, which reloads definitions for
                // that prefix's namespace.
                namespaceCombo.setSelectedItem(SimpleNamespaceRegistry.getInstance().getPrefix(uriFilter.getNamespaceURI()));
            } else {
                definitions = types.getArray();
            }
            ((TypeDefinitionsTableModel) typesTable.getModel()).refresh();
        } catch (RepositoryException ex) {
            // On failure the panel keeps whatever definitions were set before the exception.
            Logger.getLogger(TypeChooserPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Table model backed by the outer definitions field; it is read on every call, so it reflects
     * the current array once refresh has been fired.
     */
    class TypeDefinitionsTableModel extends AbstractTableModel {

        public static final int COLUMN_LOCALNAME = 0;
        public static final int COLUMN_NAMESPACE = 1;

        public void refresh() {
            fireTableDataChanged();
        }

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case COLUMN_LOCALNAME:
                    return TypeChooserPanel.bundle.getString("typeChooser.localName");
                case COLUMN_NAMESPACE:
                    return TypeChooserPanel.bundle.getString("typeChooser.nameSpace");
                default:
                    return "";
            }
        }

        @Override
        public int getColumnCount() {
            // Two columns: local name at index 0 and namespace prefix at index 1.
            return 2;
        }

        @Override
        public int getRowCount() {
            return definitions.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case COLUMN_LOCALNAME:
                    return definitions[rowIndex].getName().getLocalName();
                case COLUMN_NAMESPACE:
                    // The prefix shown is looked up from the registry using the namespace URI.
                    return SimpleNamespaceRegistry.getInstance().getPrefix(definitions[rowIndex].getName().getNamespaceURI());
                default:
                    return "";
            }

        }
    }

    // <editor-fold defaultstate="collapsed" desc="Generated Code">//GEN-BEGIN:initComponents
    private void initComponents() {

        namespaceLabel = new javax.swing.JLabel();
        namespaceCombo = new JComboBox<String>();
        typesLabel = new javax.swing.JLabel();
        typesScrollbar = new javax.swing.JScrollPane();
        typesTable = new javax.swing.JTable();

        ResourceBundle bundle = java.util.ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
        namespaceLabel.setText(bundle.getString("typeChooser.namespaces")); // NOI18N

        namespaceCombo.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectNamespace(evt);
            }
        });

        typesLabel.setText(bundle.getString("typeChooser.types")); // NOI18N

        // The automatic row sorter is why view and model row indexes can differ, and why every
        // lookup into definitions converts indexes.
        typesTable.setAutoCreateRowSorter(true);
        typesTable.setModel(new TypeDefinitionsTableModel());
        typesTable.addKeyListener(new java.awt.event.KeyAdapter() {
            public void keyTyped(java.awt.event.KeyEvent evt) {
                selectTypeByKeyboard(evt);
            }
        });
        typesScrollbar.setViewportView(typesTable);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(29, 29, 29)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(typesLabel)
                        .addContainerGap(383, Short.MAX_VALUE))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(typesScrollbar, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 375, Short.MAX_VALUE)
                            .addGroup(layout.createSequentialGroup()
                                .addComponent(namespaceLabel)
                                .addGap(28, 28, 28)
                                .addComponent(namespaceCombo, 0, 288, Short.MAX_VALUE)))
                        .addGap(41, 41, 41))))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(namespaceCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                    .addComponent(namespaceLabel))
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(typesLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(typesScrollbar, GroupLayout.DEFAULT_SIZE, 172, Short.MAX_VALUE)
                .addGap(20, 20, 20))
        );
    }// </editor-fold>//GEN-END:initComponents

    /**
     * An empty-string prefix in the combo means "all types"; any other selection filters by the
     * selected namespace URIs.
     */
    private void selectNamespace(ActionEvent evt) {//GEN-FIRST:event_selectNamespace
        // For a JComboBox this holds the single selected item, or is empty when nothing is
        // selected; an empty array leads to an empty QName filter.
        Object[] namespaces = namespaceCombo.getSelectedObjects();
        if (namespaces.length == 1 && ((String) namespaces[0]).length() == 0) {
            definitions = types.getArray();
        } else {
            QName[] namespaceQNames = new QName[namespaces.length];
            for (int i = 0; i < namespaces.length; i++) {
                // Each QName gets an empty local name, so only its namespace URI is used to
                // filter.
                namespaceQNames[i] = new QName(SimpleNamespaceRegistry.getInstance().getURI((String) namespaces[i]), "");
            }
            definitions = types.getArray(namespaceQNames);
        }
        ((TypeDefinitionsTableModel) typesTable.getModel()).refresh();
        // Returns focus to the table so keyboard search and Enter work right after a namespace
        // change.
        typesTable.requestFocusInWindow();

    }//GEN-LAST:event_selectNamespace

    /**
     * Jumps to the next row whose local name starts with the typed character, ignoring case,
     * searching forward from the current row and then wrapping to the top. Example with view rows
     * Alpha, beta, Bravo and row 1 selected: typing b finds Bravo at row 2; typing b again finds
     * nothing after row 2, so the wrap-around loop finds beta at row 1.
     */
    private void selectTypeByKeyboard(java.awt.event.KeyEvent evt) {//GEN-FIRST:event_selectTypeByKeyboard
        // This is a view index; each row's definition is read through its model index.
        int selected = typesTable.getSelectedRow();
        if(selected < 0) {
            selected = 0;
        }
        int newSelected = -1;
        // The loop bound is the array length, which equals the row count because the sorter
        // neither adds nor removes rows.
        for (int i = selected + 1; i < definitions.length; i++) {
            if(Character.toLowerCase(definitions[typesTable.convertRowIndexToModel(i)].getName().getLocalName().charAt(0)) == Character.toLowerCase(evt.getKeyChar())) {
                newSelected = i;
                break;
            }
        }
        if(newSelected < 0) {
            for (int i = 0; i < selected; i++) {
                if(Character.toLowerCase(definitions[typesTable.convertRowIndexToModel(i)].getName().getLocalName().charAt(0)) == Character.toLowerCase(evt.getKeyChar())) {
                    newSelected = i;
                    break;
                }
            }
        }
        // When no row matches, the selection stays as it is.
        if(newSelected >= 0) {
            typesTable.getSelectionModel().setSelectionInterval(newSelected, newSelected);
            Rectangle rect = typesTable.getCellRect(newSelected, 0, true);
            typesTable.scrollRectToVisible(rect);
        }
    }//GEN-LAST:event_selectTypeByKeyboard

    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JComboBox namespaceCombo;
    private JLabel namespaceLabel;
    private JLabel typesLabel;
    private JScrollPane typesScrollbar;
    /**
     * Sorted table whose view rows map onto definitions through convertRowIndexToModel.
     */
    private JTable typesTable;
    // End of variables declaration//GEN-END:variables
}
