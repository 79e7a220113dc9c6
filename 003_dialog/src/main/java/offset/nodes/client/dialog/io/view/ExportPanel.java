package offset.nodes.client.dialog.io.view;

import java.util.ResourceBundle;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JPanel;

/**
 * Accessory of the export file chooser: whether binary properties are left out and whether the
 * children of the node are exported too.
 */
public class ExportPanel extends JPanel {

    private JCheckBox skipBinaryCheckBox;
    private JCheckBox recursiveCheckBox;

    public ExportPanel() {
        initComponents();
    }

    /**
     * @return true if binary properties shall not be exported
     */
    public boolean skipBinary() {
        return skipBinaryCheckBox.isSelected();
    }

    /**
     * @return true if the whole subtree shall be exported, false for the node alone
     */
    public boolean recurseIntoSubfolders() {
        return recursiveCheckBox.isSelected();
    }

    private void initComponents() {
        // getBundle and getString throw MissingResourceException if the bundle or one of the
        // export keys is missing.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");

        // By default the complete subtree is exported, binary data included.
        skipBinaryCheckBox = new JCheckBox(bundle.getString("export.skipBinary"), false);
        // Starts ticked, unlike the recursive flag of a new ExportNode.Request, which is false;
        // the caller has to copy this value into the request.
        recursiveCheckBox = new JCheckBox(bundle.getString("export.recursive"), true);

        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        add(skipBinaryCheckBox);
        add(recursiveCheckBox);
    }
}
