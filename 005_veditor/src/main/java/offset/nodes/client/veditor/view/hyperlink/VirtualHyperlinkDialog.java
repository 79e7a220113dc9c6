/*
 * Extends the hyperlink dialog with a data hyperlink tab, added after the tabs the superclass
 * already provides. init(mode) creates the panel and tab, disables all tabs, then enables the ones
 * the mode calls for. The dialog passes itself to the panel as its PanelContainer.
 */
package offset.nodes.client.veditor.view.hyperlink;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ResourceBundle;

import offset.nodes.client.editor.Editor;
import offset.nodes.client.editor.view.hyperlink.DataHyperlinkInfo;
import offset.nodes.client.editor.view.hyperlink.HyperlinkDialog;
import offset.nodes.client.model.NodeTypes;

/**
 * Dialog for setting or changing external, internal or data hyperlink.
 * 
 */
public class VirtualHyperlinkDialog extends HyperlinkDialog {

    /**
     * This is the data tab's index, which only holds while exactly two tabs exist before init
     * appends it.
     */
    public static final int TYPE_DATA = 2;

    /** Panel for setting or changing the data hyperlink configuration */
    private DataHyperlinkPanel dataHyperlinkPanel;

    /** Creates new form VirtualHyperlinkDialog */
    public VirtualHyperlinkDialog(Editor editor) throws Exception {
        super(editor);
    }

    public DataHyperlinkInfo getDataHyperlinkInfo() {
        // Returns null unless the data tab is the selected one, so callers can tell which kind of
        // link was chosen.
        if (getTabbedPane().getSelectedIndex() != TYPE_DATA) {
            return null;
        }
        return dataHyperlinkPanel.getResult();
    }

    protected void initDataHyperlinkPanel() throws Exception {
        // The tab is enabled before the panel is initialised, so it stays enabled even if the URL
        // is malformed and only printed.
        getTabbedPane().setEnabledAt(TYPE_DATA, true);
        try {
            // Reads the node types and the upload address from the editor's properties under
            // "nodeTypes" and "uploadTo".
            dataHyperlinkPanel.init(getEditor(),
                                    (NodeTypes) getEditor().getProperties()
                                                                           .get("nodeTypes"),
                                    this,
                                    new URL((String) getEditor()
                                                                              .getProperties()
                                                                              .get("uploadTo")));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
    }

    public void init(int mode) throws Exception {
        dataHyperlinkPanel = new DataHyperlinkPanel();
        getTabbedPane()
                               .addTab(ResourceBundle.getBundle("offset/nodes/client/veditor/view/resources/EditorBundle")
                                                                                                                          .getString("Hyperlink.data"),
                                       dataHyperlinkPanel);
        getTabbedPane().setEnabledAt(0, false);
        getTabbedPane().setEnabledAt(TYPE_DATA, false);
        getTabbedPane().setEnabledAt(1, false);
        // Modes 1 and 4 enable the internal and external panels and select tab 0. Modes 2 and 5
        // also set up the data panel and select its tab. Any other mode leaves every tab disabled.
        switch (mode) {
            case 1:
            case 4: {
                initInternalHyperlinkPanel();
                initExternalHyperlinkPanel();
                getTabbedPane().setSelectedIndex(0);
                break;
            }
            case 2:
            case 5: {
                initInternalHyperlinkPanel();
                initExternalHyperlinkPanel();
                initDataHyperlinkPanel();
                getTabbedPane().setSelectedIndex(TYPE_DATA);
                break;
            }
        }
    }

    public DataHyperlinkPanel getDataHyperlinkPanel() {
        return dataHyperlinkPanel;
    }

}
