/*
 * Shows the definitions of the given value constraints as a scrollable list and preselects the
 * entry equal to the current value. The caller reads the choice through getSelectedValue. A
 * double-click accepts an entry by closing the surrounding dialog with YES_OPTION, so setContainer
 * has to be called before the user can double-click.
 */
package offset.nodes.client.editor.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.DefaultListModel;
import javax.swing.GroupLayout;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.jcr.nodetype.ValueConstraintDefinition;

public class EnumeratedValuePanel extends JPanel {

    /**
     * Dialog that a double-click closes; it stays null until setContainer is called.
     */
    SimpleDialog container = null;
    
    public void setContainer(SimpleDialog dialog) {
        container = dialog;
    }
    
    class EnumeratedListAdapter extends MouseAdapter {
        public void mouseClicked(MouseEvent e) {
            // Only a double-click closes the dialog; a single click just changes the selection, so
            // the dialog is closed with the clicked entry already selected.
            if (e.getClickCount() == 2) {
                container.doClose(JOptionPane.YES_OPTION);
            }
        }
    }
    
    
    public EnumeratedValuePanel(ValueConstraintDefinition[] valueConstraints, String value) {
        initComponents();
        enumeratedList.addMouseListener(new EnumeratedListAdapter());
        // The cast holds because initComponents installs a DefaultListModel.
        DefaultListModel listModel = (DefaultListModel) enumeratedList.getModel();
        for (int i = 0; i < valueConstraints.length; i++) {
            listModel.addElement(valueConstraints[i].getDefinition());
            // Entries are appended in array order, so i is also the list index. If several
            // definitions equal the value, the last one stays selected, because setSelectedIndex
            // replaces the earlier selection.
            if (valueConstraints[i].getDefinition().equals(value)) {
                enumeratedList.setSelectedIndex(i);
            }
        }
    }
    
    /**
     * Returns null when no entry is selected.
     */
    public String getSelectedValue() {
        return (String)enumeratedList.getSelectedValue();
    }
    
    private void initComponents() {//GEN-BEGIN:initComponents
        jScrollPane2 = new JScrollPane();
        enumeratedList = new JList();

        // A mutable model is needed so the constructor can append entries after the components are
        // built.
        enumeratedList.setModel(new DefaultListModel());
        jScrollPane2.setViewportView(enumeratedList);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                    .addGap(28, 28, 28)
                    .addComponent(jScrollPane2, GroupLayout.DEFAULT_SIZE, 325, Short.MAX_VALUE)
                    .addGap(25, 25, 25))
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                    .addContainerGap()
                    .addComponent(jScrollPane2, GroupLayout.PREFERRED_SIZE, 107, GroupLayout.PREFERRED_SIZE)
                    .addContainerGap(GroupLayout.DEFAULT_SIZE, Short.MAX_VALUE))
        );
    }//GEN-END:initComponents
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private JScrollPane jScrollPane2;
    private JList enumeratedList;
    // End of variables declaration//GEN-END:variables
    
    
}
