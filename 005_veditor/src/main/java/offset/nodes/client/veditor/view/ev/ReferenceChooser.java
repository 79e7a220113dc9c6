/*
 * Lets the user browse repository nodes with NodeChooserDialog, starting at the virtual block's
 * data path, and stores the chosen node's UUID as the element's content. setContext builds a
 * ServerModel from the model's "uploadTo" property and shows the modal dialog. It stops on
 * anything but OK and shows the invalid-node message when OK returns no UUID. updateSchemaTree
 * writes the UUID into the element. Exceptions are logged, not rethrown.
 */
package offset.nodes.client.veditor.view.ev;

import java.net.URL;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.text.Element;

import offset.nodes.client.chooser.view.NodeChooserDialog;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;

public class ReferenceChooser implements DataElementView {
    DataElementViewContext context = null;


    @Override
    public void setContext(DataElementViewContext context) {
        try {
            this.context = context;
            Map properties = context.getVirtualBlock().getModel().getProperties();
            String serverUrl = (String)properties.get("uploadTo");
            // The model's properties must hold a valid URL under "uploadTo"; otherwise URL
            // creation throws, and the exception is logged.
            ServerModel server = new ServerModel(new URL(serverUrl));
            NodeChooserDialog dialog = new NodeChooserDialog( new JFrame(),
                    true, server, context.getVirtualBlock().getDataPath(), "*");
            dialog.setLocation(100, 100);
            dialog.setTitle(ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("chooser.title") );
            dialog.setVisible(true);
            // Cancel or closing the dialog leaves the element unchanged.
            if (dialog.getReturnStatus() != NodeChooserDialog.RET_OK)
                return;
            String uuid = dialog.getUuid();
            // se foi selecionado algo, atualiza conteúdo
            if (uuid != null)
                updateSchemaTree(context.getElement(), uuid);
            else {
                JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("selectNode.invalidNode") );
            }
        } catch (Exception ex) {
            Logger.getLogger(ReferenceChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces the whole element with its own start tag, the UUID text and its end tag.
     */
    protected void updateSchemaTree(Element element, String uuid) throws Exception {
        DataModel model = context.getVirtualBlock().getModel();
        // append new value
        StringBuffer buf = new StringBuffer();
        buf.append(model.getStartTag(element));
        buf.append(uuid);
        buf.append(model.getEndTag(element));
        model.setOuterHTML(element, buf.toString());
    }
}
