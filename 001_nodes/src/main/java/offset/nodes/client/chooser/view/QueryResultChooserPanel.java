/*
 * Lets the user pick one FolderNode from a fixed collection, shown as a sortable table of name and
 * parent path. The constructor copies the collection into the array behind the table model, builds
 * the widgets, then wires selection, Enter and double-click handling. init must run after
 * initComponents because it configures the table created there. Choosing a row stores the node,
 * shows its full path in the read-only field and enables the container's OK button. Enter or a
 * double-click asks the container to execute OK. Without a container, selection still works but
 * nothing is confirmed.
 */
package offset.nodes.client.chooser.view;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collection;
import java.util.ResourceBundle;

import javax.swing.AbstractAction;
import javax.swing.GroupLayout;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.LayoutStyle;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import offset.nodes.client.chooser.model.FolderNode;
import offset.nodes.client.model.ActivePanelContainer;

public class QueryResultChooserPanel extends javax.swing.JPanel {

    /**
     * Null until a row is selected. Clearing the selection later does not reset it.
     */
    FolderNode selectedNode = null;
    /**
     * Model row i is element i of this array, in the collection's iteration order. The table's row
     * sorter only reorders the view.
     */
    FolderNode[] nodes;
    public static final int COLUMN_NAME = 0;
    public static final int COLUMN_PATH = 1;
    public static final int COLUMN_NAME_WIDTH = 100;
    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
    /**
     * Receives OK enabling and execution. It is set through setContainer after construction.
     */
    ActivePanelContainer container = null;

    private javax.swing.JLabel availableLabel;
    private javax.swing.JTable availableTable;
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel selectedLabel;
    private javax.swing.JTextField selectedTextField;

    public QueryResultChooserPanel(Collection<FolderNode> nodes) throws Exception {
        this.nodes = nodes.toArray(new FolderNode[nodes.size()]);
        initComponents();
        init(nodes);
    }

    public void setContainer(ActivePanelContainer container) {
        this.container = container;
    }

    public FolderNode getSelectedNode() {
        return selectedNode;
    }

    class FolderNodeTableModel extends AbstractTableModel {

        @Override
        public String getColumnName(int col) {
            switch (col) {
                case COLUMN_NAME:
                    return bundle.getString("resultChooser.columnName");
                case COLUMN_PATH:
                    return bundle.getString("resultChooser.columnPath");
                default:
                    return "";
            }
        }

        @Override
        public int getColumnCount() {
            return 2;
        }

        @Override
        public int getRowCount() {
            return nodes.length;
        }

        @Override
        public Object getValueAt(int rowIndex, int columnIndex) {
            switch (columnIndex) {
                case COLUMN_NAME:
                    return nodes[rowIndex].getName();
                case COLUMN_PATH:
                    // The path column shows the parent of the node's path, not the path itself.
                    return getParent(nodes[rowIndex].getPath());
                default:
                    return "";
            }
        }
    }

    /**
     * Returns everything before the last slash: "/a/b/c" gives "/a/b" and "/a" gives the empty
     * string. A path with no slash is returned unchanged.
     */
    protected String getParent(String path) {
        int last = path.lastIndexOf("/");
        if (last < 0) {
            return path;
        } else {
            return path.substring(0, last);
        }
    }

    class FolderNodeSelectionListener implements ListSelectionListener {

        @Override
        public void valueChanged(ListSelectionEvent e) {
            // A selected row of -1 means the selection was cleared, so the previous node and text
            // stay as they were.
            if (availableTable.getSelectedRow() < 0 || availableTable.getSelectedRow() > nodes.length) {
                return;
            }
            // The table sorts itself, so the view row is mapped back to the model row. After
            // sorting by name, view row 0 may be element 2 of the array.
            selectedNode = nodes[availableTable.convertRowIndexToModel(availableTable.getSelectedRow())];
            selectedTextField.setText(selectedNode.getPath());
            if (container != null) {
                container.enableOkButton(true);
            }
        }
    }

    class DoubleClickAdapter extends MouseAdapter {

        @Override
        public void mousePressed(MouseEvent e) {
            if (container == null) {
                return;
            }
            // Only the second press of a double click confirms, and not while a cell editor is
            // active.
            if (e.getClickCount() == 2 && !availableTable.isEditing()) {
                container.executeOk();
            }
        }
    }

    protected void init(Collection<FolderNode> nodes) {
        availableTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        availableTable.getSelectionModel().addListSelectionListener(new FolderNodeSelectionListener());

        availableTable.getColumnModel().getColumn(COLUMN_NAME).setPreferredWidth(COLUMN_NAME_WIDTH);
        // The path column gets four times the name column's preferred width, 400 against 100.
        availableTable.getColumnModel().getColumn(COLUMN_PATH).setPreferredWidth(4 * QueryResultChooserPanel.COLUMN_NAME_WIDTH);

        // Bound while the table or a child has focus, this replaces the table's own Enter binding,
        // which would otherwise move the selection to the next row. Enter therefore confirms the
        // current choice.
        availableTable.getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(ENTER_KEY, ENTER_ACTION);
        availableTable.getActionMap().put(ENTER_ACTION, new AbstractAction() {

            public void actionPerformed(ActionEvent e) {
                if (container != null) {
                    container.executeOk();
                }
            }
        });
        availableTable.addMouseListener(new DoubleClickAdapter());
    }

    private void initComponents() {

        availableLabel = new javax.swing.JLabel();
        selectedLabel = new javax.swing.JLabel();
        selectedTextField = new javax.swing.JTextField();
        jScrollPane1 = new javax.swing.JScrollPane();
        availableTable = new javax.swing.JTable();

        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
        availableLabel.setText(bundle.getString("resultChooser.resultNode"));

        selectedLabel.setText(bundle.getString("resultChooser.selected"));

        selectedTextField.setBackground(java.awt.SystemColor.text);
        selectedTextField.setEditable(false);

        // Clicking a header sorts the rows, which is why the selection code converts view rows to
        // model rows.
        availableTable.setAutoCreateRowSorter(true);
        availableTable.setModel(new FolderNodeTableModel());
        jScrollPane1.setViewportView(availableTable);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                .addGap(15, 15, 15)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                    .addComponent(jScrollPane1, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 879, Short.MAX_VALUE)
                    .addComponent(availableLabel, GroupLayout.Alignment.LEADING)
                    .addComponent(selectedTextField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 879, Short.MAX_VALUE)
                    .addComponent(selectedLabel, GroupLayout.Alignment.LEADING))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(22, 22, 22)
                .addComponent(availableLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 333, Short.MAX_VALUE)
                .addGap(18, 18, 18)
                .addComponent(selectedLabel)
                .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(selectedTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
                .addGap(26, 26, 26))
        );
    }
    /**
     * Plain Enter with no modifiers.
     */
    private static final KeyStroke ENTER_KEY = KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
    /**
     * Key that links the input-map entry to the action registered in init.
     */
    static final String ENTER_ACTION = "EnterDefaultButton";
}
