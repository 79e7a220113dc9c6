/*
 * Shows a list of strings with one preselected for the user to pick from; a double click on the
 * list closes the enclosing SimpleDialog with code 0, and getSelectedValue reads the choice.
 */
package offset.nodes.client.editor.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import offset.nodes.client.view.SimpleDialog;

public class SelectQueryPanel extends JPanel {

	/**
	 * Must be set before the user can double-click, since the list's click handler closes it.
	 */
	SimpleDialog container = null;

	/**
	 * @param container
	 *            the container to set
	 */
	public void setContainer(SimpleDialog container) {
		this.container = container;
	}

	/**
	 * EnumeratedListAdapter
	 */
	class EnumeratedListAdapter extends MouseAdapter {
		public void mouseClicked(MouseEvent e) {
			if (e.getClickCount() == 2)
				container.doClose(0);
		}
	}

	/** Creates the panel listing the given values, with selectedValue selected */

	public SelectQueryPanel(String[] values, String selectedValue) {
		initComponents();

		enumeratedList.addMouseListener(new EnumeratedListAdapter());
		DefaultListModel listModel = (DefaultListModel) enumeratedList.getModel();

		// Values appear in array order; the first entry equal to selectedValue is selected and
		// scrolled into view, and a null selectedValue selects nothing.
		for (String value : values) {
			listModel.addElement(value);
			if (value.equals(selectedValue))
				enumeratedList.setSelectedValue(value, true);
		}
	}

	/**
	 * Null when nothing is selected.
	 */
	public String getSelectedValue() {
		return (String) enumeratedList.getSelectedValue();
	}

	private void initComponents() {
		jScrollPane2 = new JScrollPane();
		enumeratedList = new JList();

		enumeratedList.setModel(new DefaultListModel());
		jScrollPane2.setViewportView(enumeratedList);

		GroupLayout layout = new GroupLayout(this);
		this.setLayout(layout);
		// The list is fixed at 359 pixels wide, with a trailing gap of 25 and a leading gap of at
		// least 28 that absorbs extra width.
		layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(GroupLayout.Alignment.TRAILING,
				layout.createSequentialGroup().addContainerGap(28, Short.MAX_VALUE).addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 359, GroupLayout.PREFERRED_SIZE).addGap(25,
						25, 25)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addContainerGap().addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
						.addContainerGap(56, Short.MAX_VALUE)));
	}

	private JList enumeratedList;
	private JScrollPane jScrollPane2;

}
