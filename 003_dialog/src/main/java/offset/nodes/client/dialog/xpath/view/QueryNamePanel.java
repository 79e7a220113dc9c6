/*
 * Swing panel for the wizard step that asks for a search's name, and it reports through Validator
 * whether that name is usable. A document listener on the text field recomputes the validity flag
 * on every insert, removal or attribute change. isValidPane only returns the last computed flag,
 * and getQueryName hands the raw field text to callers.
 */
package offset.nodes.client.dialog.xpath.view;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.LayoutStyle;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.model.Validator;

public class QueryNamePanel extends javax.swing.JPanel implements Validator {

  /**
   * The flag starts false and changes only when the document changes, so an untouched, empty field
   * stays invalid.
   */
  boolean isValid = false;

  class TextFieldDocumentListener implements DocumentListener {

    public void changedUpdate(DocumentEvent documentEvent) {
      validateOkButton();
    }

    public void insertUpdate(DocumentEvent documentEvent) {
      validateOkButton();
    }

    public void removeUpdate(DocumentEvent documentEvent) {
      validateOkButton();
    }
  }

  public boolean isValidPane() {
    return isValid;
  }

  /**
   * Field initializers run before the constructor body, so this listener already exists when
   * initComponents registers it on the text field.
   */
  TextFieldDocumentListener textFieldDocumentListener = new TextFieldDocumentListener();

  public String getQueryName() {
    return nameTextField.getText();
  }

  /**
   * Creates new form QueryNamePanel
   */
  public QueryNamePanel() {
    initComponents();
  }

  private void validateOkButton() {
    boolean ok = true;
    // The name counts as valid whenever it is non-empty; the text is not trimmed, so whitespace
    // alone passes.
    if (nameTextField.getText() == null || nameTextField.getText().length() == 0) {
      ok = false;
    }
    isValid = ok;
  }

  /**
   * This method is called from within the constructor to initialize the form.
   */
  @SuppressWarnings("unchecked")
  private void initComponents() {

    folderNameButtonGroup = new javax.swing.ButtonGroup();
    nameLabel = new javax.swing.JLabel();
    nameTextField = new javax.swing.JTextField();

    nameTextField.getDocument().addDocumentListener(textFieldDocumentListener);

    // The label text comes from the shared dialog bundle under the key xpathQuery.name; a missing
    // bundle or key throws MissingResourceException during construction.
    ResourceBundle bundle = ResourceBundle.getBundle("offset/nodes/client/dialog/view/DialogBundle");
    nameLabel.setText(bundle.getString("xpathQuery.name"));

    GroupLayout layout = new GroupLayout(this);
    this.setLayout(layout);
    // Only the text field grows horizontally, starting from a preferred width of 288 pixels, and
    // the layout keeps a fixed 111-pixel gap on its right.
    layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(22, 22, 22)
            .addComponent(nameLabel)
            .addPreferredGap(LayoutStyle.ComponentPlacement.RELATED)
            .addComponent(nameTextField, GroupLayout.DEFAULT_SIZE, 288, Short.MAX_VALUE)
            .addGap(111, 111, 111)));
    layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGroup(layout.createSequentialGroup()
            .addGap(62, 62, 62)
            .addGroup(layout.createParallelGroup(GroupLayout.Alignment.BASELINE)
            .addComponent(nameLabel)
            .addComponent(nameTextField, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
            .addContainerGap(218, Short.MAX_VALUE)));
  }

  private javax.swing.ButtonGroup folderNameButtonGroup;
  private javax.swing.JLabel nameLabel;
  private javax.swing.JTextField nameTextField;
}
