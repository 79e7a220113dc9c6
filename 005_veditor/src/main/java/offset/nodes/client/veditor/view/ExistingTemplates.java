/*
 * Swing panel listing template information objects by their path in a JList. It preselects the
 * template whose UUID matches the given one, or else the first entry. A double-click closes the
 * hosting SimpleDialog with code 0, and getResult then hands back the selected template. The
 * constructor builds the components before filling the list, and setContainer must be called
 * before the user can double-click.
 */
package offset.nodes.client.veditor.view;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.ResourceBundle;

import javax.swing.DefaultListModel;

import offset.nodes.client.editor.model.messages.GetTemplatesForNodeTypePath;
import offset.nodes.client.view.SimpleDialog;

public class ExistingTemplates extends javax.swing.JPanel {

    /**
     * Creates new form ExistingTemplates
     */
    public ExistingTemplates(List<GetTemplatesForNodeTypePath.TemplateInformation> templates, String uuidSelected) {
        // initComponents must run first, because init uses templatesList and casts its model to
        // DefaultListModel.
        initComponents();
        init(templates, uuidSelected);
    }
    /**
     * Hosting dialog; it stays null until setContainer is called, and the double-click listener
     * calls doClose on it.
     */
    SimpleDialog container = null;

    public void setContainer(SimpleDialog container) {
        this.container = container;
    }

    /**
     * Only a double-click closes the dialog; single clicks are left to JList's normal selection
     * handling.
     */
    class TemplatesListAdapter extends MouseAdapter {

        public void mouseClicked(MouseEvent e) {
            if (e.getClickCount() == 2) {
                container.doClose(0);
            }
        }
    }

    /**
     * Lets the list render each template by its path through toString, while keeping the full
     * template object for getResult.
     */
    class TemplateInformationWrapper {

        GetTemplatesForNodeTypePath.TemplateInformation template;

        public TemplateInformationWrapper(GetTemplatesForNodeTypePath.TemplateInformation template) {
            this.template = template;
        }

        public String toString() {
            return template.getPath();
        }

        public GetTemplatesForNodeTypePath.TemplateInformation getTemplate() {
            return template;
        }
    }

    /**
     * Each call adds another mouse listener and appends to the existing model, so repeated calls
     * duplicate both.
     */
    public void init(List<GetTemplatesForNodeTypePath.TemplateInformation> templates, String uuidSelected) {
        templatesList.addMouseListener(new TemplatesListAdapter());

        // the list holds wrappers, so the selection must refer to the wrapper
        TemplateInformationWrapper selected = null;
        for (GetTemplatesForNodeTypePath.TemplateInformation template : templates) {
            TemplateInformationWrapper wrapper = new TemplateInformationWrapper(template);
            // Templates are not matched when uuidSelected is null; if several templates share the
            // UUID, the last one wins.
            if (uuidSelected != null && template.getUuid().equals(uuidSelected)) {
                selected = wrapper;
            }
            ((DefaultListModel) templatesList.getModel()).addElement(wrapper);
        }
        if (selected != null) {
            // JList finds the value with equals, and the wrapper does not override equals, so the
            // match works only because this is the same wrapper object that was added; true
            // scrolls it into view.
            templatesList.setSelectedValue(selected, true);
        } else {
            // With an empty template list, index 0 is out of range and JList leaves the selection
            // empty, so getResult returns null.
            templatesList.setSelectedIndex(0);
        }
    }

    public GetTemplatesForNodeTypePath.TemplateInformation getResult() {
        // Null when nothing is selected, for example when no templates were given.
        if (templatesList.getSelectedValue() == null) {
            return null;
        }
        return ((TemplateInformationWrapper) templatesList.getSelectedValue()).getTemplate();
    }

    /**
     * This method is called from within the constructor to initialize the form.
     */
    @SuppressWarnings("unchecked")
    private void initComponents() {

        jScrollPane1 = new javax.swing.JScrollPane();
        templatesList = new javax.swing.JList();
        templatesLabel = new javax.swing.JLabel();

        // init casts the list model to DefaultListModel, so it depends on this model being
        // installed here.
        templatesList.setModel(new DefaultListModel());
        jScrollPane1.setViewportView(templatesList);

        // A missing bundle or key throws MissingResourceException during construction.
        ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
        templatesLabel.setText(bundle.getString("existingTemplates.templates")); // NOI18N

        javax.swing.GroupLayout layout = new javax.swing.GroupLayout(this);
        this.setLayout(layout);
        // 27-pixel margins on both sides; the list starts at 346 pixels wide and may grow to fill
        // the panel.
        layout.setHorizontalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(27, 27, 27)
                .addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addComponent(jScrollPane1, javax.swing.GroupLayout.DEFAULT_SIZE, 346,
                Short.MAX_VALUE)
                .addComponent(templatesLabel))
                .addGap(27, 27, 27)));
        // 19 pixels above the label, the standard unrelated gap, then the list, and 36 pixels
        // below it.
        layout.setVerticalGroup(
                layout.createParallelGroup(javax.swing.GroupLayout.Alignment.LEADING)
                .addGroup(layout.createSequentialGroup()
                .addGap(19, 19, 19)
                .addComponent(templatesLabel)
                .addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
                .addComponent(jScrollPane1)
                .addGap(36, 36, 36)));
    }
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JLabel templatesLabel;
    private javax.swing.JList templatesList;
}
