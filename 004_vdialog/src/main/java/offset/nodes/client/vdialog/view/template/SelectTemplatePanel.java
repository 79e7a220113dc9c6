/*
 * Lets the user pick a template node for the node type named by another step, and keeps the chosen
 * path in a text field. The node type comes from a second NameProvider and is read each time the
 * select button is pressed, so it follows whatever that step currently holds. The select button
 * runs a repository query through a modal chooser dialog and copies the accepted path into the
 * field. That same field text is what getObjectName returns and what isValidPane checks.
 */
package offset.nodes.client.vdialog.view.template;

import javax.swing.GroupLayout;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.LayoutStyle;

import offset.nodes.client.chooser.view.QueryResultChooserDialog;
import offset.nodes.client.dialog.newnode.model.NameProvider;
import offset.nodes.client.model.Server;
import offset.nodes.client.model.Validator;

/**
 * Step 2. Choose the template to use to
 * create the virtual structure.
 */
public class SelectTemplatePanel extends JPanel implements Validator, NameProvider {

    /**
     * Supplies the node type name that the template query filters on. It is read at the moment of
     * each press, not at construction.
     */
    NameProvider nodeTypeNameProvider = null;
    /**
     * Passed to the chooser dialog, which runs the template query against this server.
     */
    Server model;
    
    public SelectTemplatePanel(Server model, NameProvider nodeTypeNameProvider) {
        this.nodeTypeNameProvider = nodeTypeNameProvider;
        this.model = model;
        initComponents();
    }

    /**
     * Valid as soon as the field holds at least one character. Text made only of spaces also
     * counts as valid.
     */
    public boolean isValidPane() {
        if ( templateTextField.getText() != null && templateTextField.getText().length() > 0 ) return true;
        return false;
    }

    /**
     * Returns the field text as it stands, whether the chooser set it or the user typed it.
     */
    public String getObjectName() {
        return templateTextField.getText();
    }
    
    private void initComponents () {//GEN-BEGIN:initComponents
        templateLabel = new javax.swing.JLabel();
        templateTextField = new javax.swing.JTextField();
        templateSelectButton = new javax.swing.JButton();
        jScrollPane1 = new javax.swing.JScrollPane();
        jTextPane1 = new javax.swing.JTextPane();
        java.util.ResourceBundle bundle = java.util.ResourceBundle.getBundle("offset/nodes/client/vdialog/view/DialogBundle"); // NOI18N

        templateLabel.setText(bundle.getString("templateFolder.step2.templateLabel")); // NOI18N

        templateTextField.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                templateTextFieldActionPerformed(evt);
            }
        });

        templateSelectButton.setText(bundle.getString("templateFolder.step1.selectNodeTypeButton")); // NOI18N
        templateSelectButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(java.awt.event.ActionEvent evt) {
                selectTemplate(evt);
            }
        });

        jScrollPane1.setBorder(null);

        // The description pane takes the look-and-feel's button background and has no border.
        jTextPane1.setBackground(javax.swing.UIManager.getDefaults().getColor("Button.background"));
        jTextPane1.setBorder(null);
        jTextPane1.setText(bundle.getString("templateFolder.step2.description")); // NOI18N
        jScrollPane1.setViewportView(jTextPane1);

        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
                    .addGroup(layout.createSequentialGroup()
                        .addGap(58, 58, 58)
                        .addComponent(templateLabel)
                        .addGap(18, 18, 18)
                        .addComponent(templateTextField, GroupLayout.DEFAULT_SIZE, 571, Short.MAX_VALUE)
                        .addPreferredGap(LayoutStyle.ComponentPlacement.UNRELATED)
                        .addComponent(templateSelectButton))
                    .addGroup(GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
                        .addGap(124, 124, 124)
                        .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 266, Short.MAX_VALUE)))
                .addContainerGap())
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
                .addGap(60, 60, 60)
                .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
                    .addComponent(templateLabel)
                    .addComponent(templateSelectButton)
                    .addComponent(templateTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
                .addGap(18, 18, 18)
                .addComponent(jScrollPane1, GroupLayout.DEFAULT_SIZE, 188, Short.MAX_VALUE)
                .addContainerGap())
        );
    }//GEN-END:initComponents

    private void templateTextFieldActionPerformed (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_templateTextFieldActionPerformed
    }//GEN-LAST:event_templateTextFieldActionPerformed
    
    /**
     * Opens a modal chooser of templates for the current node type and, on acceptance, writes the
     * chosen path into the field.
     */
    private void selectTemplate (java.awt.event.ActionEvent evt) {//GEN-FIRST:event_selectTemplate
		QueryResultChooserDialog chooser = null;
		try {
            String root = "//*[@jcr:primaryType='nodes:template'"+
                                  " and @nodes:nodeType='"+nodeTypeNameProvider.getObjectName()+"']";
			// For a node type name such as "nt:folder", the query becomes
			// "//element(*,nodes:template)[@nodes:nodeType='nt:folder']".
			chooser = new QueryResultChooserDialog(new JFrame(), true, model, 
                        "//element(*,nodes:template)[@nodes:nodeType='"+nodeTypeNameProvider.getObjectName()+"']");
		}
		catch (Exception e) {
			// If the dialog cannot be built, the stack trace is printed and the method returns. No
			// dialog is shown and the field keeps its text.
			e.printStackTrace();
			return;
		}
		// The dialog is modal, because true is passed above, so this call blocks until the dialog
		// closes. That is why getResult can be read on the next line.
		chooser.setVisible(true);
		// A result of 0 is taken as acceptance. Any other result leaves the field unchanged.
		if ( chooser.getResult() == 0 ) {
			templateTextField.setText(chooser.getPath());
		}
    }//GEN-LAST:event_selectTemplate
    
    
    // Variables declaration - do not modify//GEN-BEGIN:variables
    private javax.swing.JScrollPane jScrollPane1;
    private javax.swing.JTextPane jTextPane1;
    private javax.swing.JLabel templateLabel;
    private javax.swing.JButton templateSelectButton;
    private javax.swing.JTextField templateTextField;
    // End of variables declaration//GEN-END:variables
    
}
