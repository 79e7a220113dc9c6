/*
 * A Swing panel for viewing and editing two sets of named queries held in an editor's properties:
 * "secondaryQueries" and "selectQueries". The constructor builds two read-only tables with Name
 * and Query columns. init then stores the editor, server and node type and fills both tables from
 * the properties maps. An Edit button or a double-click on a table opens a dialog for the selected
 * row's query, and on OK the edited string is written back into that row. The getters read the
 * tables back as "name=query" strings.
 */
package offset.nodes.client.veditor.view.instance;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashMap;
import java.util.Iterator;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.model.Server;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.SimpleQuery;
import offset.nodes.client.xpath.view.XPathPanel;

public class VirtualPageInstancePanel extends javax.swing.JPanel {

    /**
     * Column indexes shared by both tables; the getters and update methods use the literals 0 and
     * 1 for these same columns.
     */
    protected static final int COLUMN_NAME = 0;
    protected static final int COLUMN_QUERY = 1;	// column for the query

    /**
     * Pixel width that initTables applies as the preferred, minimum and maximum width of the Name
     * column, so that column cannot be resized.
     */
    protected static final int COLUMN_NAME_WIDTH = 80;

    /**
     * Set only by init; the configure methods pass server and nodeType to the query dialogs, so
     * init must run before a query is edited.
     */
    Editor editor;
    Server server;					// the server
    String nodeType;				// the selected content-node-type

    /**
     * Becomes true at the end of init, after both tables have been filled, and is never reset.
     */
    boolean initialized = false;

    /** Creates new form VirtualPageInstancePanel */
    public VirtualPageInstancePanel() {
        // initComponents must run first, because initTables reads the column models and tables it
        // creates.
        initComponents();

        initTables();
    }

    /**
     * Pins the Name column of both tables and adds a double-click handler to each table. The
     * handler calls the same configure method as that table's Edit button, passing null because
     * neither configure method reads its event.
     */
    public void initTables() {
        TableColumnModel tcm = secondaryQueryTable.getColumnModel();
        tcm.getColumn(COLUMN_NAME).setPreferredWidth(COLUMN_NAME_WIDTH);
        tcm.getColumn(COLUMN_NAME).setMinWidth(COLUMN_NAME_WIDTH);
        tcm.getColumn(COLUMN_NAME).setMaxWidth(COLUMN_NAME_WIDTH);

        MouseListener secondaryQueryMouseListener = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                // Fires when the second press of a double-click arrives; a single press does
                // nothing here.
                if (e.getClickCount() == 2) {
                    configureSecondaryQuery(null);
                }
            }
        };
        secondaryQueryTable.addMouseListener(secondaryQueryMouseListener);

        tcm = selectQueryTable.getColumnModel();
        tcm.getColumn(COLUMN_NAME).setPreferredWidth(COLUMN_NAME_WIDTH);
        tcm.getColumn(COLUMN_NAME).setMinWidth(COLUMN_NAME_WIDTH);
        tcm.getColumn(COLUMN_NAME).setMaxWidth(COLUMN_NAME_WIDTH);

        MouseListener selectQueryMouseListener = new MouseAdapter() {

            public void mousePressed(MouseEvent e) {
                if (e.getClickCount() == 2) {
                    configureSelectQuery(null);
                }
            }
        };
        selectQueryTable.addMouseListener(selectQueryMouseListener);

    }

    public boolean isInitialized() {
        return initialized;
    }

    /**
     * Builds one "name=query" string per row, in table order. An empty table yields an empty
     * array. A null cell turns into the text "null" through string concatenation.
     */
    public String[] getSecondaryQueries() {
        DefaultTableModel table = (DefaultTableModel) secondaryQueryTable.getModel();
        String[] queries = new String[table.getRowCount()];
        for (int i = 0; i < table.getRowCount(); i++) {
            String key = (String) table.getValueAt(i, 0), value = (String) table.getValueAt(i, 1);
            queries[i] = key + "=" + value;
        }
        return queries;
    }

    public String[] getSelectQueries() {
        DefaultTableModel table = (DefaultTableModel) selectQueryTable.getModel();
        String[] queries = new String[table.getRowCount()];
        for (int i = 0; i < table.getRowCount(); i++) {
            String key = (String) table.getValueAt(i, 0), value = (String) table.getValueAt(i, 1);
            queries[i] = key + "=" + value;
        }
        return queries;
    }

    /**
     * Copies the map into the secondary table and reuses existing rows. A null or empty map leaves
     * the table as it is, so it cannot clear rows. Rows follow the HashMap's key iteration order,
     * not any insertion order.
     */
    public void updateSecondaryQueries(HashMap<String, String> queries) {
        int row = 0;
        DefaultTableModel table = (DefaultTableModel) secondaryQueryTable.getModel();
        if (queries != null && queries.size() > 0) {
            Iterator<String> q = queries.keySet().iterator();
            for (row = 0; row < queries.size() && q.hasNext(); row++) {
                String name = q.next();
                String value = queries.get(name);
                // Grows the table one empty row at a time until the current row index exists; the
                // next two lines fill that row.
                while (table.getRowCount() <= row) {
                    table.addRow((Object[]) null);
                }

                table.setValueAt(name, row, 0);
                table.setValueAt(value, row, 1);

            }
            // Trims rows left over from an earlier, larger fill. Index row is removed each time
            // because each removal shifts the next row up. For example, with 5 rows and a 3-entry
            // map, row ends at 3, and row 3 is removed twice, leaving 3 rows.
            int rows = table.getRowCount();
            for (int i = row; i < rows; i++) {
                table.removeRow(row);
            }

            // Moves the anchor and lead of the selection model to the first row, but only when at
            // least one row remains.
            if (table.getRowCount() > 0) {
                secondaryQueryTable.getSelectionModel().setAnchorSelectionIndex(0);
                secondaryQueryTable.getSelectionModel().setLeadSelectionIndex(0);
            }
        }
    }

    /**
     * Same copy-and-trim logic as updateSecondaryQueries, but guarded differently. It runs only
     * when the map is non-null and its size differs from the current row count. A 2-entry map on a
     * 2-row table leaves the rows untouched even if their contents differ. An empty map on a 3-row
     * table removes all 3 rows, since row stays 0 and the trim loop deletes from index 0.
     */
    public void updateSelectQueries(HashMap<String, String> queries) {
        int row = 0;
        DefaultTableModel table = (DefaultTableModel) selectQueryTable.getModel();
        if (queries != null && queries.size() != table.getRowCount()) {
            Iterator<String> q = queries.keySet().iterator();
            for (row = 0; row < queries.size() && q.hasNext(); row++) {
                String name = q.next();
                String value = queries.get(name);

                while (table.getRowCount() <= row) {
                    table.addRow((Object[]) null);
                }

                table.setValueAt(name, row, 0);
                table.setValueAt(value, row, 1);
            }
            int rows = table.getRowCount();
            for (int i = row; i < rows; i++) {
                table.removeRow(row);
            }

            if (table.getRowCount() > 0) {
                selectQueryTable.getSelectionModel().setAnchorSelectionIndex(0);
                selectQueryTable.getSelectionModel().setLeadSelectionIndex(0);
            }
        }
    }

    /**
     * Fills the tables from the editor's property map and then marks the panel initialized. A
     * missing property key gives null, and both update methods then leave their table unchanged.
     * The values are cast to a raw HashMap, so any other map type would fail with a
     * ClassCastException here.
     */
    public void init(Editor editor, Server server, String nodeType) {

        this.editor = editor;
        this.server = server;
        this.nodeType = nodeType;

        updateSecondaryQueries((HashMap) editor.getProperties().get("secondaryQueries"));
        updateSelectQueries((HashMap) editor.getProperties().get("selectQueries"));

        initialized = true;
    }

    /** This method is called from within the constructor to
     * initialize the form.
     */
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane1 = new javax.swing.JScrollPane();
        secondaryQueryTable = new javax.swing.JTable();
        queryLabel1 = new javax.swing.JLabel();
        queryButton3 = new javax.swing.JButton();
        selectQueryLabel = new javax.swing.JLabel();
        selectQueryButton = new javax.swing.JButton();
        jScrollPane2 = new javax.swing.JScrollPane();
        selectQueryTable = new javax.swing.JTable();

        // canEdit is false for both columns, so the JTable never starts an in-cell editor. The
        // configure methods still change cells through the model's setValueAt, which
        // isCellEditable does not block.
        secondaryQueryTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "Name", "Query"
                }
                ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        secondaryQueryTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane1.setViewportView(secondaryQueryTable);

        // Both labels and both Edit buttons take their text from this resource bundle; a missing
        // key makes getString throw a MissingResourceException at construction.
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        queryLabel1.setText(bundle.getString("virtualPageInstance.secondaryQueries"));

        queryButton3.setText(bundle.getString("virtualPageInstance.edit"));
        queryButton3.setPreferredSize(new java.awt.Dimension(67, 23));
        queryButton3.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configureSecondaryQuery(evt);
            }
        });

        selectQueryLabel.setText(bundle.getString("virtualPageInstance.selectQueries"));

        selectQueryButton.setText(bundle.getString("virtualPageInstance.edit"));
        selectQueryButton.setPreferredSize(new java.awt.Dimension(67, 23));
        selectQueryButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                configureSelectQuery(evt);
            }
        });

        // Same read-only two-column String model as the secondary table, built separately so the
        // two tables do not share rows.
        selectQueryTable.setModel(new javax.swing.table.DefaultTableModel(
                new Object [][] {

                },
                new String [] {
                    "Name", "Query"
                }
                ) {
            Class[] types = new Class [] {
                java.lang.String.class, java.lang.String.class
            };
            boolean[] canEdit = new boolean [] {
                false, false
            };

            public Class getColumnClass(int columnIndex) {
                return types [columnIndex];
            }

            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit [columnIndex];
            }
        });
        selectQueryTable.setSelectionMode(javax.swing.ListSelectionModel.SINGLE_SELECTION);
        jScrollPane2.setViewportView(selectQueryTable);

        // The select-query block is laid out above the secondary-query block. Each block places
        // its label to the left of a scroll pane, with its Edit button beneath it. Both scroll
        // panes stretch horizontally and vertically beyond the given defaults.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addContainerGap()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(selectQueryLabel)
                        .addGap(22, 22, 22)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addComponent(selectQueryButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                            .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE)))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(queryLabel1)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                            .addGroup(layout.createSequentialGroup()
                                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, 364, GroupLayout.PREFERRED_SIZE)
                                .addComponent(queryButton3, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))
                            .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 439, Short.MAX_VALUE))))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(44, 44, 44)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(selectQueryButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(selectQueryLabel))
                .addGap(59, 59, 59)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 71, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(queryButton3, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                    .addComponent(queryLabel1))
                .addGap(20, 20, 20))
        );
    }//GEN-END:initComponents

    /**
     * Edits the selected secondary-query row. The stored string is parsed into a SimpleQuery and
     * shown in a QueryPanel. On OK the panel's parameters are turned back into a string and
     * written to the Query column.
     */
    private void configureSecondaryQuery(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_queryButton3ActionPerformed
        int selected = secondaryQueryTable.getSelectedRow();

        // getSelectedRow returns -1 when no row is selected; in that case nothing is opened.
        if (selected < 0) {
            return;
        }

        String queryString = (String) secondaryQueryTable.getModel().getValueAt(selected, COLUMN_QUERY);

        // create new Panel and configure query

        SimpleQuery query = new SimpleQuery();

        query.setQueryParametersFromString(queryString);

        QueryPanel queryPanel = new QueryPanel(server, nodeType, query, true);

        // The return status is read right after setVisible, so the code relies on this call
        // blocking until the dialog closes.
        SimpleDialog dialog = new SimpleDialog(new javax.swing.JFrame(), true, queryPanel);
        dialog.setVisible(true);

        // Any result other than RET_OK leaves the row's query unchanged.
        if (dialog.getReturnStatus() == SimpleDialog.RET_OK) {
            secondaryQueryTable.getModel().setValueAt(queryPanel.getQueryParameters().getQueryStringFromQueryParameters(), selected, COLUMN_QUERY);
        }

    }//GEN-LAST:event_queryButton3ActionPerformed

    /**
     * Edits the selected select-query row with an XPathPanel instead of a QueryPanel. The result
     * of getXPathQuery is written back as the row's Query value on OK.
     */
    private void configureSelectQuery(java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectQueryButtonActionPerformed

        int selected = selectQueryTable.getSelectedRow();

        if (selected < 0) {
            return;
        }

        String queryString = (String) selectQueryTable.getModel().getValueAt(selected, COLUMN_QUERY);

        // create new Panel and configure query

        XPathPanel xpathPanel = new XPathPanel(server);
        xpathPanel.setMode(2);

        // A null or empty stored query is not passed to the panel, so the panel opens with
        // whatever state it starts with.
        if (queryString != null && queryString.length() > 0) {
            xpathPanel.setXPathQuery(null, queryString);
        }

        // The dialog is sized explicitly before it is shown, and, as in the secondary case, the
        // status is read only after setVisible returns.
        SimpleDialog dialog = new SimpleDialog(null, true, xpathPanel);
        dialog.setSize(555, 720);
        dialog.setVisible(true);

        if (dialog.getReturnStatus() == SimpleDialog.RET_OK) {
            selectQueryTable.getModel().setValueAt(xpathPanel.getXPathQuery(), selected, COLUMN_QUERY);
        }

    }//GEN-LAST:event_selectQueryButtonActionPerformed
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JScrollPane jScrollPane2;
    private javax.swing.JButton queryButton3;
    private javax.swing.JLabel queryLabel1;
    private javax.swing.JTable secondaryQueryTable;
    private javax.swing.JButton selectQueryButton;
    private javax.swing.JLabel selectQueryLabel;
    private javax.swing.JTable selectQueryTable;
    // End of variables declaration//GEN-END:variables
}
