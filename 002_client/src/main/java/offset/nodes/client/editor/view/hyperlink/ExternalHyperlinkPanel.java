/*
 * Form for an external link with a URL field and a link-text field. Once init has received the
 * container, document listeners on both fields recompute whether the container's OK button is
 * enabled after every edit. getResult packs the two texts into an ExternalHyperlinkInfo. Text
 * given through setText before init fires no listener, so init checks the button state once
 * itself.
 */
package offset.nodes.client.editor.view.hyperlink;

import java.util.ResourceBundle;

import javax.swing.GroupLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import offset.nodes.client.model.PanelContainer;

public class ExternalHyperlinkPanel extends JPanel {

	/**
	 * Set only in init; validateOkButton dereferences it, so it must not run before init.
	 */
	PanelContainer container;

	public ExternalHyperlinkPanel() {
		initComponents();
	}

	/**
	 * Insert, remove and attribute changes all trigger the same recheck.
	 */
	class TextFieldDocumentListener implements DocumentListener {

		public void changedUpdate(DocumentEvent e) {
			validateOkButton();
		}

		public void insertUpdate(DocumentEvent e) {
			validateOkButton();
		}

		public void removeUpdate(DocumentEvent e) {
			validateOkButton();
		}
	}

	/**
	 * OK is enabled only when both fields are non-empty; whitespace counts as content, so " " in
	 * each field enables it.
	 */
	protected void validateOkButton() {
		if (textTextfield.getText() != null
				&& textTextfield.getText().length() > 0&& urlTextfield.getText() != null
				&& urlTextfield.getText().length() > 0) {
			container.enableOkButton(true);
		} else {
			container.enableOkButton(false);
		}
	}

	/**
	 * Fills the link-text field only; the URL field is left as is.
	 */
	public void setText(String text) {
		textTextfield.setText(text);
	}

	/**
	 * Each call adds a new listener to each field, so calling init twice makes every edit recheck
	 * twice.
	 */
	public void init(PanelContainer container) {
		this.container = container;
		textTextfield.getDocument().addDocumentListener(
				new TextFieldDocumentListener());
		urlTextfield.getDocument().addDocumentListener(
				new TextFieldDocumentListener());
		validateOkButton();
	}
	
	/**
	 * No validation here; either value may be empty if the caller ignores the OK state.
	 */
	public ExternalHyperlinkInfo getResult() {
		return new ExternalHyperlinkInfo(urlTextfield.getText(),textTextfield.getText());
		
	}


	/**
	 * This method is called from within the constructor to initialize the form.
	 */
	private void initComponents() {

		textLabel = new JLabel();
		urlLabel = new JLabel();
		textTextfield = new JTextField();
		urlTextfield = new JTextField();

		// getString throws MissingResourceException if a key is absent from the bundle.
		ResourceBundle bundle = ResourceBundle
				.getBundle("offset/nodes/client/editor/view/resources/EditorBundle");
		textLabel.setText(bundle.getString("Hyperlink.Page.text"));
		urlLabel.setText(bundle.getString("Hyperlink.External.url"));

		{
			// The URL row sits above the text row, and both fields stretch horizontally.
			GroupLayout panelLayout = new GroupLayout(this);
			this.setLayout(panelLayout);
			panelLayout.setHorizontalGroup(panelLayout.createParallelGroup()
					.addGroup(
							panelLayout.createSequentialGroup().addContainerGap(
									).addGroup(
									panelLayout.createParallelGroup().addGroup(GroupLayout.Alignment.TRAILING,
											panelLayout.createSequentialGroup()
													.addComponent(urlLabel).addGap(44, 44,44).addComponent(
															urlTextfield,GroupLayout.DEFAULT_SIZE,266,  Short.MAX_VALUE
																	)
													).addGroup(
											panelLayout.createSequentialGroup()
													.addComponent(textLabel).addGap(41,41,41).addComponent(
															textTextfield,GroupLayout.DEFAULT_SIZE,266,Short.MAX_VALUE))).addGap(59,59,59)));
			panelLayout.setVerticalGroup(panelLayout.createParallelGroup()
					.addGroup(
							panelLayout.createSequentialGroup().addGap(20,20,20)
									.addGroup(
											panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
													.addComponent(urlLabel)
													.addComponent(urlTextfield,GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE))
									.addGap(18,18,18).addGroup(
											panelLayout.createParallelGroup(GroupLayout.Alignment.BASELINE)
													.addComponent(textLabel)
													.addComponent(textTextfield, GroupLayout.PREFERRED_SIZE,GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)).addContainerGap(136,Short.MAX_VALUE)));
		}

	}

	private JLabel textLabel;
	private JTextField textTextfield;
	private JLabel urlLabel;
	private JTextField urlTextfield;

}
