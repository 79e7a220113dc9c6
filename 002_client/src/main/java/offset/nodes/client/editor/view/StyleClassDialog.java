/*
 * Lets the user pick a class or id selector from an EditorDocument's style sheet. Radio buttons
 * choose the kind, and each change, as well as the dialog being shown, reloads the list through
 * updateStyles, which filters and sorts the style names. Selecting a row stores its name without
 * the leading . or #. OK, Enter or a double click closes with RET_OK, Cancel with RET_CANCEL, and
 * callers afterwards read getReturnStatus, getSelectedStyleClassName and isClassStyle or
 * isIdStyle.
 */
package offset.nodes.client.editor.view;

import java.awt.Frame;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.AbstractListModel;
import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

import offset.nodes.client.editor.model.EditorDocument;

public class StyleClassDialog extends javax.swing.JDialog {
	EditorDocument document;

	public static final int RET_CANCEL = 0;
	public static final int RET_OK = 1;

	/**
	 * Starts at 0, which equals RET_CANCEL, so closing through the window frame reports a cancel
	 * unless doClose ran earlier.
	 */
	protected int returnStatus;

	public StyleClassDialog(Frame parent, boolean modal, EditorDocument editor) {
		super(parent, modal);
		this.document = editor;
		initComponents();
		// Needs initComponents first, since the filter reads the radio buttons and sets the list's
		// model.
		updateStyles();
		styleList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int index = styleList.getSelectedIndex();
				// the selection is cleared when the list model is replaced
				if (index < 0)
					return;
				// Indexes into styles, the same list the current model shows, so row i maps to the
				// i-th sorted name.
				selectedStyleClassName = (String) styles.get(index);
			}
		});
		styleList.addMouseListener(new DoubleClickAdapter());
		// Enter anywhere in the dialog activates OK.
		this.getRootPane().setDefaultButton(okButton);
	}

	class DoubleClickAdapter extends MouseAdapter {
		public void mousePressed(MouseEvent e) {
			// Fires on the second press of a double click and closes as if OK was pressed.
			if (e.getClickCount() == 2) {
				doClose(RET_OK);
			}
		}
	}

	/**
	 * Selector names without their prefix, shared by reference with the list model.
	 */
	ArrayList styles = new ArrayList();

	/**
	 * Keeps only simple selectors of the chosen kind: a name starting with . in class mode or # in
	 * id mode, with no colon and no space, and with the prefix removed. Example: .note gives note,
	 * while .note:hover, .a .b and p.note are skipped in class mode.
	 */
	protected void updateStyles() {
		styles.clear();
		Enumeration i = document.getStyleSheet().getStyleNames();
		while (i.hasMoreElements()) {
			String styleName = (String) i.nextElement();
			// Every style name is printed to standard output, whatever its kind.
			System.out.println("Style: " + styleName);
			if (classRadioButton.isSelected()) {
				if (styleName.startsWith(".") && styleName.indexOf(":") < 0
						&& styleName.indexOf(" ") < 0)
					styles.add(styleName.substring(1));
			} else {
				if (styleName.startsWith("#") && styleName.indexOf(":") < 0
						&& styleName.indexOf(" ") < 0)
					styles.add(styleName.substring(1));
			}
			// The list is re-sorted and given a new model on each pass, and a new model clears the
			// selection. If the style sheet has no names, the old model stays and shows the
			// cleared shared list.
			Collections.sort(styles);
			styleList.setModel(new StyleSheetListModel(styles));
		}
	}

	/**
	 * Read-only view over the given list that fires no change events, so updates become visible by
	 * installing a new instance.
	 */
	class StyleSheetListModel extends AbstractListModel {
		List styles;

		public StyleSheetListModel(List styles) {
			this.styles = styles;
		}

		public Object getElementAt(int index) {
			return styles.get(index);
		}

		public int getSize() {
			return styles.size();
		}
	}

	/**
	 * Set only by the selection listener; updateStyles does not reset it, so it may hold a name
	 * chosen in the other mode.
	 */
	protected String selectedStyleClassName;

	public String getSelectedStyleClassName() {
		return selectedStyleClassName;
	}

	public boolean isClassStyle() {
		return classRadioButton.isSelected();
	}

	public boolean isIdStyle() {
		return idRadioButton.isSelected();
	}

	public int getReturnStatus() {
		return returnStatus;
	}

	/**
	 * Stores the status before hiding, so a caller blocked in a modal setVisible(true) can read it
	 * once the dialog closes.
	 */
	protected void doClose(int returnStatus) {
		this.returnStatus = returnStatus;
		setVisible(false);
		dispose();
	}

	private void initComponents() { // GEN-BEGIN:initComponents
		styleTypeButtonGroup = new javax.swing.ButtonGroup();
		jScrollPane1 = new javax.swing.JScrollPane();
		styleList = new javax.swing.JList();
		okButton = new javax.swing.JButton();
		cancelButton = new javax.swing.JButton();
		classRadioButton = new javax.swing.JRadioButton();
		idRadioButton = new javax.swing.JRadioButton();

		// Closing through the window frame disposes the dialog without calling doClose, leaving
		// returnStatus unchanged.
		setDefaultCloseOperation(javax.swing.WindowConstants.DISPOSE_ON_CLOSE);
		// Installs an initial model over the still-empty styles list; updateStyles replaces it.
		styleList.setModel(new StyleSheetListModel(styles));
		jScrollPane1.setViewportView(styleList);

		// Button and radio labels come from this bundle, and a missing key throws
		// MissingResourceException.
		ResourceBundle bundle = ResourceBundle
				.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
		okButton.setText(bundle.getString("Button.ok"));
		okButton.setPreferredSize(new java.awt.Dimension(67, 23));
		okButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				okButton(evt);
			}
		});

		cancelButton.setText(bundle.getString("Button.cancel"));
		cancelButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				cancelButton(evt);
			}
		});

		styleTypeButtonGroup.add(classRadioButton);
		// Class mode is the default, so the first load lists class selectors.
		classRadioButton.setSelected(true);
		classRadioButton.setText(bundle.getString("styles.classes"));
		classRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				updateStyles();
			}
		});
		// Class mode is entered via an AncestorListener, which reloads the styles when the dialog
		// is shown, and via the ActionListener above, which refreshes the list when the class
		// button is chosen again after the id button.
		classRadioButton.addAncestorListener(new javax.swing.event.AncestorListener() {
			public void ancestorMoved(javax.swing.event.AncestorEvent evt) {
			}

			public void ancestorAdded(javax.swing.event.AncestorEvent evt) {
				setClassType(evt);
			}

			public void ancestorRemoved(javax.swing.event.AncestorEvent evt) {
			}
		});

		styleTypeButtonGroup.add(idRadioButton);
		idRadioButton.setText(bundle.getString("styles.ids"));
		idRadioButton.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				// Choosing id mode reloads the list with # selectors.
				setIdType(evt);
			}
		});

		GroupLayout layout = new GroupLayout(getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(GroupLayout.Alignment.LEADING)
						.addGroup(
								GroupLayout.Alignment.TRAILING,
								layout
										.createSequentialGroup()
										.addGroup(
												layout
														.createParallelGroup(GroupLayout.Alignment.TRAILING)
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addContainerGap()
																		.addComponent(
																				classRadioButton)
																		.addPreferredGap(
																				LayoutStyle.ComponentPlacement.RELATED)
																		.addComponent(
																				idRadioButton))
														.addGroup(
																layout
																		.createSequentialGroup()
																		.addGap(20, 20, 20)
																		.addGroup(
																				layout
																						.createParallelGroup(GroupLayout.Alignment.TRAILING)
																						.addGroup(
																								layout
																										.createSequentialGroup()
																										.addPreferredGap(
																												LayoutStyle.ComponentPlacement.RELATED,
																												205,
																												GroupLayout.PREFERRED_SIZE)
																										.addComponent(
																												okButton,
																												GroupLayout.PREFERRED_SIZE,
																												GroupLayout.DEFAULT_SIZE,
																												GroupLayout.PREFERRED_SIZE)
																										.addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
																										.addComponent(
																												cancelButton))
																						.addComponent(
																								jScrollPane1,
																								GroupLayout.Alignment.LEADING,
																								GroupLayout.DEFAULT_SIZE,
																								345,
																								Short.MAX_VALUE)))).addGap(22, 22, 22)));
		layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING).addGroup(
				layout.createSequentialGroup().addGap(18, 18, 18).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(idRadioButton).addComponent(classRadioButton)).addGap(18, 18, 18).addComponent(
						jScrollPane1, GroupLayout.DEFAULT_SIZE, 100, Short.MAX_VALUE).addGap(33, 33, 33).addGroup(
						layout.createParallelGroup(GroupLayout.Alignment.BASELINE).addComponent(cancelButton).addComponent(okButton, GroupLayout.PREFERRED_SIZE,
								GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addGap(35, 35, 35)));
		// Sizes the dialog to the layout's preferred sizes.
		pack();
	}// GEN-END:initComponents

	private void okButton(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_okButton
		doClose(RET_OK);
	}// GEN-LAST:event_okButton

	private void cancelButton(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_cancelButton
		doClose(RET_CANCEL);
	}// GEN-LAST:event_cancelButton

	private void setClassType(javax.swing.event.AncestorEvent evt) { // GEN-FIRST:event_setClassType
		updateStyles();
	}// GEN-LAST:event_setClassType

	private void setIdType(java.awt.event.ActionEvent evt) { // GEN-FIRST:event_setIdType
		updateStyles();
	}// GEN-LAST:event_setIdType

	/**
	 * @param args the command line arguments
	 */
	public static void main(String args[]) {
		// Runs on the event thread with a new owner frame, and closing the window exits the JVM.
		java.awt.EventQueue.invokeLater(new Runnable() {
			public void run() {
				StyleClassDialog dialog = new StyleClassDialog(new javax.swing.JFrame(), true, null);
				dialog.addWindowListener(new java.awt.event.WindowAdapter() {
					public void windowClosing(java.awt.event.WindowEvent e) {
						System.exit(0);
					}
				});
				dialog.setVisible(true);
			}
		});
	}

	// Variables declaration - do not modify//GEN-BEGIN:variables
	private javax.swing.JButton cancelButton;
	private javax.swing.JRadioButton classRadioButton;
	private javax.swing.JRadioButton idRadioButton;
	private javax.swing.JScrollPane jScrollPane1;
	private javax.swing.JButton okButton;
	private javax.swing.JList styleList;
	private javax.swing.ButtonGroup styleTypeButtonGroup;
	// End of variables declaration//GEN-END:variables

}
