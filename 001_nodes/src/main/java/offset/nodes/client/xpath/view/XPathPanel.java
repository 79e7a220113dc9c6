package offset.nodes.client.xpath.view;

import java.awt.event.ActionEvent;
import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;
import java.util.regex.Pattern;

import javax.jcr.PropertyType;
import javax.swing.AbstractAction;
import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JTree;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.table.AbstractTableModel;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.undo.UndoManager;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.chooser.view.TypeChooserDialog;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.tree.model.TreeUserObjectSelectionListener;
import offset.nodes.client.tree.view.TreeConfiguratorPanel;
import offset.nodes.client.virtual.model.GetSchemas;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeReader;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;
import offset.nodes.client.xpath.model.ExpressionNode;
import offset.nodes.client.xpath.model.Operator;
import offset.nodes.client.xpath.model.PropertyTypeOperators;
import offset.nodes.client.xpath.model.SortColumn;
import offset.nodes.client.xpath.model.SortDirection;
import offset.nodes.client.xpath.model.ValueConstraintConfiguration;
import offset.nodes.client.xpath.model.XPathOperator;
import offset.nodes.client.xpath.model.XPathOperators;
import offset.nodes.client.xpath.model.XPathQueryReader;
import offset.nodes.client.xpath.model.XPathQueryWriter;

/**
 * XPath builder panel.
 * 
 */
public class XPathPanel extends javax.swing.JPanel
{
  /**
   * XPath query model.
   */
  XPathQueryWriter query = new XPathQueryWriter();

  /**
   * The type definition according to which the properties and operators for property values
   * are calculated.
   */
  NodeTypeDefinition typeDefinition = null;

  /**
   * The type selected as type constraint. Child node types are looked up from it
   * when a child node is selected.
   */
  NodeTypeDefinition parentTypeDefinition = null;

  /**
   * Configuration of the value constraint tree.
   * @see ValueConstraintConfiguration
   */
  ValueConstraintConfiguration treeConfiguration;
  
  /**
   * Tree panel to display the constraint tree.
   */
  TreeConfiguratorPanel treePanel = null;
  
  /**
   * Type definitions acquired from the server.
   */
  NodeTypes nodeTypes = null;
  
  /**
   * The property action is in the code to provide enabling/disabling.
   */
  PropertyAction propertyAction = new PropertyAction();
  
  /**
   * The child action is in the code to provide enabling/disabling.
   */
  ChildAction childAction = new ChildAction();

  /**
   * Tree selection listening used to update the constraint tree UI.
   */
  ValueConstraintTreeSelectionListener valueConstraintListener = new ValueConstraintTreeSelectionListener();
  
  /**
   * Tree constraint node updater updating the node in the tree 
   * according to the UI controls.
   */
  TreeNodeUpdater treeNodeUpdater = new TreeNodeUpdater();
  
  /**
   * Server reference.                       
   */
  Server server;
  
  /**
   * Query mode.                    
   */
  public final static int MODE_QUERY = 1;
  
  /**
   * Select query mode, which also offers the name property as column.                    
   */
  public final static int MODE_SELECT_QUERY = 2;
  
  /**
   * Working mode.                    
   */
  int mode = MODE_QUERY;
  
  /**
   * Simplified namespace registry.
   */
  SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
  
  /**
   * Simple constructor.
   */
  public XPathPanel(Server server)
  {
    // server must be set before initExtended, which hands it to ValueConstraintConfiguration.
    this.server = server;
    // initComponents creates the controls that initExtended then wires up.
    initComponents();
    initExtended();
  }
  
  /**
   * Adjust the working mode.
   */
  public void setMode(int mode)
  {
    this.mode = mode;
    
    // Rebuilding for the current type adds or drops the name column that is offered in select
    // mode.
    updateType();
  }

  /**
   * Load the type definitions from the server.
   * 
   * @return type definitions or null
   */
  protected NodeTypeDefinition[] initTypes()
  {
    GetSchemas.Request request = new GetSchemas.Request();
    GetSchemas.Response response = null;
    try
    {
      // Any failure in the request or in parsing is printed and turns into a null result.
      response = (GetSchemas.Response)server.sendRequest(request);
      InputStream in = new ByteArrayInputStream(response.getSchemaXml().getBytes());
      NodeTypeDefinition[] definitions = NodeTypeReader.read(in);
      return definitions;
    }
    catch(Exception e)
    {
      e.printStackTrace();
      return null;
    }
  }

  /** 
   * Acquire the node types, loading them on first use.
   * <p>
   * @return acquired node types
   */
  protected NodeTypes getNodeTypes()
  {
    // Loaded on first use and reused afterwards. A null from initTypes is handed to NodeTypes as
    // it is.
    if(nodeTypes == null)
    {
      nodeTypes = new NodeTypes(initTypes());
    }
    
    return nodeTypes;
  }
  
  /**
   * Assemble XPath query for this panel.
   */
  public String getXPathQuery()
  {
    return query.getXPathQuery();
  }
  
  /**
   * Adjust the panel values according to the specified xpath query. The node types
   * may be passed or be <code>null</code>, in which case the panel loads them itself.
   * <p>
   * @param types the node types. This parameter can be <code>null</code>.
   * @param query virtual xpath query.
   */
  public void setXPathQuery(NodeTypes types, String query)
  {
    XPathQueryReader reader = new XPathQueryReader();
    reader.read(query);

    // Rebuilding the query is suspended while the controls are filled. Otherwise each text, list
    // and table change below would call updateQuery with a mix of old and new values. One
    // updateQuery at the end produces the final text.
    setQueryUpdateEnabled(false);
    
    typeTextField.setText(reader.getTypeConstraint());
    // Types are loaded through getNodeTypes only when the caller passes none.
    if(types == null)
    {
      types = getNodeTypes();
    }
    // Both type fields must be set before updateType, which reads typeDefinition to fill the
    // property, child and column lists.
    typeDefinition = parentTypeDefinition = 
            types.get(QName.valueOf(namespaces.toQNameString(reader.getTypeConstraint())));
    // updateType empties the selected columns and adds jcr:path, so the columns from the query are
    // applied after it.
    updateType();
    treeConfiguration.enable();
    
    pathTextField.setText(reader.getPathConstraint());
    
    DefaultTreeModel treeModel = (DefaultTreeModel)treePanel.getTree().getModel();
    treeModel.setRoot(reader.getValueConstraint());
    
    // Selects the first child entry, the empty one added by updateType, which stands for the type
    // itself rather than a child.
    childCombo.setSelectedIndex(0);
    
    DefaultListModel selectedModel = (DefaultListModel)selectedList.getModel();
    // Clearing drops the default jcr:path added by updateType, so only the columns named in the
    // query end up selected.
    selectedModel.clear();
    // Each selected column is taken out of the available list and offered for sorting, the same
    // way moveColumnToSelected does it.
    for(String column : reader.getColumnSpecifier())
    {
      ((DefaultListModel)availableList.getModel()).removeElement(column);
      selectedModel.addElement(column);
      ((DefaultListModel)availableSortList.getModel()).addElement(column);
    }
    // Tab 2 is the sorting tab, usable only while at least one column is selected.
    xpathTabbedPane.setEnabledAt(2, ((DefaultListModel)selectedList.getModel()).size() > 0);
    
    sortTableModel.clear();
    // A property already used for ordering is taken out of the sortable list so it cannot be added
    // twice.
    for(SortColumn column : reader.getOrderingSpecifier())
    {
      ((DefaultListModel)availableSortList.getModel()).removeElement(column.getProperty());
      sortTableModel.addSortColumn(column);
    }
    
    setQueryUpdateEnabled(true);
    updateQuery();
  }
  
  /**
   * Initialize the panel with the custom components.
   */
  protected void initExtended()
  {
    // The tree panel goes into the value panel created by initComponents, so it is built
    // afterwards.
    treePanel = new TreeConfiguratorPanel(treeConfiguration = new ValueConstraintConfiguration(server),false, true);
    treePanel.init(null);
    treePanel.addTreeUserObjectSelectionListener(valueConstraintListener);
    treePanel.getTree().addTreeSelectionListener(new ExpressionComponentsTreeSelectionListener());
    ((DefaultListModel)selectedList.getModel()).addListDataListener(columnListener);
    // The two direction checkbox columns are capped at 70 pixels, the same value as
    // SortTableModel.MAX_CHECKBOX.
    selectedSortTable.getColumnModel().getColumn(1).setMaxWidth(70);
    selectedSortTable.getColumnModel().getColumn(2).setMaxWidth(70);
    // Sort table changes, including direction ticks and reordering, rebuild the query.
    selectedSortTable.getModel().addTableModelListener(new TableModelListener() {
      public void tableChanged(TableModelEvent e)
      {
        XPathPanel.this.updateQuery();
      }
    });
    valuePanel.add(treePanel);
    updateQuery();
    updateType();
  }

  /**
   * Listen to the tree user object selection listener.
   * <p>
   * When the user selects an expression in the tree, an empty expression
   * is filled from the controls, otherwise the controls are adjusted
   * according to the expression.
   */
  class ValueConstraintTreeSelectionListener implements TreeUserObjectSelectionListener
  {
    boolean enabled = true;
    /**
     * Respond for an object selected in the tree.
     * 
     * @param newUserObject this object has been selected in
     * JTree.
     */
    public void userObjectChanged(Object newUserObject)
    {
      if(newUserObject instanceof ExpressionNode)
      {
        ExpressionNode expression = (ExpressionNode)newUserObject;
        // A new, empty expression takes its child, property, operator and value from the current
        // controls, so the controls act as defaults for the next expression.
        if(expression.isEmpty())
        {
          // ===============================================================
          // The tree node is empty. It gets filled from the controls.
          expression.setChildName((String)childCombo.getSelectedItem());
          expression.setPropertyName((String)propertyCombo.getSelectedItem());
          // The property must have been recorded by addTypeProperties for the current type,
          // because its type code is looked up here.
          expression.setPropertyType(propertyTypes.get(expression.getPropertyName()).intValue());
          // The operator combo is empty when the type declares no properties; the operator is then
          // left unset.
          if(operatorCombo.getSelectedItem() != null)
          {
            expression.setOperator(((XPathOperator)operatorCombo.getSelectedItem()).getOperator());
          }
          expression.setValue(propertyValueTextField.getText());
          updateQuery();
        }
        else
        {
          // ===============================================================
          // The tree node is not empty. The controls should get adjusted
          // according to the tree node
          boolean property = propertyAction.isEnabled();
          // The actions are muted while the controls are set from this node. Otherwise each combo
          // change would clear the value field through PropertyAction and write half-updated
          // controls back into the node. The earlier state of propertyAction is kept so it can be
          // restored.
          propertyAction.setEnabled(false);
          treeNodeUpdater.setEnabled(false);
          childCombo.setSelectedItem(expression.getChildName());
          propertyCombo.setSelectedItem(expression.getPropertyName());
          operatorCombo.setSelectedItem(XPathOperators.get(expression.getOperator()));
          propertyValueTextField.setText(expression.getValue());
          propertyAction.setEnabled(property);
          // treeNodeUpdater is switched back on unconditionally, unlike propertyAction, which
          // returns to its earlier state.
          treeNodeUpdater.setEnabled(true);
          updateQuery();
        }
      }
          
    }

    public boolean isEnabled()
    {
      return enabled;
    }

    public void setEnabled(boolean enabled)
    {
      this.enabled = enabled;
    }
  }

  /** 
   * Enable the child and property actions only when the root of the tree
   * has expressions.
   */
  class ExpressionComponentsTreeSelectionListener implements TreeSelectionListener
  {
    /**
     * Reflect the current availability of the actions depending
     * on the selections in the tree.
     * <p>
     * @param e the event object if present.
     */
    public void valueChanged(TreeSelectionEvent e)
    {
      JTree tree = (JTree)e.getSource();
      DefaultMutableTreeNode root = (DefaultMutableTreeNode)tree.getModel().getRoot();
      boolean expressionPresent = root.getChildCount() > 0;
      // Choosing a child also needs at least one entry in the child combo, which holds the empty
      // entry once a type is set.
      childAction.setEnabled(expressionPresent && 
              childCombo.getModel().getSize() > 0);
      propertyAction.setEnabled(expressionPresent);
    }
  }
    
  /** This method is called from within the constructor to
   * initialize the form.
   */
  private void initComponents() {
    xpathTabbedPane = new javax.swing.JTabbedPane();
    filterTab = new javax.swing.JPanel();
    typeLabel = new javax.swing.JLabel();
    typeTextField = new javax.swing.JTextField();
    typeButton = new javax.swing.JButton();
    pathLabel = new javax.swing.JLabel();
    pathTextField = new javax.swing.JTextField();
    // Every change to the path text, including setText, rebuilds the query.
    pathTextField.getDocument().addDocumentListener(pathDocumentListener);
    // Path edits also pass through the undo check on the property value.
    pathTextField.getDocument().addUndoableEditListener(textFieldUndoableEditListener);
    pathButton = new javax.swing.JButton();
    valueLabel = new javax.swing.JLabel();
    valuePanel = new javax.swing.JPanel();
    propertyCombo = new javax.swing.JComboBox();
    propertyValueTextField = new javax.swing.JTextField();
    // Every change to the value text writes the selected tree node.
    propertyValueTextField.getDocument().addDocumentListener(valueDocumentListener);
    propertyValueTextField.getDocument().addUndoableEditListener(textFieldUndoableEditListener);
    operatorLabel = new javax.swing.JLabel();
    propertyValueLabel = new javax.swing.JLabel();
    propertyLabel = new javax.swing.JLabel();
    operatorCombo = new javax.swing.JComboBox();
    childCombo = new javax.swing.JComboBox();
    childLabel = new javax.swing.JLabel();
    columnsTab = new javax.swing.JPanel();
    topButton = new javax.swing.JButton();
    bottomButton = new javax.swing.JButton();
    leftButton = new javax.swing.JButton();
    rightButton = new javax.swing.JButton();
    availableLabel = new javax.swing.JLabel();
    jLabel3 = new javax.swing.JLabel();
    availablePane = new javax.swing.JScrollPane();
    availableList = new javax.swing.JList();
    selectedPane = new javax.swing.JScrollPane();
    selectedList = new javax.swing.JList();
    sortTab = new javax.swing.JPanel();
    selectedSortPane = new javax.swing.JScrollPane();
    selectedSortTable = new javax.swing.JTable();
    topSortButton = new javax.swing.JButton();
    bottomSortButton = new javax.swing.JButton();
    availableSortPane = new javax.swing.JScrollPane();
    availableSortList = new javax.swing.JList();
    rightSortButton = new javax.swing.JButton();
    leftSortButton = new javax.swing.JButton();
    resultPane = new javax.swing.JTabbedPane();
    humanDescriptionScroll = new javax.swing.JScrollPane();
    humanDescriptionPane = new javax.swing.JTextPane();
    xpathScroll = new javax.swing.JScrollPane();
    xpathPane = new javax.swing.JTextPane();
    
    xpathTabbedPane.setName("filter");
    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
    typeLabel.setText(bundle.getString("xpath.filter.typeLabel"));

    typeButton.setText("...");
    typeButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        selectType(evt);
      }
    });

    pathLabel.setText(bundle.getString("xpath.filter.pathLabel"));

    pathButton.setText("...");
    pathButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        selectPath(evt);
      }
    });

    valueLabel.setText(bundle.getString("xpath.filter.valueLabel"));

    valuePanel.setMinimumSize(new java.awt.Dimension(0, 120));
    valuePanel.setPreferredSize(new java.awt.Dimension(355, 120));
    valuePanel.setLayout(new java.awt.BorderLayout());

    propertyCombo.setAction(propertyAction);
    propertyCombo.setEnabled(false);

    propertyValueTextField.setAction(propertyAction);
    propertyValueTextField.setEnabled(false);

    operatorLabel.setText(bundle.getString("xpath.filter.operatorLabel"));

    propertyValueLabel.setText(bundle.getString("xpath.filter.propertyValueLabel"));

    propertyLabel.setText(bundle.getString("xpath.filter.propertyLabel"));

    operatorCombo.setAction(propertyAction);
    operatorCombo.setEnabled(false);

    childCombo.setAction(childAction);
    childCombo.setEnabled(false);

    childLabel.setText(bundle.getString("xpath.filter.childLabel"));

    GroupLayout filterTabLayout = new GroupLayout(filterTab);
    filterTab.setLayout(filterTabLayout);
    filterTabLayout.setHorizontalGroup(
      filterTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(filterTabLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(filterTabLayout.createSequentialGroup()
            .addComponent(valueLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
            .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addComponent(valuePanel, GroupLayout.DEFAULT_SIZE, 436, Short.MAX_VALUE)
              .addGroup(filterTabLayout.createSequentialGroup()
                .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addComponent(typeTextField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE)
                  .addComponent(pathTextField, GroupLayout.Alignment.LEADING, GroupLayout.DEFAULT_SIZE, 383, Short.MAX_VALUE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(typeButton)
                  .addComponent(pathButton)))
              .addComponent(childLabel, GroupLayout.Alignment.LEADING)
              .addGroup(GroupLayout.Alignment.LEADING, filterTabLayout.createSequentialGroup()
                .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING, false)
                  .addComponent(childCombo, GroupLayout.Alignment.LEADING, 0, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
                  .addComponent(propertyCombo, GroupLayout.Alignment.LEADING, 0, 132, Short.MAX_VALUE)
                  .addComponent(propertyLabel, GroupLayout.Alignment.LEADING))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
                  .addGroup(filterTabLayout.createSequentialGroup()
                    .addComponent(operatorLabel)
                    .addGap(36, 36, 36))
                  .addComponent(operatorCombo, GroupLayout.PREFERRED_SIZE, 89, GroupLayout.PREFERRED_SIZE))
                .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
                .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
                  .addComponent(propertyValueLabel)
                  .addComponent(propertyValueTextField, GroupLayout.PREFERRED_SIZE, 203, GroupLayout.PREFERRED_SIZE))))
            .addGap(35, 35, 35))
          .addGroup(filterTabLayout.createSequentialGroup()
            .addComponent(pathLabel)
            .addContainerGap(485, Short.MAX_VALUE))
          .addGroup(filterTabLayout.createSequentialGroup()
            .addComponent(typeLabel)
            .addContainerGap(483, Short.MAX_VALUE))))
    );
    filterTabLayout.setVerticalGroup(
      filterTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(filterTabLayout.createSequentialGroup()
        .addGap(29, 29, 29)
        .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(typeTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(typeButton)
          .addComponent(typeLabel))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(pathButton)
          .addComponent(pathTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(pathLabel))
        .addGap(13, 13, 13)
        .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(valueLabel)
          .addComponent(valuePanel, GroupLayout.PREFERRED_SIZE, 163, GroupLayout.PREFERRED_SIZE))
        .addGap(18, 18, 18)
        .addComponent(childLabel)
        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
        .addComponent(childCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
        .addGap(15, 15, 15)
        .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(operatorLabel)
          .addComponent(propertyLabel)
          .addComponent(propertyValueLabel))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(filterTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(operatorCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(propertyCombo, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
          .addComponent(propertyValueTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addGap(37, 37, 37))
    );
    xpathTabbedPane.addTab("Filter", filterTab);

    topButton.setText(bundle.getString("xpath.columns.toTopLabel"));
    topButton.setPreferredSize(new java.awt.Dimension(61, 23));
    topButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveColumnUp(evt);
      }
    });

    bottomButton.setText(bundle.getString("xpath.columns.toBottomLabel"));
    bottomButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveColumnDown(evt);
      }
    });

    leftButton.setText("<-");
    leftButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveColumnToAvailable(evt);
      }
    });

    rightButton.setText("->");
    rightButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveColumnToSelected(evt);
      }
    });

    availableLabel.setText(bundle.getString("xpath.columns.availableLabel"));

    jLabel3.setText(bundle.getString("xpath.columns.selectedLabel"));

    availableList.setModel(new DefaultListModel());
    availablePane.setViewportView(availableList);

    selectedList.setModel(new DefaultListModel());
    selectedPane.setViewportView(selectedList);

    GroupLayout columnsTabLayout = new GroupLayout(columnsTab);
    columnsTab.setLayout(columnsTabLayout);
    columnsTabLayout.setHorizontalGroup(
      columnsTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(columnsTabLayout.createSequentialGroup()
        .addGap(47, 47, 47)
        .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING, false)
          .addGroup(columnsTabLayout.createSequentialGroup()
            .addComponent(availablePane, GroupLayout.PREFERRED_SIZE, 161, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
            .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addComponent(rightButton)
              .addComponent(leftButton)))
          .addComponent(availableLabel))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addComponent(jLabel3)
          .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
            .addGroup(columnsTabLayout.createSequentialGroup()
              .addComponent(topButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
              .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
              .addComponent(bottomButton))
            .addComponent(selectedPane, GroupLayout.DEFAULT_SIZE, 165, Short.MAX_VALUE)))
        .addGap(89, 89, 89))
    );
    columnsTabLayout.setVerticalGroup(
      columnsTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(columnsTabLayout.createSequentialGroup()
        .addGap(37, 37, 37)
        .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(availableLabel)
          .addComponent(jLabel3))
        .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
        .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(columnsTabLayout.createSequentialGroup()
            .addComponent(rightButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(leftButton))
          .addComponent(availablePane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE)
          .addComponent(selectedPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 219, Short.MAX_VALUE))
        .addGap(5, 5, 5)
        .addGroup(columnsTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
          .addComponent(bottomButton)
          .addComponent(topButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
        .addContainerGap(112, Short.MAX_VALUE))
    );
    xpathTabbedPane.addTab("Columns", columnsTab);

    selectedSortPane.setBackground(java.awt.Color.white);
    selectedSortTable.setModel(sortTableModel);
    selectedSortTable.setGridColor(java.awt.Color.white);
    selectedSortTable.setPreferredSize(new java.awt.Dimension(225, 195));
    selectedSortPane.setViewportView(selectedSortTable);

    topSortButton.setText(bundle.getString("xpath.columns.toTopLabel"));
    topSortButton.setPreferredSize(new java.awt.Dimension(61, 23));
    topSortButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveSortColumnUp(evt);
      }
    });

    bottomSortButton.setText(bundle.getString("xpath.columns.toBottomLabel"));
    bottomSortButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveSortColumnDown(evt);
      }
    });

    availableSortList.setModel(new DefaultListModel());
    availableSortPane.setViewportView(availableSortList);

    rightSortButton.setText("->");
    rightSortButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveSortColumnToSelected(evt);
      }
    });

    leftSortButton.setText("<-");
    leftSortButton.addActionListener(new java.awt.event.ActionListener() {
      public void actionPerformed(java.awt.event.ActionEvent evt) {
        moveSortColumnToAvailable(evt);
      }
    });

    GroupLayout sortTabLayout = new GroupLayout(sortTab);
    sortTab.setLayout(sortTabLayout);
    sortTabLayout.setHorizontalGroup(
      sortTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(sortTabLayout.createSequentialGroup()
        .addContainerGap()
        .addGroup(sortTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(sortTabLayout.createSequentialGroup()
            .addComponent(availableSortPane, GroupLayout.PREFERRED_SIZE, 149, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(sortTabLayout.createParallelGroup(GroupLayout.Alignment.TRAILING)
              .addComponent(rightSortButton)
              .addComponent(leftSortButton))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(selectedSortPane, GroupLayout.DEFAULT_SIZE, 293, Short.MAX_VALUE))
          .addGroup(GroupLayout.Alignment.TRAILING, sortTabLayout.createSequentialGroup()
            .addComponent(topSortButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(bottomSortButton)))
        .addContainerGap())
    );
    sortTabLayout.setVerticalGroup(
      sortTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(sortTabLayout.createSequentialGroup()
        .addGap(111, 111, 111)
        .addGroup(sortTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
          .addGroup(sortTabLayout.createSequentialGroup()
            .addComponent(rightSortButton)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(leftSortButton)
            .addContainerGap())
          .addGroup(sortTabLayout.createSequentialGroup()
            .addGroup(sortTabLayout.createParallelGroup(GroupLayout.Alignment.LEADING)
              .addComponent(selectedSortPane, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE)
              .addComponent(availableSortPane, GroupLayout.Alignment.TRAILING, GroupLayout.DEFAULT_SIZE, 210, Short.MAX_VALUE))
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addGroup(sortTabLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
              .addComponent(bottomSortButton)
              .addComponent(topSortButton, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addGap(66, 66, 66))))
    );
    xpathTabbedPane.addTab("Sorting", sortTab);

    humanDescriptionScroll.setViewportView(humanDescriptionPane);

    resultPane.addTab(bundle.getString("xpath.filter.humanDescriptionTab"), humanDescriptionScroll);

    xpathScroll.setBorder(javax.swing.BorderFactory.createBevelBorder(javax.swing.border.BevelBorder.LOWERED));
    xpathPane.setBorder(null);
    xpathPane.setMinimumSize(new java.awt.Dimension(6, 100));
    xpathPane.setPreferredSize(new java.awt.Dimension(6, 85));
    xpathScroll.setViewportView(xpathPane);

    resultPane.addTab(bundle.getString("xpath.filter.xpathTab"), xpathScroll);
    
    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    layout.setHorizontalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(layout.createSequentialGroup()
        .addContainerGap()
        .addComponent(resultPane, GroupLayout.PREFERRED_SIZE, 526, Short.MAX_VALUE)
        .addContainerGap())
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addComponent(xpathTabbedPane, GroupLayout.DEFAULT_SIZE, 526, Short.MAX_VALUE)
          .addContainerGap()))
    );
    layout.setVerticalGroup(
      layout.createParallelGroup(GroupLayout.Alignment.LEADING)
      .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
        .addGap(478, 478, 478)
        .addComponent(resultPane, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE)
        .addGap(32, 32, 32))
      .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
        .addGroup(layout.createSequentialGroup()
          .addContainerGap()
          .addComponent(xpathTabbedPane, GroupLayout.PREFERRED_SIZE, 441, GroupLayout.PREFERRED_SIZE)
          .addContainerGap(187, Short.MAX_VALUE))
    ));
  }

  /**
   * Open type chooser dialog and select the type according to the type selected in it.
   * <p>
   * @param evt the event caught
   */
  private void selectType(ActionEvent evt)
  {
    // ===========================================================================
    // Activate the type chooser in order to update the type name
    TypeChooserDialog dialog = new TypeChooserDialog(null, true, server);
    dialog.setVisible(true);
    // Only a return status of 0 applies the chosen type; otherwise the panel is left as it was.
    if(dialog.getReturnStatus() == TypeChooserDialog.RET_OK)
    {
      typeDefinition = parentTypeDefinition = dialog.getDefinition();
      typeTextField.setText(namespaces.toPrefixName(typeDefinition.getName()));
      // updateType below empties and refills the selected columns, and their list listener
      // rebuilds the query again.
      updateQuery();
      updateType();
      treeConfiguration.enable();
    }
  }

  /** 
   * Select the node from the node tree
   */
  private void selectPath(ActionEvent evt)
  {

    try
    {
      // ===========================================================================
      // Activate the node chooser in order to update the path
      NodeChooserDialog dialog = new NodeChooserDialog(null, true, 
              server, "/", "*");

      dialog.setVisible(true);
      // For this chooser a return status of 1 applies the chosen path.
      if(dialog.getReturnStatus() == NodeChooserDialog.RET_OK)
      {
        // Setting the text already rebuilds the query through the path document listener.
        pathTextField.setText(dialog.getPath());
        updateQuery();
      }
    }
    catch(Exception e)
    {
      e.printStackTrace();
    }
  }

  /**
   * Property action.
   */
  class PropertyAction extends AbstractAction
  {
    public PropertyAction()
    {
      // Starts disabled. The controls bound to this action stay disabled until the tree holds an
      // expression.
      setEnabled(false);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // Combo boxes fire their action on programmatic selection changes too, and updateChild calls
      // this method directly. The action's own enabled flag is therefore checked here and used to
      // mute it while controls are rebuilt.
      if(!enabled)
      {
        return;
      }
      updateProperty();
    }
    
    /**
     * Reset the property value and update the selected tree node.
     */
    private void updateProperty()
    {
      // ===============================================================================
      // Nothing to do without properties
      if(propertyCombo.getItemCount() == 0)
      {
        return;
      }
      // ===============================================================================
      // Set the selected property according to the settings
      propertyValueTextField.setText("");
      treeNodeUpdater.updateTreeNode();
    }

  }
  

  /**
   * Add the property that user has selected to selected columns list.
   * <p>
   * @param evt the java event
   */
  private void moveColumnToSelected(ActionEvent evt) {
    Object[] toSelected = availableList.getSelectedValues(); 
    if(toSelected == null)
    {
      return;
    }
    
    // Each chosen column also becomes available for sorting. The sorting tab is enabled while at
    // least one column is selected.
    for(int i = 0; i < toSelected.length; i++)
    {
      ((DefaultListModel)selectedList.getModel()).addElement(toSelected[i]);
      ((DefaultListModel)availableSortList.getModel()).addElement(toSelected[i]);
      ((DefaultListModel)availableList.getModel()).removeElement(toSelected[i]);
    }
    xpathTabbedPane.setEnabledAt(2, ((DefaultListModel)selectedList.getModel()).size() 
                    > 0);
  }

  /**
   * Remove the selected column from the list.
   * <p>
   * @param evt the java event
   */
  private void moveColumnToAvailable(ActionEvent evt) {
    Object[] toAvailable = selectedList.getSelectedValues();
    if(toAvailable == null)
    {
      return;
    }
    // A column taken out of the selection is also removed from the sort candidates and from the
    // sort table, so ordering only uses selected columns.
    for(int i = 0; i < toAvailable.length; i++)
    {
      ((DefaultListModel)availableList.getModel()).addElement(toAvailable[i]);
      ((DefaultListModel)selectedList.getModel()).removeElement(toAvailable[i]);
      ((DefaultListModel)availableSortList.getModel()).removeElement(toAvailable[i]);
      sortTableModel.removeSortColumn((String)toAvailable[i]);
    }
    xpathTabbedPane.setEnabledAt(2, ((DefaultListModel)selectedList.getModel()).size() 
                    > 0);
  }

  /**
   * Move an object up in the list of properties.
   * <p>
   * @param evt the java event
   */
  private void moveColumnUp(ActionEvent evt) {
      Object[] up = selectedList.getSelectedValues();
      int[] selectionResult = new int[up.length];
      DefaultListModel model = (DefaultListModel)selectedList.getModel();
      int j = 0;
      for(int i = 0; i < up.length; i++)
      {
        int index = model.indexOf(up[i]);
        // Selected values come top to bottom, so a selected block moves up as a unit. An item
        // already at index 0, or not found, stays where it is.
        if(index <= 0)
        {
          continue;
        }
        model.removeElement(up[i]);
        // The new index is remembered so the moved items stay selected.
        selectionResult[j++] = --index;
        model.add(index, up[i]);
      }
      for(int selected : selectionResult)
      {
        selectedList.getSelectionModel().addSelectionInterval(selected, 
                        selected);
      }
  }

  /**
   * Move an object down in the list of properties.
   * <p>
   * @param evt the java event
   */
  private void moveColumnDown(ActionEvent evt) {
      Object[] down = selectedList.getSelectedValues();
      int[] selectionResult = new int[down.length];
      DefaultListModel model = (DefaultListModel)selectedList.getModel();
      // Runs from the last selected item upward, so moving one item down never displaces a
      // selected item that has not moved yet. With a and b selected in [a,b,c], b moves first,
      // giving [c,a,b].
      for(int i = down.length - 1, j = 0; i >= 0; i--)
      {
        int index = model.indexOf(down[i]);
        // The last item cannot move further down and is skipped.
        if(index >= model.size() - 1)
        {
          continue;
        }
        model.removeElement(down[i]);
        selectionResult[j++] = ++index;
        model.add(index, down[i]);
      }
      for(int selected : selectionResult)
      {
        selectedList.getSelectionModel().addSelectionInterval(selected, 
                        selected);
      }
  }

  /**
   * Move the selected sort options up in the sorting table.
   * No actions for the sort not selected in the table.
   * 
   * @param evt move up sort column table entry
   */
  private void moveSortColumnUp(ActionEvent evt) {
    int[] up = selectedSortTable.getSelectedRows();
    int[] selectionResult = sortTableModel.moveUp(up);
    for(int selected : selectionResult)
    {
      selectedSortTable.getSelectionModel().addSelectionInterval(selected, selected);
    }
  }

  /**
   * Move the selected sort options down in the sorting table.
   * No actions for the sort not selected in the table.
   * 
   * @param evt move down sort column table entry
   */
  private void moveSortColumnDown(ActionEvent evt) {
    int[] down = selectedSortTable.getSelectedRows();
    int[] selectionResult = sortTableModel.moveDown(down);
    for(int selected : selectionResult)
    {
      selectedSortTable.getSelectionModel().addSelectionInterval(selected, selected);
    }
  }

  /**
   * Add the properties that user has selected to the sort columns.
   * <p>
   * @param evt the java event
   */
  private void moveSortColumnToSelected(ActionEvent evt) {
    Object[] toSelected = availableSortList.getSelectedValues(); 
    if(toSelected == null)
    {
      return;
    }
    
    for(int i = 0; i < toSelected.length; i++)
    {
      // New sort entries start ascending and are appended after the existing ones.
      sortTableModel.addSortColumn(new SortColumn((String)toSelected[i], SortDirection.ascending));
      ((DefaultListModel)availableSortList.getModel()).removeElement(toSelected[i]);
    }
  }

  /**
   * Remove the item that has been selected in the sort columns.
   * Adds items to available columns
   * <p>
   * @param evt the java event passed here
   */
  private void moveSortColumnToAvailable(ActionEvent evt) {
    int[] toAvailable = selectedSortTable.getSelectedRows();
    if(toAvailable == null)
    {
      return;
    }
    for(int i = toAvailable.length - 1; i >= 0; i--)
    {
      ((DefaultListModel)availableSortList.getModel()).addElement(sortTableModel.getSortColumn(toAvailable[i]).getProperty());
      sortTableModel.removeSortColumn(toAvailable[i]);
    }
  }

  /**
   * Child action.
   */
  class ChildAction extends AbstractAction
  {
    public ChildAction()
    {
      setEnabled(false);
    }
    
    public void actionPerformed(ActionEvent e)
    {
      // As with PropertyAction, the child combo fires while its items are rebuilt, so the enabled
      // flag mutes it.
      if(!enabled)
      {
        return;
      }
      updateChild();
    }
    
    /** 
     * Switch the type definition to the selected child's type.
     */
    protected void updateChild()
    {
      // ===============================================================================
      // Convert the child selection into the type selection
      // and update the properties dialog
      if(childCombo.getItemCount() == 0)
      {
        return;
      }
      String childName = (String)childCombo.getSelectedItem();
      // The empty entry stands for the constraint type itself, so the offered properties return to
      // those of the parent type.
      if(childName.length() == 0)
      {
        typeDefinition = parentTypeDefinition;
        // Passing false keeps the child combo's items, so the current child selection survives the
        // rebuild.
        updateType(namespaces.toPrefixName(typeDefinition.getName()), false);
      }
      else
      {
        // Matching is by prefixed name against the child definitions of the parent type and its
        // supertypes, the type's own first. The first matching child's default primary type
        // becomes the type whose properties are offered.
        for(NodeDefinition childDefinition : getAllChildNodeDefinitions(parentTypeDefinition))
        {
          String name = namespaces.toPrefixName(childDefinition.getName());
          if(name.equals(childName))
          {
            typeDefinition = getNodeTypes().get(childDefinition.getDefaultPrimaryType());
            updateType(namespaces.toPrefixName(typeDefinition.getName()), false);
            break;
          }
        }
      }
      
      // Called directly, with no event, to reset the value and write the new child and property
      // into the selected node. It returns at once while the property action is disabled.
      propertyAction.actionPerformed(null);
    }
  }
  
  /**
   * Sort table model.
   */
  static class SortTableModel extends AbstractTableModel
  {
    /**
     * Maximal width of the checkbox columns in the table
     */
    public static final int MAX_CHECKBOX = 70;
    /**
     * Sort columns
     */
    LinkedList<SortColumn> sortColumns = new LinkedList<SortColumn>();
    /**
     * Headers with lookup keys for the bundle
     */
    String[] columnKeys = new String[]{
      "sortColumn.columnName",
      "sortColumn.columnAscending",
      "sortColumn.columnDescending"
    };
    /**
     * The properties bundle
     */
    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/view/resources/ClientBundle");
    /**
     * Default nullary constructor
     */
    public SortTableModel()
    {
      sortColumns = new LinkedList<SortColumn>();
    }
    /**
     * Add the sort column to the table
     * @param sortColumn column to add
     */
    public void addSortColumn(SortColumn sortColumn)
    {
      // Entries are appended, and the list order is the ordering order passed to the query.
      sortColumns.add(sortColumn);
      fireTableDataChanged();
    }
    
    /**
     * Remove sort column from the sort column table
     * @param row removable row
     */
    public void removeSortColumn(int row)
    {
      sortColumns.remove(row);
      fireTableDataChanged();
    }
    /**
     * Remove column giving its name
     * @param propertyName the columnName
     */
    public void removeSortColumn(String propertyName)
    {
      // Only the first entry with this property is removed.
      Iterator<SortColumn> i = sortColumns.iterator();
      while(i.hasNext())
      {
        SortColumn column = i.next();
        if(column.getProperty().equals(propertyName))
        {
          i.remove();
          fireTableDataChanged();
          break;
        }
      }
    }
    
    /**
     * Acquire the column by row index
     * @param row the row index
     * @return sort column acquired
     */
    public SortColumn getSortColumn(int row)
    {
      return sortColumns.get(row);
    }
    
    /**
     * Get sort columns
     * @return acquired sort column
     */
    public SortColumn[] getSortColumns()
    {
      return sortColumns.toArray(new SortColumn[sortColumns.size()]);
    }
    
    /**
     * Move selected items up in sortcolumn table
     * @param rows move those rows up
     * @return new sort column table row selection
     */
    public int[] moveUp(int[] rows)
    {
      int[] result = new int[rows.length];
      int j = 0;
      for(int row : rows)
      {
        // Each row is swapped with the one above it, in the order given. With ascending rows a
        // block moves up together: rows {1,2} in [a,b,c] give [b,c,a] and the new selection {0,1}.
        // Row 0 and out-of-range rows are skipped and left out of the returned selection.
        if(row <= 0 || row >= sortColumns.size())
        {
          continue;
        }
        SortColumn down = sortColumns.get(row - 1);
        SortColumn up = sortColumns.get(row);
        sortColumns.set(row - 1, up);
        sortColumns.set(row, down);
        result[j++] = row - 1;
      }
      fireTableDataChanged();
      
      // ------------------------------------------------------------------
      // Trim the result to the rows actually moved
      // ------------------------------------------------------------------
      if(j < rows.length)
      {
        // For rows {0,2} only row 2 moves, so the result array of two is cut down to the one new
        // index {1}.
        int[] newResult = new int[j];
        System.arraycopy(result, 0, newResult, 0, newResult.length);
        result = newResult;
      }
      return result;
    }
    
    /**
     * Move selected items down in the column table
     * strictly speaking, increase their indexes
     * 
     * @param rows the rows to move
     * @return newly highlighted row numbers
     */
    public int[] moveDown(int[] rows)
    {
      int[] result = new int[rows.length];
      int j = 0;
      
      for(int k = rows.length - 1; k >= 0; k--)
      {
        int row = rows[k];
        // Rows run from last to first so a block moves down together. The last row and
        // out-of-range rows are skipped and left out of the returned selection.
        if(row < 0 || row >= sortColumns.size() - 1)
        {
          continue;
        }
        SortColumn up = sortColumns.get(row + 1);
        SortColumn down = sortColumns.get(row);
        sortColumns.set(row, up);
        sortColumns.set(row + 1, down);
        result[j++] = row + 1;
      }
      fireTableDataChanged();
      // ------------------------------------------------------------------
      // Trim the result to the rows actually moved
      if(j < rows.length)
      {
        int[] newResult = new int[j];
        System.arraycopy(result, 0, newResult, 0, newResult.length);
        result = newResult;
      }
      return result;
    }
    
    /** 
     * Clear the sort columns
     */
    public void clear()
    {
      sortColumns.clear();
    }
    
    /**
     * get the number of rows in the model
     * 
     * @return model sort rows count
     */
    public int getRowCount()
    {
      return sortColumns.size();
    }
    
    /**
     * Acquires the current column count, which is always 3
     * 
     * @return column count
     */
    public int getColumnCount()
    {
      return 3;
    }
    
    /**
     * Get column name
     * 
     * @param column number
     * @return column name for the specified column number
     */
    public String getColumnName(int column)
    {
      return bundle.getString(columnKeys[column]);
    }
    
    Class[] types = new Class[]{
      String.class, 
      Boolean.class, Boolean.class
    };
    
    /**
     * acquire column class
     * 
     * @param column column that will be acquired
     * @return the column class
     */
    public Class<?> getColumnClass(int column)
    {
      // The Boolean classes make the table render and edit columns 1 and 2 as checkboxes. Columns
      // out of range get null.
      return column >= 0 && column < getColumnCount() ?
              types[column] : null;
    }
    
    /**
     * Acquire value from this table model
     * 
     * @param row the row-number
     * @param column the column-number
     * @return value for the specified row and column
     */
    public Object getValueAt(int row, int column)
    {
      if(row < 0 || row >= sortColumns.size())
      {
        return null;
      }
      if(column < 0 || column >= getColumnCount())
      {
        return null;
      }
      SortColumn sortColumn = sortColumns.get(row);
      // Relies on toArray giving one entry per table column, in the order of columnKeys.
      return sortColumn.toArray()[column];
    }
    
    /**
     * Set valueat row and column
     * 
     * @param value value to set
     * @param row row that will get value
     * @param column column that will get value
     */
    public void setValueAt(Object value, int row, int column)
    {
      
      if(row < 0 || row >= sortColumns.size())
      {
        return;
      }
      if(column < 0 || column >= getColumnCount())
      {
        return;
      }
      SortColumn sortColumn = sortColumns.get(row);
      switch(column)
      {
        case 0:
          sortColumn.setProperty((String)value);
          break;
        case 1:
          // The two checkbox columns are complementary. Ticking ascending sets ascending and
          // clearing it sets descending; column 2 mirrors this. Firing the row update refreshes
          // both boxes and, through the listener added in initExtended, rebuilds the query.
          if(((Boolean)value).booleanValue())
          {
            sortColumn.setDirection(SortDirection.ascending);
          }
          else
          {
            sortColumn.setDirection(SortDirection.descending);
          }
          fireTableRowsUpdated(row, row);
          break;
        case 2:
          if(((Boolean)value).booleanValue())
          {
            sortColumn.setDirection(SortDirection.descending);
          }
          else
          {
            sortColumn.setDirection(SortDirection.ascending);
          }
          fireTableRowsUpdated(row, row);
          break;
      }
    }
    
    /**
     * Only the two direction columns are editable
     * 
     * @param rowIndex row number
     * @param columnIndex column number
     * @return flag indicating the table cell is editable
     */
    public boolean isCellEditable(int rowIndex, int columnIndex)
    {
      // True only for columns 1 and 2, the direction checkboxes. The property name cannot be
      // edited.
      return !(columnIndex != 1 && columnIndex != 2);
    }
    
  }
  
  /**
   * Created by a field initializer, so it exists before the constructor body runs initComponents,
   * which installs it in the table.
   */
  SortTableModel sortTableModel = new SortTableModel();

  /**
   * Value text field document listener.
   */
  class ValueDocumentListener implements DocumentListener
  {
    /**
     * Attributes changed.
     */
    public void changedUpdate(DocumentEvent e)
    {
      // Each change, including undo and setText, writes into the selected node.
      treeNodeUpdater.updateTreeNode();
    }

    /**
     * Something inserted.
     */
    public void insertUpdate(DocumentEvent e)
    {
      treeNodeUpdater.updateTreeNode();
    }

    /**
     * Something has been removed.
     */
    public void removeUpdate(DocumentEvent e)
    {
      treeNodeUpdater.updateTreeNode();
    }
    
  }

  /**
   * Like the other listeners used in initComponents, this is a field initializer and so exists
   * before the constructor body runs.
   */
  ValueDocumentListener valueDocumentListener = new ValueDocumentListener();
  
  /**
   * Rebuilds the query on every path edit.
   */
  class PathDocumentListener implements DocumentListener
  {
    /**
     * Update query.
     */
    public void changedUpdate(DocumentEvent e)
    {
      updateQuery();
    }

    /**
     * Update query.
     */
    public void insertUpdate(DocumentEvent e)
    {
      updateQuery();
    }

    /**
     * Update query.
     */
    public void removeUpdate(DocumentEvent e)
    {
      updateQuery();
    }
    
  }
  
  /**
   * Path document listener.
   */
  PathDocumentListener pathDocumentListener = new PathDocumentListener();
  
   /**
   * Content listener for the 'selected columns'.
   */
  ListDataListener columnListener = new ListDataListener()
  {
    public void contentsChanged(ListDataEvent e)
    {
      updateQuery();
    }
    
    public void intervalAdded(ListDataEvent e)
    {
      updateQuery();
    }
    
    public void intervalRemoved(ListDataEvent e)
    {
      updateQuery();
    }
  };
  
  /**
   * Default text field undoable edit listener.
   * Undoes the edit if the input does not match the requirements.
   */
  UndoableEditListener textFieldUndoableEditListener = new UndoableEditListener(){
    UndoManager undo = new UndoManager();
    public void undoableEditHappened(UndoableEditEvent e)
    {
      // Every edit is recorded and undone at once if the value no longer passes
      // checkPropertyValue, so the value field keeps only text that passes. The listener serves
      // both the path and the value field, but the check reads only the value field and the
      // selected property. Undoing fires the document listeners again, which pass the restored
      // text on.
      undo.addEdit(e.getEdit());
      if(!checkPropertyValue())
      {
        undo.undo();
      }
    }
  };
  
  /**
   * Writes the controls into the selected tree expression. Its enabled flag lets
   * ValueConstraintTreeSelectionListener fill the controls from a node without writing them back.
   */
  class TreeNodeUpdater
  {
    boolean enabled = true;
    /**
     * Update the selected tree node from the controls.
     */
    protected void updateTreeNode()
    {
      // Muted while the controls are being filled from a node. Nothing is written without a
      // selected node or while the root holds no expression.
      if(!isEnabled())
      {
        return;
      }
      
      // ===============================================================================
      // Set the selected property according to the settings
      if(treePanel.getTree().getSelectionPath() == null 
                      || treePanel.getTree().getModel().getChildCount(treePanel.getTree().getModel().getRoot()) == 0)
      {
        return;
      }

      DefaultMutableTreeNode treeNode = (DefaultMutableTreeNode)treePanel.getTree().getSelectionPath().getLastPathComponent();
      if(treeNode.getUserObject() instanceof ExpressionNode)
      {
        ExpressionNode expression = (ExpressionNode)treeNode.getUserObject();
        expression.setChildName((String)childCombo.getSelectedItem());
        expression.setPropertyName((String)propertyCombo.getSelectedItem());
        expression.setPropertyType(propertyTypes.get(expression.getPropertyName()).intValue());
        if(operatorCombo.getSelectedItem() != null)
        {
          expression.setOperator(((XPathOperator)operatorCombo.getSelectedItem()).getOperator());
        }
        expression.setValue(propertyValueTextField.getText());

        ((DefaultTreeModel)treePanel.getTree().getModel()).nodeChanged(treeNode);
        // nodeChanged above makes the tree repaint the node's new text before the query is
        // rebuilt.
        updateQuery();
      }
    }
    
    public boolean isEnabled()
    {
      return enabled;
    }

    public void setEnabled(boolean enabled)
    {
      this.enabled = enabled;
    }
    
  }
  
  /**
   * Test if the specified string is empty.
   * <p>
   * @param value the value to test
   * @return true if the value is considered to be empty
   */
  protected boolean isEmpty(String value)
  {
    return value == null || value.length() == 0;
  }
  
  /**
   * Flag which is set up when the query is supposed to be updated
   */
  boolean queryUpdateEnabled = true;

  public boolean isQueryUpdateEnabled()
  {
    return queryUpdateEnabled;
  }

  public void setQueryUpdateEnabled(boolean queryUpdateEnabled)
  {
    this.queryUpdateEnabled = queryUpdateEnabled;
  }
  
  /**
   * The main method to update the query in order
   * to get it up to date with the controls.
   */
  protected void updateQuery()
  {
    // Skipped while setXPathQuery fills the controls.
    if(!isQueryUpdateEnabled())
    {
      return;
    }
    // The query is rebuilt in full from the controls on every call. Column order follows the
    // selected list, and ordering follows the sort table rows.
    query.setTypeConstraint(typeTextField.getText());
    query.setPathConstraint(pathTextField.getText());
    DefaultMutableTreeNode valueConstraint = (DefaultMutableTreeNode)((DefaultTreeModel)treePanel.getTree().getModel()).getRoot();
    query.setValueConstraint(valueConstraint);
    Object[] selectedColumns = ((DefaultListModel)selectedList.getModel()).toArray();
    String[] selectedColumnNames = new String[selectedColumns.length];
    for(int i = 0; i < selectedColumns.length; i++)
    {
      selectedColumnNames[i] = (String)selectedColumns[i];
    }
    query.setColumnSpecifier(selectedColumnNames);
    query.setOrderingSpecifier(sortTableModel.getSortColumns());
    xpathPane.setText(query.getXPathQuery());
    humanDescriptionPane.setText(query.getHumanDescription());
  }
  
  /**
   * Check if the property value matches the requirements according to its type.
   * <p>
   * @return true if the property value matches the requirements
   */
  protected boolean checkPropertyValue()
  {
    String propertyName = (String)propertyCombo.getSelectedItem();
    String propertyValue = propertyValueTextField.getText();
    
    // With no property, no type, an empty value or a property without a recorded type, there is
    // nothing to check. Returning true keeps the edit, so the field can always be cleared.
    if(propertyName == null || typeDefinition == null 
                    || propertyValue == null 
                    || propertyValue.length() == 0
                    || !propertyTypes.containsKey(propertyName))
    {
      // The property has not been set -- thus, it should be true
      return true;
    }
    int propertyType = propertyTypes.get(propertyName).intValue();
    boolean result = true;
    // Each type code handled here gets a check that accepts incomplete input while typing. Codes
    // not listed accept any value.
    switch(propertyType)
    {
      case 3: 
        if(!isLong(propertyValue))
        {
          result = false;
        }
        break;
      case 4: 
        if(!isDouble(propertyValue))
        {
          result = false;
        }
        break;
      case 6: 
        if(!isBoolean(propertyValue))
        {
          result = false;
        }
        break;
      case 5: 
        if(!isDate(propertyValue))
        {
          result = false;
        }
        break;
    }
    return result;
  }
  
  /**
   * Check if the specified value is the long value.
   * @param value the value being checked
   * @return true if tested value is long, false otherwise.
   */
  protected boolean isLong(String value)
  {
    // Digits only, with no sign, so "-5" is rejected. checkPropertyValue accepts the empty string
    // before it gets here.
    for(int i = 0; i < value.length(); i++)
    {
      if(!Character.isDigit(value.charAt(i)))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Check if the specified value is the the double value.
   * @param value the value being checked
   * @return true if tested value is double, false otherwise.
   */
  protected boolean isDouble(String value)
  {
    // =========================================================================
    // Eliminate the sign
    if(value.startsWith("-") || value.startsWith("+"))
    {
      value = value.substring(1);
    }
    
    // A lone sign passes, so typing "-" or "+" as the first character is not undone.
    if(value.length() == 0)
    {
      return true;
    }

    // =========================================================================
    // The predecimal part
    int i = 0;
    while(i < value.length())
    {
      char c = value.charAt(i);
      if(Character.isDigit(c))
      {
        i++;
        continue;
      }
      else if(c == '.')
      {
        break;
      }
      else
      {
        return false;
      }
    }
    // Reached when there is no dot or the dot is the last character, so "12" and "12." both pass.
    // With "12.5" the dot sits at index 2, below the last index 3, and the fraction is checked.
    if(i >= value.length() - 1)
    {
      return true;
    }
    // =========================================================================
    // The postdecimal
    value = value.substring(i + 1);
    for(i = 0; i < value.length(); i++)
    {
      char c = value.charAt(i);
      if(!Character.isDigit(c))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Check if the specified value is the beginning of a boolean value.
   * @param value the value being checked
   * @return true if tested value is boolean, false otherwise.
   */
  protected boolean isBoolean(String value)
  {
    // The input only has to be a prefix of "true" or "false", ignoring its case, so "T", "fal" and
    // "FALSE" pass while "yes" does not.
    String[] booleanValues = new String[]{"true", "false"};
    for(String booleanValue : booleanValues)
    {
      if(booleanValue.startsWith(value.toLowerCase()))
      {
        return true;
      }
    }
    return false;
  }
  
  /**
   * Check if the specified value is the beginning of a date value.
   * @param value the value being checked
   * @return true if tested value is date, false otherwise.
   */
  protected boolean isDate(String value)
  {
    // Each input character is compared with this template. Where the template has a digit, the
    // input must be a digit no greater than it; anywhere else the character must match exactly.
    // Only a prefix is needed, so partly typed dates pass: "2024-1" passes, "2024-2" fails because
    // 2 exceeds the 1 at that position, and "2024/" fails on the separator.
    String pattern = "2999-19-39T29:69:69";
    // Input longer than the 19-character template is rejected before any position is read from the
    // template.
    if(value.length() > pattern.length())
    {
      return false;
    }
    for(int i = 0; i < value.length(); i++)
    {
      if(Character.isDigit(pattern.charAt(i)))
      {
        if(!Character.isDigit(value.charAt(i)))
        {
          return false;
        }
        else if(value.charAt(i) > pattern.charAt(i))
        {
          return false;
        }
      }
      else if(pattern.charAt(i) != value.charAt(i))
      {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Check if the input is the number.
   * 
   * @param value the pattern to check
   * @param maxLength maximal length of the specified value
   * @return -1 if a non-digit is found, otherwise the number of
   * checked characters.
   */
  private int isNumber(String value, int maxLength)
  {
      int i = 0;
      for( ; i < value.length() && i < maxLength; i++)
      {
          char c = value.charAt(i);
          if(!Character.isDigit(c))
          {
              return -1;
          }
      }
      return i;
  }
  
  private int isString(String[] values, String pattern)
  {
      for(String value : values)
      {
          if(pattern.startsWith(value))
          {
              return value.length();
          }
      }
      return -1;
  }
  
  //---------------------------------------------------------------------------
  // Patterns {
  private static Pattern longPattern = Pattern.compile("[0-9]*");
  private static Pattern doublePattern = Pattern.compile("[+-]?[0-9]+(\\.)?[0-9]*");
  private static Pattern booleanPattern = Pattern.compile("true|TRUE|false|FALSE");
  private static Pattern datePattern = Pattern.compile("[1-2]{1}[0-9]{3}-[0-9]{2}-[0-9]{2}T[0-9]{2}:[0-9]{2}:[0-9]{2}");
  // }
  
  HashMap<String, Integer> propertyTypes;
  
  protected void addTypeProperties(NodeTypeDefinition typeDefinition)
  {
    PropertyDefinition[] properties = typeDefinition.getDeclaredPropertyDefinitions();
    for(int i = 0; i < properties.length; i++)
    {
      // Only properties whose required type is one of these codes are offered as filter properties
      // and columns; all others are skipped.
      if(properties[i].getRequiredType() == PropertyType.NAME
                      || properties[i].getRequiredType() == PropertyType.UNDEFINED
                      || properties[i].getRequiredType() == PropertyType.PATH
                      || properties[i].getRequiredType() == PropertyType.STRING
                      || properties[i].getRequiredType() == PropertyType.REFERENCE
                      || properties[i].getRequiredType() == PropertyType.LONG
                      || properties[i].getRequiredType() == PropertyType.DOUBLE
                      || properties[i].getRequiredType() == PropertyType.BOOLEAN
                      || properties[i].getRequiredType() == PropertyType.DATE)
      {
        String propertyName = namespaces.toPrefixName(properties[i].getName());
        // The type code is kept per prefixed name for checkPropertyValue and for filling
        // expressions.
        propertyTypes.put(propertyName, new Integer(properties[i].getRequiredType()));
        propertyCombo.addItem(propertyName);
        ((DefaultListModel)availableList.getModel()).addElement(propertyName);
      }
    }
    // ===========================================================================
    // Add super properties to the list of properties
    for(int i = 0; i < typeDefinition.getSupertypes().length; i++)
    {
      // Supertypes are resolved through getNodeTypes, which may load the definitions from the
      // server on first use. Inherited properties are added after the type's own, recursively.
      NodeTypeDefinition superType = getNodeTypes().get(typeDefinition.getSupertypes()[i]);
      addTypeProperties(superType);
    }
  }
  
  protected void addChildren(NodeTypeDefinition typeDefinition)
  {
    NodeDefinition[] childDefinitions = typeDefinition.getDeclaredChildNodeDefinitions();
    for(NodeDefinition childDefinition : childDefinitions)
    {
      childCombo.addItem(namespaces.toPrefixName(childDefinition.getName()));
    }
    // ===========================================================================
    // Add the children of the super types
    for(int i = 0; i < typeDefinition.getSupertypes().length; i++)
    {
      // Children of supertypes are listed after the type's own and are found through the same
      // lazily loaded node types.
      NodeTypeDefinition superType = getNodeTypes().get(typeDefinition.getSupertypes()[i]);
      addChildren(superType);
    }
  }
  
  private List<NodeDefinition> getAllChildNodeDefinitions(NodeTypeDefinition typeDefinition)
  {
    List<NodeDefinition> definitions = new LinkedList<NodeDefinition>(Arrays.asList(typeDefinition.getDeclaredChildNodeDefinitions()));
    for(int i = 0; i < typeDefinition.getSupertypes().length; i++)
    {
      definitions.addAll(getAllChildNodeDefinitions(getNodeTypes().get(typeDefinition.getSupertypes()[i])));
    }
    return definitions;
  }
  
  private static final int TAB_FILTER = 0;
  private static final int TAB_COLUMNS = 1;
  private static final int TAB_SORTING = 2;
  
  protected void updateType()
  {
    updateType(typeTextField.getText(), true);
  }
  protected void updateType(String type, boolean updateChildren)
  {
    // disable the child buttons during re-routine.
    boolean child = childAction.isEnabled();
    // Both actions are muted while the combos are emptied and refilled. removeAllItems and addItem
    // fire action events that would otherwise run updateChild and updateProperty on half-built
    // lists. The earlier states are restored at the end.
    childAction.setEnabled(false);

    // disable the property co-relations
    boolean property = propertyAction.isEnabled();
    propertyAction.setEnabled(false);
    
    boolean hasType = !isEmpty(type);
    // The columns tab needs a type name. The sorting tab stays off until columns are selected
    // again, because the selected list is emptied below.
    xpathTabbedPane.setEnabledAt(TAB_COLUMNS, hasType);
    // ===========================================================================
    // The sorting tab gets enabled again when columns are selected.
    xpathTabbedPane.setEnabledAt(TAB_SORTING, false);
    
    // When switching to a child's type the child combo keeps its items, so updateChildren is false
    // there.
    if(updateChildren)
    {
      childCombo.removeAllItems();
    }
    propertyCombo.removeAllItems();
    operatorCombo.removeAllItems();
    ((DefaultListModel)availableList.getModel()).removeAllElements();
    ((DefaultListModel)availableSortList.getModel()).removeAllElements();
    sortTableModel.clear();
    sortTableModel.fireTableDataChanged();
    ((DefaultListModel)selectedList.getModel()).removeAllElements();
    if(typeDefinition != null)
    {
      if(updateChildren)
      {
        // This empty first entry means "no child" and is the one selected by setXPathQuery.
        childCombo.addItem("");
      }
      // Property types are collected afresh for each type, so lookups only see the properties of
      // the current type and its supertypes.
      propertyTypes = new HashMap<String, Integer>();
      addTypeProperties(typeDefinition);
      if(updateChildren)
      {
        addChildren(typeDefinition);
      }
      //-------------------------------------------------------------------------------------------
      // Add default properties
      ((DefaultListModel)selectedList.getModel()).addElement("jcr:path");
      // Only select queries offer the node name as a column.
      if(mode == MODE_SELECT_QUERY)
      {
        ((DefaultListModel)availableList.getModel()).addElement(QName.NAME_PROPERTY.getLocalName());
      }
      // The offered operators follow the required type of the first declared property. With no
      // declared property the operator combo stays empty.
      if(typeDefinition.getDeclaredPropertyDefinitions().length > 0)
      {
        availableList.setSelectedIndex(0);
        Operator[] operators = PropertyTypeOperators.getOperators(typeDefinition.getDeclaredPropertyDefinitions()[0].getRequiredType());
        for(int i = 0; i < operators.length; i++)
        {
          operatorCombo.addItem(XPathOperators.get(operators[i]));
        }
      }
      else
      {
        operatorCombo.removeAllItems();
      }
    }
    // ===========================================================================
    // Re-enable
    childAction.setEnabled(child);
    propertyAction.setEnabled(property);
    
    // The selected tree node is rewritten from the rebuilt controls.
    treeNodeUpdater.updateTreeNode();
  }
  
  private javax.swing.JLabel availableLabel;
  private javax.swing.JList availableList;
  private javax.swing.JScrollPane availablePane;
  private javax.swing.JList availableSortList;
  private javax.swing.JScrollPane availableSortPane;
  private javax.swing.JButton bottomButton;
  private javax.swing.JButton bottomSortButton;
  private javax.swing.JComboBox childCombo;
  private javax.swing.JLabel childLabel;
  private javax.swing.JPanel columnsTab;
  private javax.swing.JPanel filterTab;
  private javax.swing.JTextPane humanDescriptionPane;
  private javax.swing.JScrollPane humanDescriptionScroll;
  private javax.swing.JLabel jLabel3;
  private javax.swing.JButton leftButton;
  private javax.swing.JButton leftSortButton;
  private javax.swing.JComboBox operatorCombo;
  private javax.swing.JLabel operatorLabel;
  private javax.swing.JButton pathButton;
  private javax.swing.JLabel pathLabel;
  private javax.swing.JTextField pathTextField;
  private javax.swing.JComboBox propertyCombo;
  private javax.swing.JLabel propertyLabel;
  private javax.swing.JLabel propertyValueLabel;
  private javax.swing.JTextField propertyValueTextField;
  private javax.swing.JTabbedPane resultPane;
  private javax.swing.JButton rightButton;
  private javax.swing.JButton rightSortButton;
  private javax.swing.JList selectedList;
  private javax.swing.JScrollPane selectedPane;
  private javax.swing.JScrollPane selectedSortPane;
  private javax.swing.JTable selectedSortTable;
  private javax.swing.JPanel sortTab;
  private javax.swing.JButton topButton;
  private javax.swing.JButton topSortButton;
  private javax.swing.JButton typeButton;
  private javax.swing.JLabel typeLabel;
  private javax.swing.JTextField typeTextField;
  private javax.swing.JLabel valueLabel;
  private javax.swing.JPanel valuePanel;
  private javax.swing.JTextPane xpathPane;
  private javax.swing.JScrollPane xpathScroll;
  private javax.swing.JTabbedPane xpathTabbedPane;
  
}
