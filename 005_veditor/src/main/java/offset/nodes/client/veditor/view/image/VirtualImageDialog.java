package offset.nodes.client.veditor.view.image;

import java.util.ResourceBundle;

import javax.swing.DefaultListModel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.text.Element;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.model.DocumentContext;
import offset.nodes.client.editor.view.image.ImageDialog;
import offset.nodes.client.model.NodeTypes;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.virtual.model.jcr.QName;
import offset.nodes.client.virtual.model.jcr.nodetype.NodeTypeDefinition;
import offset.nodes.client.virtual.model.jcr.nodetype.PropertyDefinition;

/**
 * Dialog for choosing a repository, local or data image. A data image shows a property of the
 * data node at the caret.
 */
public class VirtualImageDialog extends ImageDialog {

    /**
     * Index of the data tab in the tabbed pane; it is added after the repository and local tabs,
     * so it is also the image type getImageType returns for it.
     */
    public static final int TYPE_DATA = 2;

    /**
     * Property names of the data node type at the caret. No initializer: the super constructor
     * calls init, which creates the list, before the fields of this class are initialized.
     */
    private JList<String> propertyList;

    /** Creates new form VirtualImageDialog */
    public VirtualImageDialog(Editor e) throws Exception {
        super(e);
    }

    /**
     * Returns the chosen property as a prefixed name, or null if none is chosen.
     */
    public String getPropertyName() {
        return propertyList.getSelectedValue();
    }

    /**
     * Returns the node type of the data node holding the selection start, as the image will be
     * inserted there, or null outside data.
     */
    protected String getParentNodeType() {
        DataModel model = new DataModel(new DocumentContext(getEditor().getBrowserPane()), getEditor().getProperties());
        Element e = model.getParagraphWithNoImpliedSiblings(
                model.getRealParagraph(getEditor().getBrowserPane().getSelectionStart()));
        String nodeType = model.getParentNodeType(e);
        if (nodeType == null) {
            return null;
        }
        // Only the last path component names the type, as in VirtualImageModel.
        return nodeType.substring(nodeType.lastIndexOf("/") + 1);
    }

    /**
     * Lists the declared properties of the data node type at the caret. Needs the editor property
     * "nodeTypes"; outside data, or for an unknown type, the list stays empty.
     */
    protected void initDataImagePanel() {
        getTabbedPane().setEnabledAt(TYPE_DATA, true);
        String nodeTypeName = getParentNodeType();
        if (nodeTypeName == null) {
            return;
        }
        SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
        NodeTypes nodeTypes = (NodeTypes) getEditor().getProperties().get("nodeTypes");
        NodeTypeDefinition nodeType = nodeTypes.get(QName.valueOf(namespaces.toQNameString(nodeTypeName)));
        if (nodeType == null) {
            return;
        }
        DefaultListModel<String> properties = (DefaultListModel<String>) propertyList.getModel();
        for (PropertyDefinition property : nodeType.getDeclaredPropertyDefinitions()) {
            properties.addElement(namespaces.toPrefixName(property.getName()));
        }
    }

    public void init(int mode) throws Exception {
        // The data tab must exist before super.init and setEnabledAt(TYPE_DATA) below.
        propertyList = new JList<String>(new DefaultListModel<String>());
        propertyList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
        propertyList.addListSelectionListener(new ListSelectionListener() {
            public void valueChanged(ListSelectionEvent evt) {
                if (propertyList.getSelectedIndex() >= 0) {
                    enableOkButton(true);
                }
            }
        });
        getTabbedPane().addTab(ResourceBundle.getBundle("offset/nodes/client/veditor/view/resources/EditorBundle")
                .getString("Image.data"), new JScrollPane(propertyList));

        // Modes 1 and 4 behave as in the base dialog; 2 and 5 also offer the data tab, selected.
        super.init(mode);
        getTabbedPane().setEnabledAt(TYPE_DATA, false);
        switch (mode) {
            case 2:
            case 5: {
                initRepositoryImagePanel();
                initLocalImagePanel();
                initDataImagePanel();
                getTabbedPane().setSelectedIndex(TYPE_DATA);
                break;
            }
        }
    }
}
