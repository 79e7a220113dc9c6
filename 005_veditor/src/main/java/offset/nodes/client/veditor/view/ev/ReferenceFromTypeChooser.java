/*
 * Lets the user choose a node of a fixed type from a server query and stores its UUID as the
 * element's content. The type is the definition of the first value constraint given to the
 * constructor. setContext builds a ServerModel from the "uploadTo" property and shows a modal
 * QueryResultChooserDialog for that type. On OK with a UUID it calls updateSchemaTree; with no
 * UUID it shows the invalid-node message. Exceptions are logged, not rethrown.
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

import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.model.ServerModel;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.virtual.model.jcr.nodetype.ValueConstraintDefinition;

public class ReferenceFromTypeChooser implements DataElementView {
    DataElementViewContext context = null;
    String nodeType;

    public ReferenceFromTypeChooser(ValueConstraintDefinition[] valueConstraints ) {
        // Only the first constraint's definition is used. An empty array throws
        // ArrayIndexOutOfBoundsException here, at construction.
        nodeType = valueConstraints[0].getDefinition();
    }

    @Override
    public void setContext(DataElementViewContext context) {
        try {
            this.context = context;
            Map properties = context.getVirtualBlock().getModel().getProperties();
            String serverUrl = (String)properties.get("uploadTo");
            ServerModel server = new ServerModel(new URL(serverUrl));

            // For a type "my:person" the query is "//element(*,my:person)", which lists every node
            // of that type.
            String typePath = "//element(*,"+nodeType+")";
            QueryResultChooserDialog dialog = new QueryResultChooserDialog( new JFrame(),
                    true, server, typePath);
            dialog.setVisible(true);
            // Anything other than OK, including closing the dialog, leaves the element unchanged.
            if (dialog.getReturnStatus() != QueryResultChooserDialog.RET_OK)
                return;
            String uuid = dialog.getUuid();
            // se foi selecionado algo, atualiza conteúdo
            if (uuid != null)
                updateSchemaTree(context.getElement(), uuid);
            else {
                JOptionPane.showMessageDialog(null, ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("selectNode.invalidNode") );
            }

        } catch (Exception ex) {
            Logger.getLogger(ReferenceFromTypeChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Replaces the whole element with its own start tag, the chosen UUID and its end tag.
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
