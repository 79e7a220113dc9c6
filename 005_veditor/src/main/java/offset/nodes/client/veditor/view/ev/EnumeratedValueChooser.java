/*
 * Lets the user pick a bound element's new content from enumerated value constraints supplied at
 * construction. setContext stores the context and reads the element's current text. It shows an
 * EnumeratedValuePanel inside a modal SimpleDialog, given the constraints and that text. On OK,
 * substituteContent writes the panel's selected value back into the element. Exceptions are
 * logged, not rethrown.
 */
package offset.nodes.client.veditor.view.ev;

import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.text.Element;

import offset.nodes.client.editor.view.EnumeratedValuePanel;
import offset.nodes.client.model.SimpleNamespaceRegistry;
import offset.nodes.client.veditor.model.DataModel;
import offset.nodes.client.veditor.model.ev.DataElementView;
import offset.nodes.client.view.SimpleDialog;
import offset.nodes.client.virtual.model.jcr.nodetype.ValueConstraintDefinition;

public class EnumeratedValueChooser implements DataElementView {
    DataElementViewContext context = null;
    SimpleNamespaceRegistry namespaces = SimpleNamespaceRegistry.getInstance();
    ValueConstraintDefinition[] valueConstraints;

    public EnumeratedValueChooser(ValueConstraintDefinition[] valueConstraints ) {
        this.valueConstraints = valueConstraints;
    }

    @Override
    public void setContext(DataElementViewContext context) {
        try {
            this.context = context;
            // The current text is read without the element's last character (length is end minus
            // start minus one), as in the other choosers.
            String value = context.getVirtualBlock().getModel().getDocument().getText(context.getElement().getStartOffset(), context.getElement().getEndOffset()-context.getElement().getStartOffset()-1);

            EnumeratedValuePanel panel = new EnumeratedValuePanel(valueConstraints, value);

            SimpleDialog dialog = new SimpleDialog(null, true, panel);
            panel.setContainer(dialog);

            dialog.setSize(350, 250);
            dialog.setLocation(100, 100);
            // The dialog is modal, so setVisible blocks until it closes. The return status and the
            // selection are therefore read only after the user has finished.
            dialog.setVisible(true);
            if (dialog.getReturnStatus()==SimpleDialog.RET_OK) {
                // atualiza conteúdo
                String selected = panel.getSelectedValue();
                substituteContent(context.getElement(), selected);
            }
        } catch (Exception ex) {
            Logger.getLogger(EnumeratedValueChooser.class.getName()).log(Level.SEVERE, null, ex);
        }
    }

    /**
     * Puts the value between the element's own start and end tags and replaces the whole element
     * with the result.
     */
    protected void substituteContent(Element e, String value) throws Exception {
        StringBuffer buf = new StringBuffer();
        DataModel model = context.getVirtualBlock().getModel();
        buf.append(model.getStartTag(e));
        buf.append(value);
        buf.append(model.getEndTag(e));
        model.setOuterHTML(e, buf.toString());
    }
}
