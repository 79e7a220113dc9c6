/*
 * Sets a bound data element's content to true or false through a yes/no/cancel confirmation
 * dialog. setContext is the entry point. It stores the context, reads the element's current text,
 * and asks with the description of the template bound to the element's data path, or a bundle
 * fallback text. It then rewrites the element through substituteContent. Exceptions are logged,
 * not rethrown.
 */
package offset.nodes.client.veditor.view.ev;

import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;
import javax.swing.text.Element;

import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;

public class BooleanValueChooser implements DataElementView {
    /**
     * setContext sets this and substituteContent reads it, so substituteContent only works after
     * setContext has run.
     */
    DataElementViewContext context = null;

    @Override
    public void setContext(DataElementViewContext context) {
        try {
            this.context = context;
            // Reads the element's text without its last character: the length is end minus start
            // minus one. An element spanning offsets 10 to 15 gives the 4 characters starting at
            // 10.
            String stringValue = context.getVirtualBlock().getModel().getDocument().getText(context.getElement().getStartOffset(), context.getElement().getEndOffset()-context.getElement().getStartOffset()-1);
            Boolean.valueOf(stringValue);
            String data = context.getVirtualBlock().getModel().getData(context.getElement());
            String description = null;
            // The template is looked up by the element's data path. A missing template or an empty
            // description falls back to the bundle's "selectOption" text.
            if (context.getVirtualBlock().getTemplateByElementPath(data) != null)
                description = context.getVirtualBlock().getTemplateByElementPath(data).getDescriptionText();
            if (description==null || description.length()==0)
                description = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle").getString("selectOption");
            // Cancel or closing the dialog returns neither YES nor NO, so the element is left
            // unchanged.
            int result = JOptionPane.showConfirmDialog(null, description);
            if (result==JOptionPane.YES_OPTION) {
                substituteContent(context.getElement(), true);
            } else if (result==JOptionPane.NO_OPTION) {
                substituteContent(context.getElement(), false);
            }
        } catch (Exception ex) {
            Logger.getLogger(BooleanValueChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Rebuilds the element as its own start tag, "true" or "false", and its end tag. setOuterHTML
     * then replaces the whole element with this markup.
     */
    protected void substituteContent(Element e, boolean value) throws Exception {
        StringBuffer buf = new StringBuffer();
        DataModel model = context.getVirtualBlock().getModel();
        buf.append(model.getStartTag(e));
        if (value)
            buf.append(Boolean.TRUE.toString());
        else
            buf.append(Boolean.FALSE.toString());
        buf.append(model.getEndTag(e));
        model.setOuterHTML(e, buf.toString());
    }
}
