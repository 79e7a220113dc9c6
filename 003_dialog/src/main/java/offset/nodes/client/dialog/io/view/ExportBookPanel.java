package offset.nodes.client.dialog.io.view;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;
import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;

import offset.nodes.client.dialog.io.model.BookType;

/**
 * Accessory of the book export file chooser: the kind of book, how many link levels below the
 * start page are included and whether links leaving the start node's subtree are followed.
 * Choosing a kind gives the chooser's file the matching extension.
 */
public class ExportBookPanel extends JPanel {

    JFileChooser chooser;
    private JComboBox<BookType> typeComboBox;
    private JSpinner recursionLevelSpinner;
    private JCheckBox followLinksCheckBox;

    /**
     * @param chooser the chooser this panel is the accessory of; its selected file gets the
     *            extension of the chosen book type
     */
    public ExportBookPanel(JFileChooser chooser) {
        this.chooser = chooser;
        initComponents();
        // Must come after initComponents, since getType reads the combo box. It gives a file that
        // is already selected the extension of the default type.
        adjustExtension();
    }

    public BookType getType() {
        return (BookType) typeComboBox.getSelectedItem();
    }

    /**
     * @return the number of link levels below the start page, 0 for the start page alone
     */
    public int getRecursionLevel() {
        // The spinner model is built from int values, so its value is an Integer.
        return (Integer) recursionLevelSpinner.getValue();
    }

    public boolean isFollowLinks() {
        return followLinksCheckBox.isSelected();
    }

    /**
     * An epub book is written as ".epub", an html book as a zip archive, ".zip".
     */
    protected String getExtension(BookType type) {
        if (type == BookType.html)
            return ".zip";
        return ".epub";
    }

    /**
     * Replaces the extension of any book type on the selected file by the one of the current type,
     * e.g. "manual.epub" becomes "manual.zip" when html is chosen.
     */
    protected void adjustExtension() {
        File file = chooser.getSelectedFile();
        // With no file selected there is nothing to rename; the extension is only added on a later
        // type change.
        if (file == null)
            return;
        String name = file.getName();
        // Only the trailing extension is stripped, and only once. A name without a known one, e.g.
        // "manual", just gets the new extension appended.
        for (BookType type : BookType.values()) {
            if (name.endsWith(getExtension(type))) {
                name = name.substring(0, name.length() - getExtension(type).length());
                break;
            }
        }
        // getParentFile is null for a bare name; File(null, name) then yields a file of that name
        // alone.
        chooser.setSelectedFile(new File(file.getParentFile(), name + getExtension(getType())));
    }

    private void initComponents() {
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

        typeComboBox = new JComboBox<BookType>(BookType.values());
        // The combo box fires an action event on each selection, so the file name follows the
        // chosen type.
        typeComboBox.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                adjustExtension();
            }
        });
        // Starts at 3 levels and allows 0 to 20, where 0 means the start page alone.
        recursionLevelSpinner = new JSpinner(new SpinnerNumberModel(3, 0, 20, 1));
        followLinksCheckBox = new JCheckBox(bundle.getString("book.followLinks"), false);

        setLayout(new GridBagLayout());
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        // gridx stays RELATIVE, so each add on a row lands to the right of the previous one: the
        // label, then its field.
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 2, 2, 2);

        c.gridy = 0;
        add(new JLabel(bundle.getString("book.type")), c);
        add(typeComboBox, c);
        c.gridy = 1;
        add(new JLabel(bundle.getString("book.recursionLevel")), c);
        add(recursionLevelSpinner, c);
        c.gridy = 2;
        // Spans both the label and the field column, since the checkbox has no separate label.
        c.gridwidth = 2;
        add(followLinksCheckBox, c);
    }
}
