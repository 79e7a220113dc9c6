/*
 * Edits the access-control entries of one node path: a list of principals (roles and users) sits
 * above a table of the selected principal's privileges, each privilege with granted and denied
 * checkboxes. The list is filled from the node's own entries, then from inherited ones, with roles
 * kept in front of users. The table rows are the same Privilege objects the principal holds, so
 * checkbox edits change them in place. Each time the selection changes, the listener writes the
 * table rows back into the old principal and then loads the new one. Inherited principals are
 * shown grey and their table is disabled.
 */
package offset.nodes.client.dialog.ac.view;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.LayoutStyle;
import javax.swing.border.EmptyBorder;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.table.AbstractTableModel;

import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.dialog.ac.model.AccessControlModel;
import offset.nodes.client.model.ActivePanelContainer;
import offset.nodes.client.model.Initializable;

@SuppressWarnings("serial")
public class AccessControlPanel 
	extends JPanel implements Initializable
{
	/**
	 * Keeps roles at the front and users at the back. Roles are inserted at index 0, so the most
	 * recently added role comes first, while users are appended. addPrincipal drops anything that
	 * is neither a User nor a Role.
	 */
	static class PrincipalListModel
    extends DefaultListModel 
	{
		public void addUser( User user )
		{
			add( getSize(), user );
		}

		public void addRole( Role role )
		{
			this.add( 0, role);
		}

		public void addPrincipal( Principal principal )
		{
			if ((principal instanceof User)) {
				addUser((User)principal);
			} else if ((principal instanceof Role)) {
				addRole((Role)principal);
			}
		}
		
		/**
		 * Adds in iteration order, so roles come out reversed at the top while users keep their
		 * order; for example roles A, B and user C give B, A, C.
		 */
		public void addAll( Collection<Principal> principals )
		{
			Iterator<Principal> i = principals.iterator();
			while ( i.hasNext() )
			{
				addPrincipal( i.next() );
			}
		}
	}
	/**
	 * One label is reused for every row, so each call resets text, icon and both colours to keep
	 * the previous row's look from leaking through. Inherited principals are drawn grey whether
	 * selected or not; selected rows get a navy background.
	 */
	static class PrincipalCellRenderer extends JLabel implements javax.swing.ListCellRenderer {
	    private static final Color HIGHLIGHT_COLOR = new Color(0, 0, 128);

	    public PrincipalCellRenderer()
	    {
	      setOpaque(true);
	      setIconTextGap(12);
	      setBorder(new javax.swing.border.EmptyBorder(1, 5, 0, 0));
	    }

	    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
	    {
	      Principal entry = (Principal)value;
	      setText(entry.getName());
	      setIcon(entry.getImage());
	      if (isSelected) {
	        setBackground(HIGHLIGHT_COLOR);
	        if ( entry.isInherited() )
	        {
	        	setForeground(Color.gray);
	        }
	        else
	        {
	        	setForeground(Color.white);
	        }
	      } else {
	        setBackground(Color.white);
	        if ( entry.isInherited() )
	        {
	          setForeground(Color.gray);
	        }
	        else
	        {
	        	setForeground(Color.black);
	        }
	      }
	      return this;
	    }
	}

	/**
	 * Renders only the name column, as plain text. The granted and denied columns use the table's
	 * default Boolean checkbox renderer, chosen through getColumnClass.
	 */
	static class PrivilegeCellRenderer extends JLabel implements javax.swing.table.TableCellRenderer
	{
	    private static final Color HIGHLIGHT_COLOR = new Color(0, 0, 128);

		public PrivilegeCellRenderer()
		{
			setOpaque(true);
			setBorder(new EmptyBorder(0, 5, 0, 0));
			setBackground(Color.white);
		}
		
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) 
		{
			setText((String) value);
			return this;
		}
	}

	/**
	 * Table model over a list of Privilege objects shared with the selected principal. Columns are
	 * name, granted and denied, in the order Privilege.toArray returns them.
	 */
	static class PrivilegesTableModel
	    extends AbstractTableModel
	{
		public static final int MAX_CHECKBOX = 50;
		LinkedList<Privilege> privileges = new LinkedList<>();

		public void addPrivilege(Privilege privilege) {
			privileges.add(privilege);
			fireTableDataChanged();
		}
		
		public List<Privilege> getPrivileges()
		{
			return privileges;
		}

		/**
		 * Empties the rows without firing a table event. Both callers refill straight afterwards
		 * through addPrivilege, whose event repaints the table.
		 */
		public void clear() {
			privileges.clear();
		}

		public int getRowCount()
		{
			return privileges.size();
		}

		public int getColumnCount()
		{
			return 3;
		}

		String[] columnKeys = { "privileges.columnName", "privileges.columnGranted", "privileges.columnDenied" };
		
	    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");
		public String getColumnName(int column)
		{
		    // Column indexes outside 0 to 2 throw, because columnKeys has exactly three entries.
		    return bundle.getString( columnKeys[column]);
		}

		Class[] types = { String.class, Boolean.class, Boolean.class };

		public Class<?> getColumnClass(int column)
		{
			if ((column >= 0) && (column < getColumnCount())) {
				return types[column];
			}
			return null;
		}

		public Object getValueAt(int row, int column)
		{
			if (((row >= 0) && (row < privileges.size())) && ((column >= 0) && (column < getColumnCount())))
			{
				Privilege privilege = privileges.get(row);
				// Builds the whole row array for every cell and picks one element, so each read
				// does a bundle lookup for the name.
				return privilege.toArray()[column];
			}
			return null;
		}

		public void setValueAt(Object value, int row, int column)
		{
			if (((row >= 0) && (row < privileges.size())) && ((column >= 0) && (column < getColumnCount())))
			{
				Privilege privilege = (Privilege)privileges.get(row);
				// Granted and denied are kept mutually exclusive. Ticking one clears the other and
				// fires an update for the other cell so its checkbox repaints; unticking only
				// clears that flag. Column 0 is never written.
				switch (column) {
				case 1: 
    				if ((Boolean)value) {
    					privilege.setGranted( true );
    					privilege.setDenied( false ); 
						fireTableCellUpdated( row, 2 );
    				} else {
    					privilege.setGranted( false);
    				}
					break;
	
				case 2: 
					if ((Boolean)value) {
						privilege.setDenied(true);
						privilege.setGranted(false); 
						fireTableCellUpdated( row, 1 );
					} else {
						privilege.setDenied(false);
					}
					break;
				}
			}
		}

		public boolean isCellEditable(int rowIndex, int columnIndex) {
			if ((columnIndex == 1) || (columnIndex == 2)) {
				return true;
			}
			return false;
		}

		public PrivilegesTableModel()
		{
			this.privileges = new LinkedList<>();
		}
	}

	AccessControlModel model = null;
	String path = null;
	PrivilegesTableModel privilegesModel = new PrivilegesTableModel();
	PrincipalListModel principalModel = new PrincipalListModel();
	/**
	 * Principal whose privileges the table currently shows; the selection listener writes the
	 * table back into it before switching.
	 */
	Principal selectedPrincipal = null;

	public AccessControlPanel(AccessControlModel model, String path)
	{
		this.model = model;
		this.path = path;

		initComponents();
		
		privilegesTable.getColumnModel().getColumn(2).setMaxWidth(50);
		privilegesTable.getColumnModel().getColumn(1).setMaxWidth(50); 
		// Column 0 holds the Strings from Privilege.toArray, which this renderer casts directly.
		privilegesTable.getColumnModel().getColumn(0).setCellRenderer( new PrivilegeCellRenderer());
		principalList.addListSelectionListener( new ListSelectionListener(){
			@Override
			public void valueChanged(ListSelectionEvent e) {
				// Skips intermediate events so the hand-back and reload run once per finished
				// selection change.
				if ( e.getValueIsAdjusting() )
				{
					 return;
				}
				// move the edited privileges back to the previously selected principal
				if ( selectedPrincipal != null )
				{
					// Replaces the old principal's list with the table rows and empties the
					// table's own list through the iterator as it goes, so no row stays attached
					// to both.
					selectedPrincipal.getPrivileges().clear();
					Iterator<Privilege> i = privilegesModel.getPrivileges().iterator();
					while ( i.hasNext() )
					{
						selectedPrincipal.getPrivileges().add( i.next() );
						i.remove();
					}
				}
				selectedPrincipal = (Principal) principalList.getSelectedValue();
				if ( selectedPrincipal != null )
				{
					// Inherited principals can be viewed, but their checkboxes cannot be edited.
					privilegesTable.setEnabled( !selectedPrincipal.isInherited());
					privilegesModel.clear();
					Iterator<Privilege> i = selectedPrincipal.getPrivileges().iterator();
					while ( i.hasNext() )
					{
						privilegesModel.addPrivilege( i.next() );
					}
				}
			}} );
	}

	/**
	 * Loads the node's own principals first and the inherited ones second, then selects row 0,
	 * which loads its privileges into the table. On an exception, whatever was added before it
	 * stays in the list and the trace is printed.
	 */
	protected void init() {
		try {
			principalModel.addAll( model.getNodeAccessControlNode( path ));
			principalModel.addAll( model.getInheritedAccessControlNode( path ));
			principalList.setSelectedIndex( 0 );
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Loads the principals when the new node wizard shows the panel for the first time.
	 */
	public void init(ActivePanelContainer container) {
		// Runs init only while the list is empty, so showing the panel again does not add every
		// principal twice.
		if (principalModel.isEmpty())
			init();
	}

	/**
	 * Copies the list in display order, roles first. The list holds references to the same
	 * Principal objects, so privilege edits made in the table show through.
	 */
	public Collection<Principal> getPrincipals()
	{
		ArrayList<Principal> principals = new ArrayList<>();
		for ( int i = 0; i < principalModel.size(); i++ )
		{
			principals.add( (Principal) principalModel.get( i ));
		}
		return principals;
	}

	/**
	 * Adds to the current list without clearing it. Unlike addPrincipal, anything that is not a
	 * Role is cast to User, so any other Principal subtype throws ClassCastException.
	 */
	public void setPrincipals( Collection<Principal> principals )
	{
		Iterator<Principal> i = principals.iterator();
		while ( i.hasNext() )
		{
			Principal principal = i.next();
			if ( principal instanceof Role)
			{
				principalModel.addRole((Role) principal);
			}
			else
			{
				principalModel.addUser((User) principal);
			}
		}
	}

	
	/**
	 * Privilege names given, all unticked, to each user or role added through the buttons.
	 */
	String[] standardPermissions = { "read", "addNode", "removeNode",  "setProperty", "removeProperty" };

	/**
	 * Builds the widgets and binds the list and table to principalModel and privilegesModel, which
	 * the rest of the panel edits.
	 */
	private void initComponents()
	{
		jLabel1 = new javax.swing.JLabel();
		jScrollPane1 = new javax.swing.JScrollPane();
		principalList = new javax.swing.JList<Object>();
		jScrollPane2 = new javax.swing.JScrollPane();
		privilegesTable = new javax.swing.JTable();
		jLabel2 = new javax.swing.JLabel();
		addRoleButton = new javax.swing.JButton();
		removeButton = new javax.swing.JButton();
		addUserButton = new javax.swing.JButton();
		
	    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

		jLabel1.setText( bundle.getString( "privileges.userAndGroup" ));

		principalList.setModel(principalModel);
		principalList.setCellRenderer(new PrincipalCellRenderer());
		principalList.setPreferredSize(new java.awt.Dimension(350, 95));
		jScrollPane1.setViewportView(principalList);

		jScrollPane2.setBackground(java.awt.Color.white);

		privilegesTable.setModel(privilegesModel );
		privilegesTable.setGridColor(java.awt.Color.white);
		privilegesTable.setPreferredSize(new java.awt.Dimension(350, 95));
		// With row selection off, clicking a row toggles its checkbox without highlighting the
		// row.
		privilegesTable.setRowSelectionAllowed(false);
		jScrollPane2.setViewportView(privilegesTable);
		privilegesTable.getColumnModel().getColumn(2).setMaxWidth(50);
		privilegesTable.getColumnModel().getColumn(1).setMaxWidth(50);

		jLabel2.setText( bundle.getString( "privileges.selectedPrivileges" ));
		
		addRoleButton.setText( bundle.getString( "privileges.addRole" ));
		addRoleButton.setPreferredSize(new java.awt.Dimension(77, 23));
		addRoleButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				addRole(evt);
			}
		});

		removeButton.setText( bundle.getString( "privileges.remove" ));
		removeButton.setPreferredSize(new java.awt.Dimension(77, 23));
		removeButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				removePrincipal(evt);
			}
		});

		addUserButton.setText( bundle.getString( "privileges.addUser" ));
		addUserButton.setPreferredSize(new java.awt.Dimension(73, 23));
		addUserButton.addActionListener(new java.awt.event.ActionListener()
		{
			public void actionPerformed(java.awt.event.ActionEvent evt)
			{
				addUser(evt);
			}
		});

		GroupLayout layout = new GroupLayout(this);
		setLayout(layout);
		layout.setHorizontalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addGap(25, 25, 25)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
								.addGroup(layout.createSequentialGroup().addComponent(jLabel2, -1, 387, Short.MAX_VALUE).addContainerGap())
								.addGroup(layout.createSequentialGroup().addComponent(jLabel1, -1, 387, Short.MAX_VALUE).addContainerGap())
								.addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
										.addGroup(layout.createParallelGroup(GroupLayout.Alignment.TRAILING)
												.addGroup(layout.createSequentialGroup().addComponent(addUserButton, -2, 81, -2)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(addRoleButton, -2, 81, -2)
														.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(removeButton, -2, -1, -2))
												.addComponent(jScrollPane1, -1, 356, Short.MAX_VALUE)).addGap(41, 41, 41))
								.addGroup(layout.createSequentialGroup().addComponent(jScrollPane2, -1, 356, Short.MAX_VALUE).addGap(41, 41, 41)))));
		layout.setVerticalGroup(
				layout.createParallelGroup(GroupLayout.Alignment.LEADING)
				.addGroup(layout.createSequentialGroup().addGap(19, 19, 19).addComponent(jLabel1)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane1, -1, 100, Short.MAX_VALUE)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
						.addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(removeButton, -2, -1, -2)
								.addComponent(addRoleButton, -2, -1, -2).addComponent(addUserButton, -2, -1, -2))
						.addGap(18, 18, 18).addComponent(jLabel2)
						.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED).addComponent(jScrollPane2, -1, 100, Short.MAX_VALUE)
						.addGap(50, 50, 50)));
	}

	private void addUser(ActionEvent evt)
	{	
		try {
			// Opens a modal chooser over nodes of type nodes:user on the model's server;
			// setVisible blocks until it closes, and only a result of 0 is acted on.
			QueryResultChooserDialog chooser = new QueryResultChooserDialog( new JFrame(), true, model.getServer(), "//element(*,nodes:user)" );
			chooser.setVisible( true );
			if ( chooser.getResult() == 0 )
			{
				String name = chooser.getPath();
				// Keeps only the last path segment as the name, e.g. "/users/u1" becomes "u1".
				if ( name.indexOf( "/" ) >= 0 )
				{
					name = name.substring( name.lastIndexOf( "/" ) + 1 );
				}
				User user = new User( name, chooser.getUuid() );
				principalModel.addUser( user );
				// Selecting the new last row fires the listener, which hands the table back to the
				// old principal and makes the new user current with an empty list. The loop below
				// then fills the table and the user with the same standard Privilege objects.
				principalList.setSelectedIndex( principalModel.size() - 1 );

				privilegesModel.clear();
				for ( int i = 0; i < standardPermissions.length; i++ )
				{
					Privilege privilege = new Privilege( standardPermissions[ i ], false, false );
					privilegesModel.addPrivilege( privilege );
					user.getPrivileges().add(  privilege );
				}
			}
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(AccessControlPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}

	private void addRole(ActionEvent evt)
	{
		try {
			QueryResultChooserDialog chooser = new QueryResultChooserDialog( new JFrame(), true, model.getServer(), "//element(*,nodes:role)" );
			chooser.setVisible( true );
			if ( chooser.getResult() == 0 )
			{
				String name = chooser.getPath();
				if ( name.indexOf( "/" ) >= 0 )
				{
					name = name.substring( name.lastIndexOf( "/" ) + 1 );
				}
				Role role = new Role( name, chooser.getUuid() );
				principalModel.addRole( role );
				// New roles are inserted at index 0, so that row is selected; the same listener
				// sequence as in addUser follows.
				principalList.setSelectedIndex( 0 );

				privilegesModel.clear();
				for ( int i = 0; i < standardPermissions.length; i++ )
				{
					Privilege privilege = new Privilege( standardPermissions[ i ], false, false );
					privilegesModel.addPrivilege( privilege );
					role.getPrivileges().add( privilege );
				}
			}
		} catch (Exception ex) {
			java.util.logging.Logger.getLogger(AccessControlPanel.class.getName()).log(java.util.logging.Level.SEVERE, null, ex);
		}
	}

	private void removePrincipal(ActionEvent evt)
	{
		// Cleared first so the selection change caused by the removal does not hand the table rows
		// back to the removed principal.
		selectedPrincipal = null;
		if ( principalModel.size() > 0 )
		{
			int selected = principalList.getSelectedIndex();
			principalModel.remove( selected );
			if ( principalModel.size() > 0 )
			{
				// Selects the row above the removed one, or the new first row when the top row was
				// removed; removing index 2 selects 1.
				if ( selected > 0 )
				{
					principalList.setSelectedIndex( selected - 1 );
				}
				else
				{
					principalList.setSelectedIndex( 0 );
				}
			}
		}
	}

	private javax.swing.JButton addRoleButton;
	private javax.swing.JButton addUserButton;
	private javax.swing.JLabel jLabel1;
	private javax.swing.JLabel jLabel2;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JScrollPane jScrollPane2;
	private javax.swing.JList<Object> principalList;
	private javax.swing.JTable privilegesTable;
	private javax.swing.JButton removeButton;

}
