/*
 * Swing form that edits a virtual page instance: its template reference, primary query, named
 * secondary queries and a use-as-default flag. setPanel loads a VirtualPageInstance, asks the
 * server for the referenced template's path and secondary queries, and fills the table with the
 * list checkQueries picks. getUserObject writes the edited values back into the same object.
 * Changes to the primary query text and to secondary rows re-run validateOkButton, which reports
 * to the container, so setContainer has to be called before setPanel or any edit.
 */
package offset.nodes.client.vdialog.view.instance;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.HashSet;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.jcr.RepositoryException;
import javax.swing.ButtonGroup;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.table.DefaultTableModel;
import javax.swing.table.TableColumnModel;

import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.model.DialogContext;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.TreeNodeUserObject;
import offset.nodes.client.tree.model.TreeNodePanel;
import offset.nodes.client.tree.model.TreeNodePanelContainer;
import offset.nodes.client.vdialog.model.instance.GetVirtualPageInformation;
import offset.nodes.client.vdialog.model.instance.VirtualPageInstance;
import offset.nodes.client.veditor.view.instance.QueryPanel;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.SimpleQuery;

/**
 * Serves as a TreeNodePanel: the container passes a user object in through setPanel and reads the
 * edited object back through getUserObject.
 */
public class VirtualPageInstancePanel extends JPanel implements TreeNodePanel {

    /**
     * Runs on every change to the primary query text, including the setText calls in setPanel and
     * configurePrimaryQuery, so those paths need no explicit validation call.
     */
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
    /**
     * Column indexes in the secondary query model; column 1 is also read by number in
     * validateOkButton and configureSecondaryQuery.
     */
    protected static final int COLUMN_NAME = 0;
    protected static final int COLUMN_QUERY = 1;
    /**
     * Pixel width of the name column; initTable sets preferred, minimum and maximum to it, so that
     * column cannot be resized.
     */
    protected static final int COLUMN_NAME_WIDTH = 80;
    /**
     * The container for this JPanel.
     */
    TreeNodePanelContainer container = null;
    Server server;
    TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();
    /**
     * Set only by setPanel; checkQueries and both query dialogs dereference it, so they depend on
     * setPanel having run with a VirtualPageInstance.
     */
    VirtualPageInstance userObject;
    /**
     * UUID of the chosen template, or null for none; filled from the instance in setPanel or from
     * the chooser in selectTemplate, and stored back by getUserObject.
     */
    String templateUuid = null;
    /**
     * Secondary queries from the template as "name=value" strings: null when there is no template
     * or the server call failed, and an empty array when the server returned none.
     */
    String[] templateQueries;
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private ButtonGroup folderNameButtonGroup;
    private JScrollPane jScrollPane1;
    private JButton queryButton;
    private JButton queryButton3;
    private JLabel queryLabel;
    private JLabel queryLabel1;
    private JTextField queryTextField;
    private JTable secondaryQueryTable;
    private JButton templateButton;
    private JLabel templateLabel;
    private JTextField templateTextfield;
    private JCheckBox useAsDefaultCombo;
    // End of variables declaration//GEN-END:variables

    /**
     * Creates new form VirtualPageInstancePanel
     */
    public VirtualPageInstancePanel(Server server) {
        this.server = server;
        initComponents();
        initTable();

    }

    /**
     * Called once from the constructor, after initComponents has created the table.
     */
    public void initTable() {

        TableColumnModel tcm = secondaryQueryTable.getColumnModel();
        // Name
        tcm.getColumn(COLUMN_NAME).setPreferredWidth(COLUMN_NAME_WIDTH);
        tcm.getColumn(COLUMN_NAME).setMinWidth(COLUMN_NAME_WIDTH);
        tcm.getColumn(COLUMN_NAME).setMaxWidth(COLUMN_NAME_WIDTH);
        // Double click on row edit
        MouseListener ml = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                // On a double click the first press has already selected the row, so
                // configureSecondaryQuery finds a selection; the null event is never read there.
                if (e.getClickCount() == 2) {    // 1=single click, 2=double click,
                    configureSecondaryQuery(null);
                }
            }
        };
        secondaryQueryTable.addMouseListener(ml);

    }

    /**
     * Validates (parses) the form and enables the "ok" button if all fields are
     * correctly filled in. Otherwise it disables the "ok" button.
     */
    private void validateOkButton() {
        // Outside the NEW dialog context no checks run and OK is always enabled.
        boolean ok = true; // assume every thing is fine

        if (DialogContext.getInstance() == DialogContext.NEW) {
            if (queryTextField.getText() == null || queryTextField.getText().length() == 0) {
                ok = false;
            }

            // Any secondary query still equal to the value it had when setPanel filled the table
            // (checkQueries: the instance's or the template's queries) disables OK, so every row
            // has to be edited before a new instance can be accepted.
            if (secondaryQueryTable.getModel().getRowCount() > 0) {
                for (int row = 0; row < secondaryQueryTable.getModel().getRowCount(); row++) {
                    try {
                        String current = (String) secondaryQueryTable.getModel().getValueAt(row, 1);
                        // The comparison uses only the value part of each "name=value" entry.
                        // Example: queries ["a=x"] and row 0 shows "x", so before is "x" and OK is
                        // disabled. A row past the end of the list gives before null, and
                        // equals(null) is false, so that row never disables OK.
                        String[] queries = checkQueries();
                        String before = queries != null && row < queries.length ? getQuery(queries[row]) : null;

                        if (current.equals(before)) {
                            ok = false; // No changes
                        }

                    } catch (RepositoryException ex) {
                        // A repository error only prints the trace; that row then leaves ok as it
                        // was.
                        ex.printStackTrace();
                    }
                }
            }

        }
        container.enableOkButton(ok);

    }

    /**
     * We check for changes in the template.
     *
     * @return the instance queries if they match the names of the template
     * queries, otherwise the template queries
     */
    protected String[] checkQueries() throws RepositoryException {
        // Only the names before "=" are compared, never the values. Example: instance
        // ["a=1","b=2"] and template ["b=9","a=8"] match on size and every template name is found,
        // so the instance list is returned; with template ["a=8","c=9"] the name c is missing and
        // the template list is returned.
        String[] instanceQueries = userObject.getQueries();

        // Without template queries the instance's own queries are kept.
        if (templateQueries == null) {
            return instanceQueries;
        }
        // A null or differently sized instance list means the template changed, so the template's
        // queries replace the instance's.
        if (instanceQueries == null || instanceQueries.length != templateQueries.length) {
            return templateQueries;
        }
        // Create set
        String delimiter = "=";
        // A set of instance names, so order does not matter. Duplicates collapse: instance
        // ["a=1","a=2"] against template ["a=0","b=0"] lacks b and yields the template list.
        HashSet<String> instanceQuerySet = new HashSet<String>();

        // Now loop secondaries
        String[] instanceQuery;
        String[] templateQuery;
        for (int i = 0; i < instanceQueries.length; i++) {
            // split takes a regular expression; element 0 is the text before the first "=", or the
            // whole string when there is none.
            instanceQuery = instanceQueries[i].split(delimiter);
            instanceQuerySet.add(instanceQuery[0]);
        }

        for (int i = 0; i < templateQueries.length; i++) {
            templateQuery = templateQueries[i].split(delimiter);
            if (!instanceQuerySet.contains(templateQuery[0])) {
                return templateQueries; // No match
            }
        }

        return instanceQueries; // We good
    }

    /**
     * Gets some information about the virtual page from the server.
     *
     * @param uuid virtual page uuid to get information about
     * @return the server response, or null if the uuid is null
     * @throws Exception if something goes wrong
     */
    protected GetVirtualPageInformation.Response getVirtualPageInformation(String uuid) throws Exception {
        // A null uuid returns without contacting the server.
        if (uuid == null) {
            return null;
        }
        GetVirtualPageInformation.Request request = new GetVirtualPageInformation.Request();
        request.setUuid(uuid);
        // The cast expects this response type; any other type throws ClassCastException, which
        // setPanel catches and logs with the other exceptions.
        GetVirtualPageInformation.Response response = (GetVirtualPageInformation.Response) server.sendRequest(request);
        return response;
    }

    /**
     * Builds the widgets, attaches their listeners and lays them out with GroupLayout; the labels
     * come from DialogBundle.
     */
    private void initComponents() {

        folderNameButtonGroup = new ButtonGroup();
        queryLabel = new JLabel();
        queryTextField = new JTextField();
        // The listener is attached before any text is set, so every later setText on this field
        // triggers validateOkButton.
        queryTextField.getDocument().addDocumentListener(textFieldDocumentListener);
        queryLabel1 = new JLabel();
        queryButton = new JButton();
        jScrollPane1 = new JScrollPane();
        secondaryQueryTable = new JTable();
        queryButton3 = new JButton();
        useAsDefaultCombo = new JCheckBox();
        templateLabel = new JLabel();
        templateTextfield = new JTextField();
        templateButton = new JButton();

        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle"); // NOI18N
        queryLabel.setText(bundle.getString("template.templateQueryPanel.query")); // NOI18N

        queryLabel1.setText(bundle.getString("template.templateQueryPanel.secondaryQueries")); // NOI18N

        queryButton.setText(bundle.getString("edit")); // NOI18N
        queryButton.setPreferredSize(new Dimension(67, 23));
        queryButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                configurePrimaryQuery(evt);
            }
        });

        // Two String columns that cannot be edited in place; cell values change only through the
        // query dialog opened by configureSecondaryQuery.
        secondaryQueryTable.setModel(new DefaultTableModel(
                new Object[][]{

                },
                new String[]{
                    "Name", "Query"
                }
        ) {

            Class[] types = new Class[]{
                String.class, String.class
            };
            boolean[] canEdit = new boolean[]{
                false, false
            };

            @Override
            public Class getColumnClass(int columnIndex) {
                return types[columnIndex];
            }

            @Override
            public boolean isCellEditable(int rowIndex, int columnIndex) {
                return canEdit[columnIndex];
            }
        });
        jScrollPane1.setViewportView(secondaryQueryTable);

        queryButton3.setText(bundle.getString("edit")); // NOI18N
        queryButton3.setPreferredSize(new Dimension(67, 23));
        queryButton3.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                configureSecondaryQuery(evt);
            }
        });

        // The check box
        useAsDefaultCombo.setText(bundle.getString("template.templateInstancePanel.useAsDefault")); // NOI18N

        templateLabel.setText(bundle.getString("template.templateInstancePanel.template")); // NOI18N

        templateButton.setText("...");
        templateButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent evt) {
                selectTemplate(evt);
            }
        });

        // Labels form the left column and the fields the right one, with 24 and 41 pixel outer
        // margins; the checkbox and both edit buttons sit 299 pixels in from the left of the field
        // column.
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(24, 24, 24)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addComponent(templateLabel)
                                .addComponent(queryLabel)
                                .addComponent(queryLabel1))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 760, Short.MAX_VALUE)
                                .addGroup(GroupLayout.Alignment.LEADING, layout.createSequentialGroup()
                                        .addComponent(templateTextfield)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                                        .addComponent(templateButton))
                                .addComponent(queryTextField)
                                .addGroup(layout.createSequentialGroup()
                                        .addGap(299, 299, 299)
                                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                                                .addComponent(useAsDefaultCombo)
                                                .addComponent(queryButton3, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE)
                                                .addComponent(queryButton, GroupLayout.PREFERRED_SIZE, 75, GroupLayout.PREFERRED_SIZE))))
                        .addGap(41, 41, 41))
        );
        layout.setVerticalGroup(
                layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                        .addGap(32, 32, 32)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(templateLabel)
                                .addComponent(templateTextfield, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(templateButton))
                        .addGap(43, 43, 43)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                                .addComponent(queryTextField, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                .addComponent(queryLabel))
                        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                        .addComponent(queryButton, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                        .addGap(36, 36, 36)
                        .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                                .addGroup(layout.createSequentialGroup()
                                        .addComponent(jScrollPane1, GroupLayout.PREFERRED_SIZE, 71, GroupLayout.PREFERRED_SIZE)
                                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                                        .addComponent(queryButton3, GroupLayout.PREFERRED_SIZE, -1, GroupLayout.PREFERRED_SIZE)
                                        .addGap(34, 34, 34)
                                        .addComponent(useAsDefaultCombo))
                                .addComponent(queryLabel1))
                        .addContainerGap(76, Short.MAX_VALUE))
        );
    }

    // Create jdialog and show dialog modal
    private void configureSecondaryQuery(ActionEvent evt) {
        // Nothing happens unless a row is selected; the selected index is reused to write the
        // result back into that row.
        int selected = secondaryQueryTable.getSelectedRow();
        if (selected < 0) {
            return;
        }

        String queryString = (String) secondaryQueryTable.getModel().getValueAt(selected, 1);
        SimpleQuery query = new SimpleQuery();
        query.setQueryParametersFromString(queryString);

        // Opens the editor for the instance's node type with the flag true; the primary query
        // editor passes false.
        QueryPanel queryPanel = new QueryPanel(server, userObject.getNodeType(), query, true);
        // The dialog is modal, so setVisible blocks until it closes and the return status can be
        // read right after.
        SimpleDialog dialog = new SimpleDialog(new JFrame(), true, queryPanel);
        dialog.setVisible(true);
        if (dialog.getReturnStatus() == JOptionPane.OK_OPTION) { // Apply
            // Writing to the table model fires no document event, so validation is called
            // explicitly here.
            secondaryQueryTable.getModel().setValueAt(queryPanel.getQueryParameters().getQueryStringFromQueryParameters(), selected, 1);
            validateOkButton();
        }
    }

    // Create jdialog and show dialog modal
    private void configurePrimaryQuery(ActionEvent evt) {
        SimpleQuery query = new SimpleQuery();
        // Starts from the current text of the field; on OK the new text goes through setText, and
        // the document listener then revalidates.
        query.setQueryParametersFromString(queryTextField.getText());

        QueryPanel queryPanel = new QueryPanel(server, userObject.getNodeType(), query, false);
        SimpleDialog dialog = new SimpleDialog(new JFrame(), true, queryPanel);
        dialog.setVisible(true);
        if (dialog.getReturnStatus() == JOptionPane.OK_OPTION) { // Apply

            queryTextField.setText(queryPanel.getQueryParameters().getQueryStringFromQueryParameters());

        }
    }

    /**
     * Used to select a template.
     *
     * @param evt
     */
    private void selectTemplate(ActionEvent evt) {
        QueryResultChooserDialog chooser = null;

        try {
            // Lists template nodes whose nodes:primaryQuery property equals the instance's node
            // type, which is placed between single quotes in the query string. If the chooser
            // cannot be built, the trace is printed and nothing changes.
            chooser = new QueryResultChooserDialog(new JFrame(), true, server, "//element(*,nodes:templateNode)[@nodes:primaryQuery='" + userObject.getNodeType() + "']");
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        chooser.setVisible(true);
        if (chooser.getResult() == JOptionPane.OK_OPTION) {
            // Only the uuid and displayed path change; templateQueries and the table keep their
            // current contents until setPanel runs again.
            templateUuid = chooser.getUuid();
            templateTextfield.setText(chooser.getPath());
        }

    }

    @Override
    public void setPanel(TreeNodeUserObject userObject) {

        try {
            // Any other input returns at once and leaves the panel showing its previous object.
            if (userObject == null || !(userObject instanceof VirtualPageInstance)) {
                return;
            }
            this.userObject = (VirtualPageInstance) userObject;
            if (this.userObject.getTemplateNodeReference() != null) {
                // Get information
                GetVirtualPageInformation.Response response = null;
                try {
                    response = getVirtualPageInformation(this.userObject.getTemplateNodeReference());
                } catch (Exception ex) {
                    Logger.getLogger(VirtualPageInstancePanel.class.getName()).log(Level.SEVERE, null, ex);
                }
                // The reference is kept even when the server call failed, so getUserObject writes
                // it back unchanged.
                templateUuid = this.userObject.getTemplateNodeReference();
                // If getVirtualPageInformation threw, the exception is only logged and response
                // stays null; the path is then left empty and the instance queries are kept.
                templateTextfield.setText(response != null ? response.getPath() : "");
                // Get the queries
                templateQueries = response != null ? response.getSecondaryQueries() : null;
                // This keeps "template had no secondary queries" apart from "no template": with an
                // empty array, checkQueries returns the empty template list for a non-empty
                // instance list, and the instance list when that is also empty.
                if (response != null && templateQueries == null) {
                    templateQueries = new String[0];
                }

            } else {
                templateUuid = null;
                templateQueries = null;
                templateTextfield.setText("");
            }


            // Do Secondary Queries
            int row = 0;
            DefaultTableModel table = (DefaultTableModel) this.secondaryQueryTable.getModel();
            // checkQueries reads templateQueries, so it must run after the template block above;
            // when the object has no template reference, templateQueries is null.
            String[] queries = checkQueries();

            if (queries != null && queries.length > 0) {
                // Existing rows are reused and missing ones appended as empty rows. An entry
                // without "=" is skipped: a row at that index keeps its old values, and none is
                // added for it.
                for (row = 0; row < queries.length; row++) {
                    String query = queries[row];
                    int index = query.indexOf("=");
                    if (index >= 0) {
                        String name = query.substring(0, index);
                        String value = query.substring(index + 1);
                        while (table.getRowCount() <= row) {
                            table.addRow(((Object[]) null));
                        }
                        table.setValueAt(name, row, COLUMN_NAME);
                        table.setValueAt(value, row, COLUMN_QUERY);
                    }
                }
            }
            // Remove surplus rows
            int rows = table.getRowCount();
            for (int i = row; i < rows; i++) {
                // Removes at the same index each time, since later rows shift up. Example: five
                // rows and three queries remove index 3 twice, leaving three rows; with no queries
                // every row is removed.
                table.removeRow(row);
            }


            // With no primary query the field and its edit button stay disabled, and the field
            // is cleared.
            if (this.userObject.getQuery() == null || this.userObject.getQuery().length() == 0) {
                this.queryTextField.setText("");
                this.queryTextField.setEnabled(false);
                this.queryButton.setEnabled(false);
            } else {
                this.queryTextField.setText(this.userObject.getQuery());
                this.queryTextField.setEnabled(true);
                this.queryButton.setEnabled(true);
            }

            // The checkbox mirrors the instance's flag and is written back by getUserObject.
            useAsDefaultCombo.setSelected(this.userObject.isUseAsDefault());

        } catch (RepositoryException ex) {
            // A repository error from checkQueries or the instance getters prints the trace and
            // leaves the panel partly filled.
            ex.printStackTrace();
        }
    }

    // Returns the value part of a "name=value" string
    protected String getQuery(String query) {
        // Splits at the first "=": "a=b=c" gives "b=c", and a string without "=" is returned
        // whole.
        int index = query.indexOf("=");
        if (index < 0) {
            return query;
        }
        return query.substring(index + 1);
    }

    @Override
    public TreeNodeUserObject getUserObject() {
        // Copies the template uuid, the primary query text (an empty string when the field was
        // cleared and disabled), the secondary rows and the checkbox back into the object from
        // setPanel. A failure while setting the secondary queries is only printed and the other
        // values are still set; any other repository error is logged and null is returned.
        try {
            this.userObject.setTemplateNodeReference(templateUuid);
            this.userObject.setQuery(queryTextField.getText());
            DefaultTableModel table = (DefaultTableModel) this.secondaryQueryTable.getModel();
            if (table.getRowCount() > 0) {
                try {
                    String[] secondaryQueries = new String[table.getRowCount()];
                    for (int row = 0; row < secondaryQueries.length; row++) {
                        String name = (String) table.getValueAt(row, COLUMN_NAME);
                        String query = (String) table.getValueAt(row, COLUMN_QUERY);
                        // Rebuilds the "name=value" form that setPanel split apart. Example: name
                        // "a" and query "x" become "a=x".
                        secondaryQueries[row] = name + "=" + query;
                    }
                    userObject.setQueries(secondaryQueries);
                } catch (RepositoryException ex) {
                    ex.printStackTrace();
                }
            } else {
                userObject.setQueries(new String[0]);
            }

            userObject.setUseAsDefault(useAsDefaultCombo.isSelected());

        } catch (RepositoryException ex) {
            Logger.getLogger(VirtualPageInstancePanel.class.getName()).log(Level.SEVERE, null, ex);
            return null;
        }
        return this.userObject;
    }

    /**
     * Sets the container for this JPanel.
     *
     * @param container the new container
     */
    public void setContainer(TreeNodePanelContainer container) {
        // validateOkButton calls enableOkButton on this container, so it must be set before the
        // panel is filled or edited.
        this.container = container;
    }
}
